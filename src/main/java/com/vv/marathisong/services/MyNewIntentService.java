/*
 * Fetches one video picked for this user and posts it as a large-image notification that opens the
 * player when tapped. All the work starts in onCreate: on Android O and later the service first
 * goes foreground with an empty placeholder notification, then it enqueues the server request. A
 * returned video is stored in the video field, its thumbnail URL is built, and an AsyncTask
 * downloads the image off the main thread. onPostExecute reads the same field to build the tap
 * intent, posts the notification and stops the service; onHandleWork is empty, so the intent of
 * any enqueued work is ignored.
 */
package com.vv.marathisong.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.vv.marathisong.R;
import com.vv.marathisong.VideoPlayActivity;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNewIntentService extends JobIntentService {
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; below that no foreground notification is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the app name string, and minimum importance keeps the placeholder
            // notification unobtrusive.
            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
            String channelName = "Fetching new video";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .build();
            // The placeholder uses notification id 1, while the video notification uses id 2, so
            // the two never replace each other.
            startForeground(1, notification);
        }
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The request runs asynchronously, and on Android Retrofit delivers the callback on the
        // main thread, which is where the AsyncTask is started.
        apiService.getNotificationVideo(Util.getUserId(getApplicationContext()),getPackageName()).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(@NonNull Call<Video> call, @NonNull Response<Video> response) {
                if (response.body() != null) {
                    // Stored in the field before the task starts, so onPostExecute always sees it
                    // when it builds the tap intent.
                    video = response.body();
                    // The thumbnail URL is the video code placed between two string resources.
                    String imageUrl = getString(R.string.image_url) + video.getVideoCode() + getString(R.string.image_url2);
                    // No execute arguments are passed; the task reads the values given to its
                    // constructor.
                    new generatePictureStyleNotification(getApplicationContext(), video.getTitle(), video.getDescription(), imageUrl).execute();
                } else {
                    // With no video, nothing is posted and the service ends here.
                    stopSelf();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Video> call, @NonNull Throwable t) {
                stopSelf();
            }
        });
    }

    Video video;


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    /**
     * An inner class, not a static one, so it can call the service's stopSelf and getString and
     * read its video field.
     */
    class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl) {
            super();
            this.mContext = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            try {
                // Runs on a background thread and decodes the image straight from the HTTP stream;
                // decodeStream returns null for data it cannot decode.
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
                return bitmap;

            } catch (MalformedURLException e) {
                // A bad URL or an I/O error stops the service and returns null, and onPostExecute
                // still receives that null as its bitmap.
                stopSelf();
            } catch (IOException e) {
                stopSelf();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Intent intent = new Intent(mContext, VideoPlayActivity.class);
            // The whole Video object goes into the extra, so the model must be Parcelable or
            // Serializable for this putExtra call to compile.
            intent.putExtra(getString(R.string.video), video);
            // FLAG_ONE_SHOT lets the pending intent fire only once; the request code is 100 on
            // every run.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getString(R.string.default_notification_channel_id);
                String channelTitle = getString(R.string.default_notification_channel_title);
                // The high-importance channel is created only once and later runs reuse it; the
                // app cannot change its importance or vibration after it is created.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(true);
                    // Alternating off and on durations in milliseconds, starting with an off
                    // delay.
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notification = new Notification.Builder(mContext, channelId)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(result)
                        .setAutoCancel(true)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(result)).build();
            } else {
                // Before API 26 the builder takes no channel.
                notification = new Notification.Builder(mContext)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(result)
                        .setAutoCancel(true)
                        .setStyle(new Notification.BigPictureStyle().bigPicture(result)).build();
            }
            try {
                // Posting again with id 2 replaces a video notification that is still showing from
                // an earlier run.
                notificationManager.notify(2, notification);
            } catch (Exception ex) {
                stopSelf();
            }
            // Stops the service once posting has finished or failed.
            stopSelf();
        }
    }
}
