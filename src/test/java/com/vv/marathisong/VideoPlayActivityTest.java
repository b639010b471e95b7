/*
 * Exercises VideoPlayActivity: opening it from a home row, the favourite heart, the share buttons,
 * moving on when a video ends or fails, and opening it with no video. play builds the player
 * directly after saving the user id and developer key that the home screen would save, then waits
 * for the suggestions. Expected values come from the same web service through the api field. The
 * YouTubePlayerView player only records the cued id and its listeners, so the tests call those
 * listeners themselves.
 */
package com.vv.marathisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Jobs 10 to 13: play a video, favourite it, share it, and go on to the next.
 */
public class VideoPlayActivityTest extends ServiceTest {
    final ApiService api = ApiClient.getClient().create(ApiService.class);
    String user;

    /**
     * The player on a video, once the suggestions are on screen, with the user and key that the
     * home screen saves at start.
     */
    VideoPlayActivity play(Video video) throws Exception {
        // The device id is new for each test, so the service creates a new user with no favourites
        // or history. A second play within one test gets the same user back.
        user = api.getUserId(device).execute().body();
        Util.saveUserId(RuntimeEnvironment.getApplication(), user);
        // With an empty key, YouTubePlayerView reports an initialisation failure instead of
        // handing over its player.
        Util.saveDevK(RuntimeEnvironment.getApplication(), api.getSettings().execute().body().getYoutube_api_key());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("video", video);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        waitFor(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return player;
    }

    Video video(int index) throws Exception {
        // An empty user id at offset 0 gives the first home page, newest first. Each call parses a
        // fresh reply, so changing a returned video leaves later calls untouched.
        return api.getHomeVideos("", 0, "").execute().body().get(index);
    }

    static YouTubePlayerView.Player youTube(VideoPlayActivity player) {
        return ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getPlayer();
    }

    static int heart(VideoPlayActivity player) {
        // Compares the resource id that Robolectric records for the heart's drawable with the grey
        // and red favourite icons.
        return shadowOf(((ImageView) player.findViewById(R.id.favouriteIV)).getDrawable()).getCreatedFromResId();
    }

    static String title(VideoPlayActivity player) {
        return ((TextView) player.findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void aTappedRowPlaysAfterTheAdOrAtOnceWithItsSuggestions() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SuperRecyclerView list = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> titles(list.getRecyclerView()).size() == 20 && !Util.getDev_K(home).isEmpty());
        // With an ad loaded, showing it reports opened and closed at once, so the player's intent
        // for row 2 has already been started.
        row(list.getRecyclerView(), 2).performClick();
        Video afterAd = (Video) shadowOf(home).getNextStartedActivity().getSerializableExtra("video");
        assertEquals(video(2).getId(), afterAd.getId());

        // With no ad object, the test expects the tap to start the player at once.
        HomeActivity.interstitialAd = null;
        row(list.getRecyclerView(), 3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        waitFor(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Video video = video(3);
        assertEquals(video.getTitle(), title(player));
        assertEquals(video.getVideoCode(), youTube(player).getCuedVideo());
        assertEquals(R.drawable.ic_favorite_grey_300_24dp, heart(player));
        List<Video> sameKind = api.getHomeVideosBySubCategoryId(0, video.getSubCategoryId(), "").execute().body();
        // The service suggests every video in the played video's subcategory except the played
        // one, newest first. The expected list is the first page of that subcategory without the
        // played video.
        sameKind.removeIf(v -> v.getId().equals(video.getId()));
        RecyclerView suggestions = player.findViewById(R.id.recyclerView);
        assertEquals(titles(sameKind), titles(suggestions));
        // Opening the player asked for suggestions, which the service records as a watch, so this
        // video heads the history.
        assertEquals(video.getId(), api.getHistoryVideos(Util.getUserId(home), 0, home.getPackageName()).execute().body().get(0).getId());

        row(suggestions, 1).performClick();
        assertEquals(sameKind.get(1).getId(), ((Video) shadowOf(player).getNextStartedActivity().getSerializableExtra("video")).getId());
    }

    @Test
    public void theHeartAddsAndRemovesTheFavourite() throws Exception {
        Video video = video(7);
        VideoPlayActivity player = play(video);
        player.findViewById(R.id.favouriteIV).performClick();
        // isFavourite becomes true only after the service's reply. The new user's only favourite
        // is then first in the list.
        waitFor(() -> player.isFavourite);
        assertEquals(R.drawable.ic_favorite_red_500_24dp, heart(player));
        assertEquals(video.getId(), api.getFavouriteVideos(user, player.getPackageName()).execute().body().get(0).getId());
        // A favourite opened again shows the red heart from the suggestions' answer.
        VideoPlayActivity again = play(video);
        // play asks for the user again, and the same device gets the same user id, whose
        // favourites already hold this video.
        assertTrue(again.isFavourite);
        assertEquals(R.drawable.ic_favorite_red_500_24dp, heart(again));

        // The text beside the heart also toggles. The first player still counts the video as a
        // favourite, so this tap removes it.
        player.findViewById(R.id.favouriteTV).performClick();
        waitFor(() -> !player.isFavourite);
        assertEquals(R.drawable.ic_favorite_grey_300_24dp, heart(player));
        assertTrue(api.getFavouriteVideos(user, player.getPackageName()).execute().body().isEmpty());

        stopService();
        try {
            // With the service stopped, the request fails: a toast appears, and the heart and the
            // flag stay as they were.
            player.findViewById(R.id.favouriteIV).performClick();
            waitFor(() -> player.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(player.isFavourite);
            assertEquals(R.drawable.ic_favorite_grey_300_24dp, heart(player));
        } finally {
            startService();
        }
    }

    @Test
    public void aReplyOtherThanTheSuccessWordChangesNothing() throws Exception {
        Video unknown = video(0);
        unknown.setId("999");
        // No video has this id, so the service answers the favourite call with text other than the
        // success word and records no watch.
        VideoPlayActivity player = play(unknown);
        player.findViewById(R.id.favouriteIV).performClick();
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        // Such a reply changes nothing on screen, so the test waits until OkHttp's dispatcher has
        // no call running before checking.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        assertFalse(player.isFavourite);
        assertEquals(R.drawable.ic_favorite_grey_300_24dp, heart(player));
    }

    @Test
    public void shareAndWhatsAppSendTheVideoLink() throws Exception {
        Video video = video(4);
        VideoPlayActivity player = play(video);
        String text = video.getTitle() + "\n\nhttps://www.youtube.com/watch?v=" + video.getVideoCode()
                + "\n\nhttps://play.google.com/store/apps/details?id=com.vv.marathisong";
        player.findViewById(R.id.shareIV).performClick();
        // The share button starts a chooser, and the intent it would send sits in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        player.findViewById(R.id.whatsappIV).performClick();
        // With no com.whatsapp package installed, the button shows a toast and falls back to a
        // plain share with no target package.
        assertEquals(player.getString(R.string.whatsaap_not_installed_message), ShadowToast.getTextOfLatestToast());
        send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getPackage());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(player.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.whatsappTV).performClick();
        send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEndedVideoCuesTheNextSuggestionAndAnErrorIsReported() throws Exception {
        VideoPlayActivity player = play(video(5));
        List<Video> next = player.videoArrayList;
        player.findViewById(R.id.favouriteIV).performClick();
        waitFor(() -> player.isFavourite);
        // The player never ends a video by itself, so the test calls the listener that the
        // activity gave it.
        YouTubePlayer.PlayerStateChangeListener events = youTube(player).getPlayerStateChangeListener();
        events.onVideoEnded();
        assertEquals(next.get(0).getVideoCode(), youTube(player).getCuedVideo());
        assertEquals(next.get(0).getTitle(), title(player));
        // The heart now stands for the cued video, which is no favourite yet.
        assertEquals(R.drawable.ic_favorite_grey_300_24dp, heart(player));
        player.findViewById(R.id.favouriteIV).performClick();
        waitFor(() -> Boolean.TRUE.equals(player.isFavourite));
        // Two favourites: the first video and the cued one.
        assertEquals(2, api.getFavouriteVideos(user, player.getPackageName()).execute().body().size());

        events.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        waitFor(() -> service.videoErrors.stream().anyMatch(q -> q.get("reason").equals("NOT_PLAYABLE")
                && q.get("videoid").equals(next.get(0).getId()) && q.get("userid").equals(user)));
        assertEquals(next.get(1).getVideoCode(), youTube(player).getCuedVideo());
        assertEquals(next.get(1).getTitle(), title(player));

        // Past the end of the suggestions the last one stays.
        for (int i = 0; i < next.size(); i++) {
            // Starting from the second suggestion (index 1), n more ends would pass the last index
            // n-1, so the last video must stay cued.
            events.onVideoEnded();
        }
        assertEquals(next.get(next.size() - 1).getVideoCode(), youTube(player).getCuedVideo());
    }

    @Test
    public void openedWithNoVideoThePlayerStaysIdle() {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        // Without a video extra, the player neither finishes nor cues anything, yet the progress
        // bar still goes away.
        assertFalse(player.isFinishing());
        assertNull(youTube(player).getCuedVideo());
        waitFor(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }
}
