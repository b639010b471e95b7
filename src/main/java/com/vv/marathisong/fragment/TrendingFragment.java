/*
 * Shows a swipe-to-refresh list of trending videos that keeps loading more as the user scrolls,
 * fetched from the server one page at a time. onCreateView sets up the list, then
 * getRecyclerviewData loads the first page from offset zero and installs a new adapter.
 * onMoreAsked appends each later page to that adapter, and onRefresh turns paging back on and
 * starts again from the first page. Both loaders share the offset field: each non-empty page moves
 * it forward by the page size.
 */
package com.vv.marathisong.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.vv.marathisong.R;
import com.vv.marathisong.adapter.HistoryAdapter;
import com.vv.marathisong.adapter.HomeAdapter;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    ApiService apiService = null;
    SuperRecyclerView recyclerView;
    ArrayList<Video> videoArraylist;
    HomeAdapter adapter;
    /**
     * Videos loaded since the last first-page load, sent as the start of the next request; for
     * example, pages of 20 and then 15 leave it at 35.
     */
    int offset = 0;

    public TrendingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending, container, false);
        // Any exception while setting up the views is only printed, and the first page is still
        // requested after the catch.
        try
        {
            ImageView imageView = view.findViewById(R.id.background);
            Picasso.get().load(R.drawable.background).networkPolicy(NetworkPolicy.OFFLINE).into(imageView);
            recyclerView = view.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setRefreshListener(this);
            recyclerView.setupMoreListener(this, 1);
            recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_red_light);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        getRecyclerviewData();
        return view;
    }

    private void getRecyclerviewData() {
        // Reset before the request so that a refresh asks for the first page again instead of
        // continuing after the old list.
        offset = 0;
        apiService = ApiClient.getClient().create(ApiService.class);
        loadPage(offset).enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                videoArraylist = response.body();
                if (videoArraylist != null && videoArraylist.size() > 0) {
                    offset += videoArraylist.size();
                    adapter = new HomeAdapter(getContext(), videoArraylist);
                    recyclerView.setAdapter(adapter);
                } else {
                    // An empty or missing first page still gets an empty adapter, which replaces
                    // any old rows, and this branch stops both spinners itself.
                    adapter = new HistoryAdapter(getContext(), new ArrayList<Video>());
                    recyclerView.setAdapter(adapter);
                    recyclerView.hideProgress();
                    recyclerView.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // A failed first load keeps the current adapter and offset and only stops the
                // spinners.
                recyclerView.hideProgress();
                recyclerView.setRefreshing(false);
            }
        });
    }

    /**
     * The page of videos that starts at offset; the other paged tabs ask for their own videos.
     */
    Call<ArrayList<Video>> loadPage(int offset) {
        return apiService.getTrendingVideos(offset, "");
    }

    @Override
    public void onRefresh() {
        // The end of the list may have removed the more listener; a refresh pages again.
        recyclerView.setLoadingMore(false);
        recyclerView.setupMoreListener(this, 1);
        getRecyclerviewData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastPosition) {
        // Requests the page that starts at the current offset; the append below relies on the
        // adapter that getRecyclerviewData created.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadPage(offset).enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                if (response.body() != null) {
                    if (response.body().size() > 0) {
                        offset += response.body().size();
                        // Appends the page to the first load's adapter instead of replacing it,
                        // then redraws the whole list.
                        adapter.add(response.body());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page marks the end of the list, so paging stops and the more
                        // listener is removed until onRefresh installs it again.
                        recyclerView.setLoadingMore(false);
                        recyclerView.removeMoreListener();
                        recyclerView.hideMoreProgress();
                    }
                } else {
                    // A missing body is handled exactly like a network failure.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // The more listener stays installed, so scrolling near the end again retries the
                // same offset.
                recyclerView.setLoadingMore(false);
                recyclerView.hideMoreProgress();
            }
        });
    }
}
