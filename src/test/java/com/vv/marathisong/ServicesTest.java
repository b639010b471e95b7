/*
 * Follows the daily notification from the alarm the home screen schedules. The alarm's saved
 * intent goes to MyReceiver, the service it starts is built by the test, and the notification
 * under id 2 is compared with the video the web service gives the same user. The tests also check
 * that a stopped service posts nothing, and that two Util calls reach either the service or the
 * preferences.
 */
package com.vv.marathisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.services.MyNewIntentService;
import com.vv.marathisong.services.MyReceiver;
import com.vv.marathisong.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 18 and 19: the daily notification, and the Util calls that reach the service.
 */
public class ServicesTest extends ServiceTest {
    final Context context = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theAlarmPostsTheNotificationVideoWithItsPicture() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The notification video is chosen per user, so the test waits until the home screen holds
        // its user id.
        waitFor(() -> !Util.getUserId(home).isEmpty());
        // The saved intent behind the next scheduled alarm's PendingIntent is what the receiver
        // would be given when the alarm fires.
        Intent alarm = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation).getSavedIntent();
        new MyReceiver().onReceive(context, alarm);
        // Robolectric only records the started service, so the test builds and creates it below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyNewIntentService.class.getName(), started.getComponent().getClassName());

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // This is fetched with the same user id before the service runs, so it is the video the
        // service should pick too.
        Video expected = api.getNotificationVideo(Util.getUserId(home), context.getPackageName()).execute().body();
        MyNewIntentService service = Robolectric.buildService(MyNewIntentService.class, started).create().get();
        waitFor(() -> shadowOf(notifications).getNotification(2) != null);
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals(expected.getTitle(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(expected.getDescription(), notification.extras.getString(Notification.EXTRA_TEXT));
        // The picture extra is expected to hold the thumbnail image that the service serves for
        // the video's code.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VideoPlayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(expected.getId(), ((Video) tap.getSerializableExtra("video")).getId());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withTheServiceDownNothingIsPosted() throws Exception {
        stopService();
        try {
            MyNewIntentService service = Robolectric.buildService(MyNewIntentService.class).create().get();
            // With the server down, the service must still stop itself, and no notification may
            // appear under id 2.
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            assertNull(shadowOf(notifications).getNotification(2));
        } finally {
            startService();
        }
    }

    @Test
    public void utilCallsReachTheServiceAndCountOpenings() {
        Util.saveDeletedVideo("gone-video");
        // saveDeletedVideo gives the test nothing to wait on, so the test waits until the service
        // has recorded a query carrying that code.
        waitFor(() -> service.deletedVideos.stream().anyMatch(q -> q.get("ytcode").equals("gone-video")));
        Util.updateAppOpenCount(context);
        Util.updateAppOpenCount(context);
        // Robolectric gives each test fresh preferences, so two calls counting from zero make 2.
        assertEquals(2, context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE).getInt(Util.APP_OPEN_COUNT, 0));
    }
}
