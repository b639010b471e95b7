/*
 * Declares the Retrofit calls the app makes to its video server, one GET request to a PHP script
 * per method. Each path already holds a dbname query, and the @Query arguments are appended after
 * it; for example, getHistoryVideos(id, 20, pkg) requests
 * getHistoryVideos2.php?dbname=vv_marathisong&userid=id&offset=20&package=pkg. A request is sent
 * only when the returned Call is executed or enqueued, and its path is resolved against the base
 * URL of the Retrofit instance that created the service.
 */
package com.vv.marathisong.services;

import com.vv.marathisong.model.Category;
import com.vv.marathisong.model.Favourite;
import com.vv.marathisong.model.Setting;
import com.vv.marathisong.model.Video;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Interface fields are implicitly public static final, so this constant can be joined into the
     * annotation strings, which must be compile-time constants; every call except getSettings
     * names this database.
     */
    String name = "vv_marathisong";
    /**
     * Used only by getSettings, which reads from this separate database.
     */
    String settingDB = "vv_admin_test";

    //HOME VIDEOS
    @GET("getHomeVideos.php?dbname="+name)
    Call<ArrayList<Video>> getHomeVideos(@Query("userid") String userid, @Query("offset") int offset,@Query("filter") String filter);
    //HOME BY categoryid
    @GET("getHomeVideosBySubCategoryId.php?dbname="+name)
    Call<ArrayList<Video>> getHomeVideosBySubCategoryId(@Query("offset") int offset, @Query("subcategoryid") int subCategoryId,@Query("filter") String filter);

    //GET VIDEO ExitVideo
    @GET("getExitVideo.php?dbname="+name)
    Call<ArrayList<Video>>  getExitVideo();

    //GET VIDEO NOTIFICATION
    @GET("getNotificationVideo1.php?dbname="+name)
    Call<Video> getNotificationVideo(@Query("userid") String userid,@Query("package") String pack);
    //GET VIDEO NOTIFICATIONS
    @GET("getNotificationVideos.php?dbname="+name)
    Call<ArrayList<Video>> getNotificationVideos(@Query("userid") String userid,@Query("offset") int offset,@Query("filter") String filter);

    //GET SUGGESTED VIDEOS
    @GET("getSuggestedVideos2.php?dbname="+name)
    Call<Favourite> getSuggestedVideos(@Query("userid") String userid,@Query("videoid") String videoid,@Query("categoryid") int categoryid, @Query("package") String pack);

    /**
     * Unlike the other calls that take a user id, this one sends it under the query name uid.
     */
    @GET("updateRatingFeedback.php?dbname="+name)
    Call<ResponseBody> updateRatingFeedback(@Query("uid") String userid,@Query("package") String pack, @Query("feedback") String feedback);

    //GET SEARCH VIDEOS
    @GET("getSearchVideos.php?dbname="+name)
    Call<ArrayList<Video>> getSearchVideos(@Query("userid") String userid,@Query("keyword") String keyword, @Query("offset") int offset);

    //GET Category LIST
    @GET("getCategories3.php?dbname="+name)
    Call<ArrayList<Category>> getCategories3();



    //ADD VIDEO FAVOURITE
    @GET("addFavouriteVideo.php?dbname="+name)
    Call<ResponseBody> addFavouriteVideo(@Query("userid") String userid, @Query("package") String pack, @Query("videoid") String videoid);
    //REMOVE VIDEO FAVOURITE
    @GET("removeFavouriteVideo.php?dbname="+name)
    Call<ResponseBody> removeFavouriteVideo(@Query("userid") String userid, @Query("package") String pack, @Query("videoid") String videoid);
    //GET VIDEO FAVOURITE
    @GET("getFavouriteVideos2.php?dbname="+name)
    Call<ArrayList<Video>> getFavouriteVideos(@Query("userid") String userid, @Query("package") String pack);

    //GET VIDEO HISTORY
    @GET("getHistoryVideos2.php?dbname="+name)
    Call<ArrayList<Video>> getHistoryVideos(@Query("userid") String userid, @Query("offset") int offset, @Query("package") String pack);
    //REMOVE VIDEO HISTORY
    @GET("removeHistoryVideo.php?dbname="+name)
    Call<ResponseBody> removeHistory(@Query("userid") String userid, @Query("package") String pack, @Query("videoid") String videoid);

    //GET USER CHOICE
    @GET("getUserChoice.php?dbname="+name)
    Call<ArrayList<Video>> getUserChoice(@Query("userid") String userid, @Query("offset") int offset, @Query("package") String pack);

    //GET TRENDING VIDEO
    @GET("getTrendingVideos.php?dbname="+name)
    Call<ArrayList<Video>> getTrendingVideos(@Query("offset") int offset,@Query("filter") String filter);

    //GET SETTING
    @GET("getSettings.php?dbname="+settingDB)
    Call<Setting> getSettings();

    //GET USERID
    @GET("getUserId.php?dbname="+name)
    Call<String> getUserId(@Query("deviceid") String deviceId);

    /**
     * A Call<String> needs a converter on the Retrofit instance that can produce a String; without
     * one, invoking this method fails.
     */
    @GET("saveDeletedVideo.php?dbname="+name)
    Call<String> saveDeletedVideo(@Query("ytcode") String ytcode);

    /**
     * All three values are sent as query parameters, which Retrofit URL-encodes by default.
     */
    @GET("updateVideoError.php?dbname="+name)
    Call<String> updateVideoError(@Query("reason") String reason,@Query("videoid") String videoid,@Query("userid") String userid);
}
