package com.vv.marathisong.adapter;

import android.content.Context;

import com.vv.marathisong.model.Video;

import java.util.ArrayList;

/**
 * The video rows of the UserChoice tab.
 */
public class UserChoiceAdapter extends HomeAdapter {

    public UserChoiceAdapter(Context context, ArrayList<Video> videos) {
        super(context, videos);
    }
}
