/*
 * Checks the home screen's search field and the history screen against answers fetched directly
 * from the web service that ServiceTest runs, building each activity from the intent the one
 * before it started. waitFor idles the main looper until the service's replies are bound into the
 * lists, and titles reads those lists row by row. The history test records watches, pages through
 * them, refreshes, and then stops the shared service to see how failures are handled.
 */
package com.vv.marathisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 8 and 9: search from the toolbar, and the watch history.
 */
public class SearchHistoryTest extends ServiceTest {

    @Test
    public void anEmptyQueryOnlyPromptsAndAQueryListsItsMatches() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> activity.toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The field hands on an empty query only from the keyboard's search key.
        ((SearchView.OnQueryTextListener) ReflectionHelpers.getField(search, "mOnQueryChangeListener")).onQueryTextSubmit("");
        assertEquals(activity.getString(R.string.pleasewritesomething), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes intents off a queue, so null means the empty query started
        // nothing, and the next call returns the search's own intent.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Passing true submits the query. The service lowercases the keyword, the title and the
        // description, so the capitals still match titles that start with "Lavani ".
        search.setQuery("LAVANI", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SuperRecyclerView list = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> titles(list.getRecyclerView()).size() == 9);
        for (String title : titles(list.getRecyclerView())) {
            assertTrue(title, title.startsWith("Lavani "));
        }
    }

    @Test
    public void searchWithoutAKeywordCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(activity.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyListsWatchedVideosMostRecentFirstAPageAtATime() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each test has a new device id, which the service maps to a new user, so this user's
        // history starts empty.
        waitFor(() -> !Util.getUserId(home).isEmpty());
        ApiService api = ApiClient.getClient().create(ApiService.class);
        List<Video> watched = new ArrayList<>(api.getHomeVideos(Util.getUserId(home), 0, "").execute().body());
        // The 20 rows at offset 0 and the first 5 at offset 20 make 25 videos, more than the 20
        // rows of one history page.
        watched.addAll(api.getHomeVideos(Util.getUserId(home), 20, "").execute().body().subList(0, 5));
        for (Video video : watched) {
            // The service records each suggestions call for a known video as a watch by this user,
            // in call order.
            api.getSuggestedVideos(Util.getUserId(home), video.getId(), video.getSubCategoryId(), home.getPackageName()).execute();
        }
        // History comes back most recent first, so the expected order is the watching order
        // reversed.
        Collections.reverse(watched);

        shadowOf(home).clickMenuItem(R.id.history_menu);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SuperRecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(watched.subList(0, 20))));
        scrollToEnd(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(watched)));
        scrollToEnd(list);
        waitFor(() -> ReflectionHelpers.getField(list, "mOnMoreListener") == null);
        list.getRecyclerView().scrollToPosition(0);
        refresh(list);
        // A refresh loads from offset 0 again, so the list drops back from 25 rows to the first
        // 20.
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(watched.subList(0, 20))));
        // After a refresh the list pages again.
        scrollToEnd(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(watched)));

        // The service is static and shared by the class, hence the restart in finally whether or
        // not the checks pass.
        stopService();
        try {
            scrollToEnd(list);
            waitFor(() -> history.getString(R.string.internet_connection).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(25, list.getAdapter().getItemCount());
            assertFalse(list.isLoadingMore());
            int toasts = ShadowToast.shownToastCount();
            // The spinner is switched on first, so waiting for it to stop proves that the failed
            // refresh turned it off. The toast count shows exactly one new message.
            list.setRefreshing(true);
            refresh(list);
            waitFor(() -> !list.getSwipeToRefresh().isRefreshing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        } finally {
            startService();
        }
    }
}
