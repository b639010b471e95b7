/*
 * Static helpers keep a small set of values in one private SharedPreferences file: the user id,
 * the devK string, an app-open counter, a rated flag and the fields of one Video. Each save method
 * writes through an editor with apply(), so the write happens in the background. The matching
 * getter reads the same key back, with a fallback when the key was never written. Video data
 * round-trips through saveVideo and getVideo. Other helpers open share choosers or post a video id
 * to the server without blocking the caller.
 */
package com.vv.marathisong.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vv.marathisong.R;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Util {
    /**
     * Every preference read or write in this class opens this one file name in private mode, so
     * values written under any key here are visible to every getter here.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String USER_ID = "userid";
    public static final String DEV_K = "devK";
    public static final String APP_OPEN_COUNT = "appOpencount";

    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_NAME = "videoName";
    public static final String VIDEO_CAT = "videoCat";
    public static final String VIDEO_SUBCAT = "videoSubcat";
    public static final String VIDEO_YTCODE = "videoYtcode";

    public static String IS_APP_RATED="is_app_rated";
    public static void saveUserId(Context ctx, String userId)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.apply();
    }

    /**
     * Reads the stored count, defaulting to 0, and writes back that value plus one, so the first
     * call ever stores 1 and the third stores 3.
     */
    public static void updateAppOpenCount(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        int appOpenCount = sharedPreferences.getInt(APP_OPEN_COUNT,0)+1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_OPEN_COUNT, appOpenCount);
        editor.apply();
    }

    public static void saveDevK(Context ctx, String devK)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEV_K, devK);
        editor.apply();
    }

    /**
     * Returns an empty string when saveUserId has never run.
     */
    public static String getUserId(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ID, "");
    }

    /**
     * Falls back to the R.string.dev_k resource when saveDevK has never run, so callers get a
     * value even on a fresh install.
     */
    public static String getDev_K(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEV_K, ctx.getResources().getString(R.string.dev_k));
    }

    /**
     * The video code is stored under VIDEO_YTCODE, and getVideo later copies that one value into
     * both the ytcode and the video code fields.
     */
    public static void saveVideo(Context ctx, Video video)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(VIDEO_ID, video.getId());
        editor.putString(VIDEO_NAME, video.getTitle());
        editor.putInt(VIDEO_CAT, video.getCategoryId());
        editor.putInt(VIDEO_SUBCAT, video.getSubCategoryId());
        editor.putString(VIDEO_YTCODE, video.getVideoCode());
        editor.apply();
    }

    /**
     * Builds a new Video from the stored keys; if saveVideo never ran, the string fields are empty
     * and both ids are 0.
     */
    public static Video getVideo(Context ctx)
    {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        Video video = new Video();
        video.setId(sharedPreferences.getString(VIDEO_ID, ""));
        video.setTitle(sharedPreferences.getString(VIDEO_NAME, ""));
        video.setCategoryId(sharedPreferences.getInt(VIDEO_CAT, 0));
        video.setSubCategoryId(sharedPreferences.getInt(VIDEO_SUBCAT, 0));
        // Both setters read the same key, so ytcode and video code always hold the same stored
        // string.
        video.setYtcode(sharedPreferences.getString(VIDEO_YTCODE, ""));
        video.setVideoCode(sharedPreferences.getString(VIDEO_YTCODE, ""));
        return video;

    }

    public static String getVideoYtcode(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(VIDEO_YTCODE, "");
    }

    /**
     * Does nothing when appLink is null; otherwise it sends the subject and link as plain text
     * through a system chooser titled from R.string.share_via.
     */
    public static void shareIntent(Context ctx, String subject, String appLink)
    {
        if (appLink != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getResources().getString(R.string.share_via)));
        }
    }

    public static void whatsappShareIntent(Context ctx, String subject, String appLink)
    {
        if (appLink != null) {
            Intent whatsappIntent  = new Intent(Intent.ACTION_SEND);
            whatsappIntent .setType("text/plain");
            // Setting a package limits the share targets to that one app instead of every app that
            // accepts text.
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, appLink);
            ctx.startActivity(Intent.createChooser(whatsappIntent , ctx.getResources().getString(R.string.share_via)));
        }
    }

    /**
     * The call is fire-and-forget: enqueue runs the request off the calling thread and both
     * callbacks only log, so the caller never learns whether the server received the id.
     */
    public static void saveDeletedVideo(String videoId) {
        Log.d("TAGG", "saveDeletedVideo: method from Utils");
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<String> call = apiService.saveDeletedVideo(videoId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("TAGG", "onResponse: Feedback Saved: " + response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("TAGG", "onFailure: Feedback not saved: " + t.getMessage());
            }
        });
    }

    /**
     * A null context is ignored; otherwise the flag is set to true, and no method in this class
     * sets it back to false.
     */
    public static void saveIsAppRated(Context context)
    {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_APP_RATED, true);
        editor.apply();
    }

    /**
     * Returns false until saveIsAppRated has run once.
     */
    public static boolean getIsAppRated(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_APP_RATED, false);
    }
}
