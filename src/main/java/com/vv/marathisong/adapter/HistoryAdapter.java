package com.vv.marathisong.adapter;

import android.content.Context;

import com.vv.marathisong.model.Video;

import java.util.ArrayList;

/**
 * The video rows of the watch history and empty lists.
 */
public class HistoryAdapter extends HomeAdapter {

    public HistoryAdapter(Context context, ArrayList<Video> videos) {
        super(context, videos);
    }
}
