package com.vv.marathisong.adapter;

import android.content.Context;

import com.vv.marathisong.model.Video;

import java.util.ArrayList;

/**
 * The video rows of the player's suggestions.
 */
public class SuggestedAdapter extends HomeAdapter {

    public SuggestedAdapter(Context context, ArrayList<Video> videos) {
        super(context, videos);
    }
}
