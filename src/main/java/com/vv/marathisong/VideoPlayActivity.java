/*
 * Plays the video passed in the launching Intent in an embedded YouTube player and lists suggested
 * videos from the server below it. onCreate reads the video, wires the favourite, share and
 * WhatsApp buttons, starts player initialization and requests suggestions. The suggestions
 * response sets both the favourite flag and the list that the player walks through. When a video
 * ends or fails, the player cues the entry of videoArrayList at index position and replaces the
 * shared video field, so later share and favourite taps apply to the new video.
 */
package com.vv.marathisong;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.vv.marathisong.adapter.SuggestedAdapter;
import com.vv.marathisong.model.Favourite;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code given to the recovery error dialog; onActivityResult matches it to retry player
     * initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Read from Util in onCreate before initializeYoutubePlayer passes it to initialize.
     */
    String developer_key ;
    YouTubePlayerView youTubeView;
    /**
     * Attached to the player in onInitializationSuccess; all of its callbacks are empty.
     */
    MyPlaybackEventListener playbackEventListener;
    /**
     * Video currently shown; the player listener replaces it on each advance, and the share and
     * favourite actions read it.
     */
    Video video;
    /**
     * Suggestion list from the server; null until the suggestions call succeeds, so an earlier
     * advance throws inside the listener's try block and is caught there.
     */
    ArrayList <Video> videoArrayList;
    RecyclerView recyclerView;
    Favourite favourite;
    ImageView favouriteIV;
    /**
     * A Boolean rather than a boolean: null means unknown, before suggestions arrive or after an
     * advance, and setFavouriteVideo treats null like false, so a tap then adds rather than
     * removes.
     */
    Boolean isFavourite;
    ImageView shareIV;
    ImageView whatsappIV;
    ProgressBar progressBar;
    /**
     * Index of the next suggestion to cue; it starts at 0 and grows by one per advance. Once it
     * equals the list size, get throws, the catch swallows it, and the player stays on the last
     * video.
     */
    int position = 0;
    private final static String TAG = "TAGG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_video_play);
        developer_key = Util.getDev_K(this);
        progressBar =  findViewById(R.id.progress_bar);
        try {
            // With no extras, video stays null. setupRecyclerView and onInitializationSuccess
            // check for null, and setupUI catches the resulting exception once the heart is found.
            if(getIntent().getExtras()!=null) {
                // Extras of the wrong type land in the catch; finish does not return from
                // onCreate, so the three setup calls below still run.
                video = (Video) getIntent().getSerializableExtra(getResources().getString(R.string.video));
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.video_not_found),Toast.LENGTH_SHORT).show();
            finish();
        }
        // setupUI runs before setupRecyclerView, so favouriteIV is already assigned when the
        // suggestions callback sets its icon.
        setupUI();
        initializeYoutubePlayer();
        setupRecyclerView();

    }
    //Display title and set up the favourite and share buttons
    private void setupUI(){
        try{
            // Found before the title line, so favouriteIV is assigned even when video is null and
            // setText throws.
            favouriteIV = findViewById(R.id.favouriteIV);
            TextView titleTV = findViewById(R.id.titleTV);
            titleTV.setText(video.getTitle());
            shareIV = findViewById(R.id.shareIV);
            whatsappIV = findViewById(R.id.whatsappIV);
            favouriteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFavouriteVideo();
                }
            });
            // The label beside the icon triggers the same toggle as the icon.
            findViewById(R.id.favouriteTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFavouriteVideo();
                }
            });
            shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClick();
                }
            });
            // The label beside the share icon also shares.
            findViewById(R.id.shareTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareClick();
                }
            });
            whatsappIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = getPackageManager();
                    // With WhatsApp present, the text goes straight to it; otherwise a toast
                    // explains and the general share runs instead.
                    boolean is_installed = isAppInstalled("com.whatsapp", pm);
                    if (is_installed) {
                        whatsappShareClick();
                    } else {
                        Toast.makeText(VideoPlayActivity.this, R.string.whatsaap_not_installed_message, Toast.LENGTH_SHORT).show();
                        shareClick();
                    }
                }
            });
            // The label repeats the icon's WhatsApp-or-fallback logic.
            findViewById(R.id.whatsappTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager pm = getPackageManager();
                    boolean is_installed = isAppInstalled("com.whatsapp", pm);
                    if (is_installed) {
                        whatsappShareClick();
                    } else {
                        Toast.makeText(VideoPlayActivity.this, R.string.whatsaap_not_installed_message, Toast.LENGTH_SHORT).show();
                        shareClick();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initializeYoutubePlayer(){
        youTubeView =  findViewById(R.id.youtube_view);
        youTubeView.initialize(developer_key,this);
        // Created after initialize is requested and read only in onInitializationSuccess.
        playbackEventListener = new MyPlaybackEventListener();
    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When wasRestored is true, the player restored its own state, so listeners are not added
        // and nothing is cued again.
        if(!wasRestored) {
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    //When player is loading
                }

                @Override
                public void onLoaded(String s) {
                    //When player loaded
                    youTubePlayer.play();
                }

                @Override
                public void onAdStarted() {
                    //When player start ads
                }

                @Override
                public void onVideoStarted() {
                    //When player start
                }

                @Override
                public void onVideoEnded() {
                    try {
                        // Example: with three suggestions, the first end cues index 0 and sets
                        // position to 1; after the third video ends position is 3, and the next
                        // get throws before anything changes.
                        Video video = videoArrayList.get(position);
                        // The outer field is assigned so share and favourite now target the cued
                        // video.
                        VideoPlayActivity.this.video = video;
                        youTubePlayer.cueVideo(video.getVideoCode());
                        // The suggestions' answer told the opened video's favourite state only, so
                        // the cued one starts as not a favourite.
                        isFavourite = null;
                        favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_grey_300_24dp));
                        position++;
                        //Display video title
                        TextView titleTV = findViewById(R.id.titleTV);
                        titleTV.setText(video.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Turns the reason into its constant name; any value not listed becomes
                    // "unknown_error".
                    String error = errorReason ==YouTubePlayer.ErrorReason.AUTOPLAY_DISABLED? "AUTOPLAY_DISABLED": errorReason ==YouTubePlayer.ErrorReason.BLOCKED_FOR_APP? "BLOCKED_FOR_APP":
                            errorReason ==YouTubePlayer.ErrorReason.NOT_PLAYABLE? "NOT_PLAYABLE": errorReason ==YouTubePlayer.ErrorReason.NETWORK_ERROR ? "NETWORK_ERROR":
                                    errorReason ==YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY ? "UNAUTHORIZED_OVERLAY": errorReason ==YouTubePlayer.ErrorReason.PLAYER_VIEW_TOO_SMALL ? "PLAYER_VIEW_TOO_SMALL":
                                            errorReason ==YouTubePlayer.ErrorReason.PLAYER_VIEW_NOT_VISIBLE ? "PLAYER_VIEW_NOT_VISIBLE": errorReason ==YouTubePlayer.ErrorReason.EMPTY_PLAYLIST ? "EMPTY_PLAYLIST":
                                                    errorReason ==YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT ? "USER_DECLINED_RESTRICTED_CONTENT": errorReason ==YouTubePlayer.ErrorReason.USER_DECLINED_HIGH_BANDWIDTH ? "USER_DECLINED_HIGH_BANDWIDTH":
                                                            errorReason ==YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION ? "UNEXPECTED_SERVICE_DISCONNECTION": errorReason ==YouTubePlayer.ErrorReason.INTERNAL_ERROR ? "INTERNAL_ERROR":
                                                                    errorReason ==YouTubePlayer.ErrorReason.UNKNOWN ? "UNKNOWN": "unknown_error";
                    try{
                        // The field still holds the failed video here, because the local video
                        // declared on the next line is not yet in scope.
                        updateErrorToDb(error,video.getId());
                        // Same advance as onVideoEnded, except position grows only after the title
                        // is set, so a throw in between leaves it unchanged.
                        Video video = videoArrayList.get(position);
                        VideoPlayActivity.this.video = video;
                        youTubePlayer.cueVideo(video.getVideoCode());
                        isFavourite = null;
                        favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_grey_300_24dp));
                        TextView titleTV = findViewById(R.id.titleTV);
                        titleTV.setText(video.getTitle());
                        position++;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) ;
            // Set only on a fresh initialization, together with the state listener above.
            youTubePlayer.setPlaybackEventListener(playbackEventListener);
            if(video!=null){
                try {
                    // Cueing fires onLoaded, which then starts playback.
                    youTubePlayer.cueVideo(video.getVideoCode());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    private void updateErrorToDb(String reason,String id){
        // The request is sent and both callbacks ignore the outcome.
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<String> call = service.updateVideoError(reason,id,Util.getUserId(this));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A user-recoverable error shows a dialog whose result comes back to onActivityResult with
        // RECOVERY_DIALOG_REQUEST.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this,RECOVERY_DIALOG_REQUEST).show();
        } else {
            // Any other failure only shows a toast, and no player is shown.
            Toast.makeText(this, String.format("There was an error initializing youtube player (%1$s)", result.toString()),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the recovery dialog, the player is set up again.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            initializeYoutubePlayer();
        }
    }

    //Player listener
    private class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
        }

        @Override
        public void onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
        }

        @Override
        public void onStopped() {
            // Called when playback stops for a reason other than being paused.
        }

        @Override
        public void onBuffering(boolean b) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int i) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }
    }
    public void setFavouriteVideo() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<ResponseBody> call;
        // Only a known true removes; null or false adds.
        if(isFavourite!=null && isFavourite){
            call = service.removeFavouriteVideo(Util.getUserId(this),getPackageName(),video.getId());
        }else{
            call = service.addFavouriteVideo(Util.getUserId(this),getPackageName(),video.getId());
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.body()!=null) {
                        // string reads the body once; a read failure is caught below.
                        String string = response.body().string();
                        // isFavourite is read again when the answer arrives, not captured when the
                        // call was made.
                        if (isFavourite != null && isFavourite) {
                            // State and icon change only when the body text equals the success
                            // string resource; any other text leaves both as they were.
                            if (string.equals(getResources().getString(R.string.success_response))) {
                                isFavourite = false;
                                favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_grey_300_24dp));
                            }
                        } else {
                            if (string.equals(getResources().getString(R.string.success_response))) {
                                isFavourite = true;
                                favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_red_500_24dp));
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure leaves the state and icon as they were.
                Toast.makeText(VideoPlayActivity.this,getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void setupRecyclerView(){
        // With no video, the request goes out with an empty id and subcategory 1.
        String videoId="";
        int subCategory_id=1;
        if(video!=null){
            videoId = video.getId();
            subCategory_id = video.getSubCategoryId();
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL,false));
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // One response carries both the opened video's favourite flag and the suggestion list.
        Call<Favourite> call = service.getSuggestedVideos(Util.getUserId(this),videoId,subCategory_id,getPackageName());
        call.enqueue(new Callback<Favourite>() {
            @Override
            public void onResponse(Call<Favourite> call, Response<Favourite> response) {
                try {
                    if(response.body()!=null) {
                        favourite = response.body();
                        isFavourite = favourite.isFavourite();
                        // The adapter below and the player's advance logic share this same list.
                        videoArrayList = response.body().getVideos();
                        if (response.body().isFavourite()) {
                            favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_red_500_24dp));
                        } else {
                            favouriteIV.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.ic_favorite_grey_300_24dp));
                        }

                        SuggestedAdapter adapter = new SuggestedAdapter(VideoPlayActivity.this, videoArrayList);
                        recyclerView.setAdapter(adapter);
                        // Hidden only when a body arrives; on failure or an empty body the
                        // progress bar stays visible.
                        progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Favourite> call, Throwable t) {
                // Only a toast is shown, and videoArrayList stays null.
                Toast.makeText(
                        getApplicationContext(),getString(R.string.internet_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void shareClick() {
        String s = video.getTitle();

        // Example: title "Song" and code "abc" give "Song", a blank line, the URL resource
        // followed by "abc", a blank line, then the store link resource followed by the package
        // name.
        s += "\n\n" + getResources().getString(R.string.youtube_video_url)+ video.getVideoCode() + "\n\n";
        s += getResources().getString(R.string.playstore_app_link) + getPackageName();
        // The title is passed separately from the full text.
        Util.shareIntent(this,video.getTitle(),s);
    }
    public void whatsappShareClick() {
        String s = video.getTitle();

        s += "\n\n" + getResources().getString(R.string.youtube_video_url)+ video.getVideoCode() + "\n\n";
        s += getResources().getString(R.string.playstore_app_link) + getPackageName();
        // The text is built the same way as in shareClick but sent through the WhatsApp intent.
        Util.whatsappShareIntent(this,video.getTitle(),s);
    }
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
