package com.vv.marathisong.model;

/**
 * The app settings that getSettings answers with.
 */
public class Setting {
    private String youtube_api_key;

    public String getYoutube_api_key() {
        return youtube_api_key;
    }
}
