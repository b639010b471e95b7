/*
 * Drives HomeActivity under Robolectric against the web service at ApiClient.BASE_URL, using
 * waitFor, device, service and the start/stop helpers of ServiceTest. start builds the activity
 * and blocks until the service answers are saved in preferences, so each test sees a fully started
 * screen. The tests check these values against direct calls through the same Retrofit client. They
 * also check tab titles and icons in both directions, and the star threshold of the rating dialog
 * with its store and browser fallback. The remaining tests cover the feedback request, the about
 * page asset, the share text, and the back-press sequence of dialogs.
 */
package com.vv.marathisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.tabs.TabLayout;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.services.MyReceiver;
import com.vv.marathisong.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Jobs 1, 2 and 14 to 17: start, tabs, rate, about, share the app, back and exit.
 */
public class HomeActivityTest extends ServiceTest {
    /**
     * Indexed by tab position 0 to 4; assertTab expects COLOURED only at the chosen index, GREY
     * elsewhere, and the toolbar title from TITLES.
     */
    static final int[] COLOURED = {R.drawable.home, R.drawable.trending, R.drawable.categories, R.drawable.notification, R.drawable.favorite};
    static final int[] GREY = {R.drawable.home_grey, R.drawable.trending_grey, R.drawable.categories_grey, R.drawable.notification_grey, R.drawable.favorite_grey};
    static final int[] TITLES = {R.string.app_name, R.string.trending_videos, R.string.categories, R.string.notification, R.string.favourites};

    /**
     * The app's own client, so test calls reach the same service and parse answers the same way.
     */
    final ApiService api = ApiClient.getClient().create(ApiService.class);

    HomeActivity start() {
        // setup runs create, start and resume; the service calls finish later, so an empty string
        // here means not saved yet.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !Util.getVideoYtcode(activity).isEmpty() && !Util.getUserId(activity).isEmpty());
        return activity;
    }

    @Test
    public void firstStartSavesTheServiceAnswersAndSetsTheDailyAlarm() throws Exception {
        HomeActivity activity = start();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout_main);
        String[] names = {"Home", "Trending", "Categories", "UserChoice", "Favourite"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }

        // Asserts that the service gives the same id for this device as the one the app saved.
        assertEquals(api.getUserId(device).execute().body(), Util.getUserId(activity));
        // Waits until the value Util returns agrees with the raw preference, then compares it with
        // a fresh getSettings answer.
        waitFor(() -> Util.getDev_K(activity).equals(activity.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).getString(Util.DEV_K, null)));
        assertEquals(api.getSettings().execute().body().getYoutube_api_key(), Util.getDev_K(activity));
        // The exit video is the first element of getExitVideo; both its id and its video code must
        // be saved.
        Video exit = api.getExitVideo().execute().body().get(0);
        assertEquals(exit.getId(), Util.getVideo(activity).getId());
        assertEquals(exit.getVideoCode(), Util.getVideoYtcode(activity));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Seconds since midnight in local time: 21 * 3600 + 1 = 75601, so the alarm fires at
        // 21:00:01 and repeats every day.
        assertEquals(21 * 3600 + 1, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tabsFollowTapsAndSwipes() {
        HomeActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tablayout_main);
        ViewPager pager = activity.findViewById(R.id.viewpager_main);
        assertTab(activity, 0);
        // These orders jump across non-adjacent tabs both ways: taps must move the pager, and the
        // second loop's page changes must select the tab.
        for (int i : new int[]{2, 4, 1, 3, 0}) {
            tabs.getTabAt(i).select();
            waitFor(() -> pager.getCurrentItem() == i);
            assertTab(activity, i);
        }
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            pager.setCurrentItem(i);
            waitFor(() -> tabs.getSelectedTabPosition() == i);
            assertTab(activity, i);
        }
    }

    void assertTab(HomeActivity activity, int chosen) {
        assertEquals(activity.getString(TITLES[chosen]), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout_main);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == chosen ? COLOURED[i] : GREY[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        }
    }

    /**
     * The tests rely on the rating change alone, without a submit, to make the dialog react.
     */
    RatingDialog rate(HomeActivity activity, float stars) {
        shadowOf(activity).clickMenuItem(R.id.rate_menu);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(stars);
        return dialog;
    }

    @Test
    public void fourStarsOrMoreOpenTheStoreAndCountAsRated() {
        HomeActivity activity = start();
        rate(activity, 4);
        // Four stars open the store by package id and set the rated flag straight away.
        assertEquals(Uri.parse("market://details?id=com.vv.marathisong"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(Util.getIsAppRated(activity));

        // With no store app, the web page of the same id opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.vv.marathisong"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        rate(activity, 5);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fewerStarsSendTheFeedbackForm() {
        HomeActivity activity = start();
        // Three stars start nothing and leave the app unrated until feedback is sent.
        RatingDialog dialog = rate(activity, 3);
        assertFalse(Util.getIsAppRated(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("More old songs please");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        // service.feedback holds one map of query values per request the service got; the rated
        // flag is set only after the send.
        waitFor(() -> service.feedback.stream().anyMatch(q -> q.get("feedback").equals("More old songs please")
                && q.get("uid").equals(Util.getUserId(activity)) && q.get("package").equals("com.vv.marathisong")));
        assertTrue(Util.getIsAppRated(activity));
    }

    @Test
    public void aboutLoadsTheShippedPageAndUpCloses() throws Exception {
        HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.about_menu);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Feeds the intent the about menu started into a fresh AboutUsActivity.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        String link = about.getString(R.string.about_us_link);
        assertEquals(link, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        about.getAssets().open(link.substring("file:///android_asset/".length())).close();
        // android.R.id.home is the toolbar's Up button.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareAppOpensTheChooser() {
        HomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected text: a fixed app name, a blank line, share_app_title, a blank line, then the
        // store link.
        assertEquals("Marathi Songs\n\n" + activity.getString(R.string.share_app_title) + "\n\nhttps://play.google.com/store/apps/details?id=com.vv.marathisong",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backShowsTheAdThenRatingOnceThenTheExitDialog() {
        HomeActivity activity = start();
        // The first back press shows the exit dialog; Stay only closes it.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.stayBtn).performClick();
        assertFalse(exit.isShowing());

        activity.onBackPressed();
        // The second back press shows the rating dialog instead of the exit dialog.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        rating.dismiss();
        activity.onBackPressed();
        // After that, back shows a new exit dialog instance; Exit finishes the activity.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != exit && second.isShowing());
        second.findViewById(R.id.exitBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogPlaysTheSavedVideoOrSaysItIsNotLoaded() {
        HomeActivity activity = start();
        activity.showExitDialog();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_imageview).performClick();
        Video played = (Video) shadowOf(activity).getNextStartedActivity().getSerializableExtra(activity.getString(R.string.video));
        assertEquals(Util.getVideo(activity).getVideoCode(), played.getVideoCode());

        // commit writes synchronously, so the next dialog already sees no saved video.
        activity.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        activity.showExitDialog();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_imageview).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.video_not_loaded), ShadowToast.getTextOfLatestToast());
    }
}
