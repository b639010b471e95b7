/*
 * Checks each of HomeActivity's five tab lists under Robolectric against direct calls to the same
 * service. showTab starts one activity per test on first use, waits for the user id, selects a tab
 * and waits for the pager to create its fragment. The paging tests scroll to the end until an
 * empty page removes the more listener, and check that a refresh restores the first page and
 * paging. Watches are recorded through getSuggestedVideos, and the trending, user-choice and
 * favourite lists are then expected to reflect them.
 */
package com.vv.marathisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 3 to 7: the five tabs' lists, against the service stand-in.
 */
public class ListsTest extends ServiceTest {
    final ApiService api = ApiClient.getClient().create(ApiService.class);
    /**
     * JUnit creates a new instance per test method, so each test builds its own activity here.
     */
    ActivityController<HomeActivity> controller;
    String user;

    Fragment showTab(int position) {
        if (controller == null) {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor(() -> !Util.getUserId(controller.get()).isEmpty());
            user = Util.getUserId(controller.get());
        }
        HomeActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tablayout_main)).getTabAt(position).select();
        // The tag FragmentPagerAdapter gives each page: the pager id, then the position.
        String tag = "android:switcher:" + R.id.viewpager_main + ":" + position;
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static SuperRecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    /**
     * An empty list with neither spinner turning.
     */
    static boolean emptyAndStill(SuperRecyclerView list) {
        // The adapter check keeps a list that has not been given an adapter yet from counting as
        // empty.
        return list.getAdapter() != null && list.getAdapter().getItemCount() == 0
                && list.getProgressView().getVisibility() != View.VISIBLE && !list.getSwipeToRefresh().isRefreshing();
    }

    void watch(Video video) throws Exception {
        // Asking for suggestions is how these tests record a watch, as the trending and
        // user-choice tests rely on.
        api.getSuggestedVideos(user, video.getId(), video.getSubCategoryId(), "com.vv.marathisong").execute();
    }

    @Test
    public void homePagesAsTheListScrollsAndRefreshStartsAgain() throws Exception {
        SuperRecyclerView list = list(showTab(0));
        List<Video> all = new ArrayList<>();
        // Gathers pages with offset = count so far until an empty page: for 45 videos the offsets
        // are 0, 20, 40, then 45, which answers empty.
        for (List<Video> page; !(page = api.getHomeVideos(user, all.size(), "").execute().body()).isEmpty(); ) {
            all.addAll(page);
        }
        assertEquals(45, all.size());
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(all.subList(0, 20))));
        scrollToEnd(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(all.subList(0, 40))));
        scrollToEnd(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(all)));
        // The empty page after the last stops the paging and its spinner.
        scrollToEnd(list);
        // SuperRecyclerView keeps its more listener in a private field, read here to see it
        // removed.
        waitFor(() -> ReflectionHelpers.getField(list, "mOnMoreListener") == null);
        assertEquals(View.GONE, list.getMoreProgressView().getVisibility());
        assertEquals(45, list.getAdapter().getItemCount());

        // Back to the top first, so the refreshed list again shows exactly the first 20.
        list.getRecyclerView().scrollToPosition(0);
        refresh(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(all.subList(0, 20))));
        // After a refresh the list pages again.
        scrollToEnd(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(all.subList(0, 40))));
    }

    @Test
    public void withTheServiceDownTheSpinnersStopAndPagingCanAskAgain() throws Exception {
        SuperRecyclerView home = list(showTab(0));
        waitFor(() -> titles(home.getRecyclerView()).size() == 20);
        SuperRecyclerView choice = list(showTab(3));
        waitFor(() -> emptyAndStill(choice));
        // The finally block restarts the service even when an assertion fails.
        stopService();
        try {
            scrollToEnd(home);
            waitFor(() -> !home.isLoadingMore());
            assertEquals(View.GONE, home.getMoreProgressView().getVisibility());
            for (SuperRecyclerView list : List.of(home, choice)) {
                // Forces the refresh spinner on, so the wait proves the failed reload turns it
                // off.
                list.setRefreshing(true);
                refresh(list);
                waitFor(() -> !list.getSwipeToRefresh().isRefreshing());
            }
        } finally {
            startService();
        }
    }

    @Test
    public void trendingIsEmptyUntilWatchedThenMostWatchedFirst() throws Exception {
        // Restarts the service before showing the tab, which the test then expects to list
        // nothing.
        restartService();
        SuperRecyclerView list = list(showTab(1));
        waitFor(() -> emptyAndStill(list));
        List<Video> videos = api.getHomeVideos(user, 0, "").execute().body();
        watch(videos.get(5));
        watch(videos.get(2));
        // Video 2 is watched twice and video 5 once, so the expected order is 2, then 5.
        watch(videos.get(2));
        refresh(list);
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(List.of(videos.get(2), videos.get(5)))));
    }

    @Test
    public void choosingACategoryListsOnlyItsVideos() throws Exception {
        Fragment tab = showTab(2);
        SuperRecyclerView list = list(tab);
        // Child 0 is the category row that CategoriesFragment puts above the list.
        RecyclerView categories = (RecyclerView) ((ViewGroup) tab.getView()).getChildAt(0);
        List<Video> romantic = api.getHomeVideosBySubCategoryId(0, 11, "").execute().body();
        // The first category's videos appear without any tap; the test expects that category to be
        // sub-category 11.
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(romantic)));
        // The test expects row 2 to hold sub-category 21, which has nine videos.
        row(categories, 2).performClick();
        List<Video> lavani = api.getHomeVideosBySubCategoryId(0, 21, "").execute().body();
        assertEquals(9, lavani.size());
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(lavani)));
    }

    @Test
    public void userChoiceFollowsWhatTheUserWatched() throws Exception {
        SuperRecyclerView list = list(showTab(3));
        waitFor(() -> emptyAndStill(list));
        watch(api.getHomeVideos(user, 0, "").execute().body().get(0));
        refresh(list);
        List<Video> choice = api.getUserChoice(user, 0, "com.vv.marathisong").execute().body();
        assertEquals(8, choice.size());
        waitFor(() -> titles(list.getRecyclerView()).equals(titles(choice)));
        // The empty page after the last stops the paging until a refresh.
        scrollToEnd(list);
        waitFor(() -> ReflectionHelpers.getField(list, "mOnMoreListener") == null);
        refresh(list);
        // Checked without waiting: the refresh itself puts the more listener back.
        assertNotNull(ReflectionHelpers.getField(list, "mOnMoreListener"));
    }

    @Test
    public void aFavouriteAddedInThePlayerShowsInTheFavouriteTab() throws Exception {
        SuperRecyclerView list = list(showTab(4));
        waitFor(() -> emptyAndStill(list));
        Video video = api.getHomeVideos(user, 0, "").execute().body().get(3);
        // Stopping and later restarting the activity resumes the Favourite tab, whose onResume
        // reloads it.
        controller.pause().stop();
        Intent play = new Intent(controller.get(), VideoPlayActivity.class).putExtra("video", video);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        // isFavourite stays null until the player's first answer arrives.
        waitFor(() -> player.isFavourite != null);
        player.findViewById(R.id.favouriteIV).performClick();
        waitFor(() -> player.isFavourite);
        controller.restart().resume();
        waitFor(() -> titles(list.getRecyclerView()).equals(List.of(video.getTitle())));
    }
}
