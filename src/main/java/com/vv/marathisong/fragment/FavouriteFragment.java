package com.vv.marathisong.fragment;

import com.vv.marathisong.model.Video;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The Favourite tab: the user's favourites, all in one answer. It reloads each time it comes into
 * view, so a video made a favourite in the player shows up.
 */
public class FavouriteFragment extends TrendingFragment {

    @Override
    Call<ArrayList<Video>> loadPage(int offset) {
        return apiService.getFavouriteVideos(Util.getUserId(getContext()), getContext().getPackageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastPosition) {
        // The first answer already holds every favourite.
        recyclerView.removeMoreListener();
        recyclerView.hideMoreProgress();
    }
}
