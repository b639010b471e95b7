/*
 * Lists the videos that getHistoryVideos returns for this user, page by page, with pull-to-refresh
 * and load-more. onCreate wires the list and calls setUpRecyclerview, which resets offset to zero
 * and installs a new adapter holding the first page; onMoreAsked then asks loadPage for the page
 * that starts at offset and appends it. offset is the state these share: the count of videos
 * received so far, advanced by each page's size. An empty page removes the load-more listener, and
 * onRefresh puts it back and starts over.
 */
package com.vv.marathisong;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.vv.marathisong.adapter.HistoryAdapter;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    SuperRecyclerView recyclerView;
    HistoryAdapter adapter;
    /**
     * Count of videos received since the last reset, and the start position of the next page
     * requested; pages of 20 and then 15 take it to 20, then 35.
     */
    int offset = 0;
    String searchText;
    ArrayList<Video> videoArraylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        try {
            getSupportActionBar().setTitle(getResources().getString(R.string.history));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        try {
            if (getIntent().getExtras() != null) {
                searchText = getIntent().getStringExtra(getResources().getString(R.string.searchtext));
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        // NetworkPolicy.OFFLINE tells Picasso not to use the network for this request; the image
        // is a bundled drawable.
        ImageView background = findViewById(R.id.background);
        Picasso.get()
                .load(R.drawable.background)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(background);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshListener(this);
        // The second argument is the item threshold SuperRecyclerView uses when deciding to call
        // onMoreAsked.
        recyclerView.setupMoreListener(this, 1);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

        setUpRecyclerview();
    }

    private void setUpRecyclerview() {
        try {
            // Reset first, so both the request below and the count in onResponse start from the
            // beginning; a refresh therefore replaces any pages appended before it.
            offset = 0;
            retrofit2.Call<ArrayList<Video>> call = loadPage(offset);
            call.enqueue(new retrofit2.Callback<ArrayList<Video>>() {
                @Override
                public void onResponse(retrofit2.Call<ArrayList<Video>> call, retrofit2.Response<ArrayList<Video>> response) {
                    // A null body, as on an error status, leaves the list and offset as they were
                    // and is reported as a failure.
                    if (response.body() != null) {
                        videoArraylist = response.body();
                        try {
                            // offset becomes the first page's size, e.g. 20, so the next
                            // onMoreAsked asks for the page that starts at 20.
                            offset = offset + videoArraylist.size();
                            // A new adapter on each load drops whatever onMoreAsked had appended
                            // to the old one.
                            adapter = new HistoryAdapter(HistoryActivity.this, videoArraylist);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {

                        }

                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ArrayList<Video>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                    // Stops both the pull-to-refresh spinner and the initial progress indicator,
                    // so the screen does not stay in a loading state after a failure.
                    recyclerView.setRefreshing(false);
                    recyclerView.hideProgress();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The page of videos that starts at offset; SearchActivity asks for search results instead.
     */
    retrofit2.Call<ArrayList<Video>> loadPage(int offset) {
        return ApiClient.getClient().create(ApiService.class).getHistoryVideos(Util.getUserId(this), offset, getPackageName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The end of the list may have removed the more listener; a refresh pages again.
        recyclerView.setLoadingMore(false);
        recyclerView.setupMoreListener(this, 1);
        setUpRecyclerview();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Requests from the current offset; offset moves only when a non-empty page arrives in the
        // callback, and the new page is appended to the adapter that setUpRecyclerview created.
        retrofit2.Call<ArrayList<Video>> call = loadPage(offset);
        call.enqueue(new retrofit2.Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Video>> call, retrofit2.Response<ArrayList<Video>> response) {
                if (response.body() != null) {
                    // An empty page marks the end: the load-more listener is removed, so no
                    // further requests are made until onRefresh adds it back.
                    if (response.body().size() > 0) {
                        // E.g. offset 20 plus a page of 15 gives 35 for the next request.
                        offset = offset + response.body().size();
                        adapter.add(response.body());
                    } else {
                        recyclerView.removeMoreListener();
                        recyclerView.hideMoreProgress();
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Video>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                // Clears the loading-more state so a later scroll can ask again; offset is
                // unchanged, so the same page is requested on the retry.
                recyclerView.setLoadingMore(false);
                recyclerView.hideMoreProgress();
            }
        });
    }
}
