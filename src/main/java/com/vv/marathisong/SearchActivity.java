package com.vv.marathisong;

import android.os.Bundle;
import android.widget.Toast;

import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

/**
 * Lists the videos that match the search keyword a page at a time, as HistoryActivity lists the
 * history; opened without a keyword it closes.
 */
public class SearchActivity extends HistoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (searchText == null || searchText.isEmpty()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        getSupportActionBar().setTitle(searchText);
    }

    @Override
    retrofit2.Call<ArrayList<Video>> loadPage(int offset) {
        return ApiClient.getClient().create(ApiService.class).getSearchVideos(Util.getUserId(this), searchText, offset);
    }
}
