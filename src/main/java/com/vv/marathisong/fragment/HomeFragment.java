package com.vv.marathisong.fragment;

import com.vv.marathisong.model.Video;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The Home tab: all videos, newest first, paged as the Trending tab is.
 */
public class HomeFragment extends TrendingFragment {

    @Override
    Call<ArrayList<Video>> loadPage(int offset) {
        return apiService.getHomeVideos(Util.getUserId(getContext()), offset, "");
    }
}
