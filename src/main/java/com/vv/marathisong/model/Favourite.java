package com.vv.marathisong.model;

import java.util.ArrayList;

/**
 * The answer of getSuggestedVideos2: whether the played video is a favourite, and the suggestions.
 */
public class Favourite {
    private boolean favourite;
    private ArrayList<Video> videos;

    public boolean isFavourite() {
        return favourite;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
