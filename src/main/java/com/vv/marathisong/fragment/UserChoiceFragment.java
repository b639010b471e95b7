/*
 * Shows a swipe-to-refresh list of videos chosen for the current user, loaded one page at a time
 * as the user scrolls. getRecyclerviewData resets the offset, requests the first page for the user
 * id and package name, and installs a new UserChoiceAdapter. onMoreAsked requests from the current
 * offset and appends to that adapter, and onRefresh turns paging back on and reloads. Each
 * non-empty page moves the shared offset forward by its size, and an empty later page ends paging.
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
import com.vv.marathisong.adapter.UserChoiceAdapter;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserChoiceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    ApiService apiService = null;
    SuperRecyclerView recyclerView;
    ArrayList<Video> videoArraylist;
    UserChoiceAdapter adapter;
    /**
     * Count of videos loaded so far, used as the start index of the next page request; for
     * example, it is 0 at first and 20 after a page of 20.
     */
    int offset = 0;

    public UserChoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_user_choice, container, false);
        ImageView imageView = view.findViewById(R.id.background);
        Picasso.get().load(R.drawable.background).networkPolicy(NetworkPolicy.OFFLINE).into(imageView);
        // View setup is not inside a try block, so a missing view or a failed call here is thrown
        // out of onCreateView.
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshListener(this);
        recyclerView.setupMoreListener(this, 1);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        getRecyclerviewData();
        return view;
    }

    private void getRecyclerviewData() {
        // Reset so that each refresh starts from the first page.
        offset = 0;
        apiService = ApiClient.getClient().create(ApiService.class);
        // The user id and package name are sent with every page, and getContext() must not be
        // null, so the fragment has to be attached when this runs.
        apiService.getUserChoice(Util.getUserId(getContext()),offset,getContext().getPackageName()).enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                videoArraylist = response.body();
                if (videoArraylist != null && videoArraylist.size() > 0) {
                    offset += videoArraylist.size();
                    adapter = new UserChoiceAdapter(getContext(), videoArraylist);
                    recyclerView.setAdapter(adapter);
                } else {
                    // An empty or missing first page installs an empty adapter, so the adapter
                    // field is never null after a successful response, and this branch stops both
                    // spinners.
                    adapter = new UserChoiceAdapter(getContext(), new ArrayList<Video>());
                    recyclerView.setAdapter(adapter);
                    recyclerView.hideProgress();
                    recyclerView.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                // A failed first load keeps the previous adapter and offset; only the spinners
                // stop.
                recyclerView.hideProgress();
                recyclerView.setRefreshing(false);
            }
        });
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
        apiService = ApiClient.getClient().create(ApiService.class);
        // Same query as the first load but from the current offset, so it continues after the last
        // video appended.
        apiService.getUserChoice(Util.getUserId(getContext()),offset,getContext().getPackageName()).enqueue(new Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                if (response.body() != null) {
                    if (response.body().size() > 0) {
                        offset += response.body().size();
                        adapter.add(response.body());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page is taken as the end of the list: paging stops and the more
                        // listener is removed until onRefresh sets it up again.
                        recyclerView.setLoadingMore(false);
                        recyclerView.removeMoreListener();
                        recyclerView.hideMoreProgress();
                    }
                } else {
                    // A null body goes through the failure path, which leaves the listener
                    // installed, so the next scroll near the end retries the same offset.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Video>> call, Throwable t) {
                recyclerView.setLoadingMore(false);
                recyclerView.hideMoreProgress();
            }
        });
    }

}
