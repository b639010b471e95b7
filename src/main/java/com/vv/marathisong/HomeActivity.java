/*
 * Hosts the main screen: a toolbar, five tabs backed by a ViewPager, and the search, history,
 * rate, about and share menu actions. onCreate builds the tabs, then starts background work:
 * fetching a user id if none is stored, loading two interstitial ads when the ADS_VISIBILITY
 * string is YES, scheduling a daily alarm for MyReceiver, and fetching the exit video and the
 * settings, whose results are stored through Util. The back key never leaves directly: it shows
 * the back ad, or once the rating dialog, or otherwise the exit dialog, whose exit button calls
 * finishAffinity.
 */
package com.vv.marathisong;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.vv.marathisong.adapter.ViewPagerAdapter;
import com.vv.marathisong.model.Setting;
import com.vv.marathisong.model.Video;
import com.vv.marathisong.services.ApiClient;
import com.vv.marathisong.services.ApiService;
import com.vv.marathisong.services.MyReceiver;
import com.vv.marathisong.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Read in interstitialAd's onAdClosed to choose the video VideoPlayActivity opens, so it must
     * be set before that ad is shown.
     */
    public static Video currentVideo;
    /**
     * Static, so other classes can reach it as HomeActivity.interstitialAd; it is reloaded after
     * each close so it can be shown again.
     */
    public static InterstitialAd interstitialAd;
    public static boolean isBack = false;
    InterstitialAd backInterstitialAd;
    /**
     * Last submitted search query, also passed to SearchActivity as an intent extra.
     */
    public static String searchKeyword = "";

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    TextView toolbar_title;
    /**
     * Limits the back-key rating prompt to once per instance of this activity.
     */
    boolean ratingDialogShown = false;

    private static final String TAG = "TAGG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflated below
        // use it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            MobileAds.initialize(this, getString(R.string.Admob_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabLayout = findViewById(R.id.tablayout_main);
        viewPager = findViewById(R.id.viewpager_main);
        toolbar_title = findViewById(R.id.toolbar_title);

        toolbar_title.setText(getString(R.string.app_name));

        // Tab 0 starts with its highlighted icon and the other four with grey ones, the same state
        // onTabSelected produces when tab 0 is chosen.
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.home)).setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.trending_grey)).setText("Trending"));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.categories_grey)).setText("Categories"));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.notification_grey)).setText("UserChoice"));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.favorite_grey)).setText("Favourite"));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The pager adapter is given the tab count, 5 here.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(viewPagerAdapter);

        // The two listeners keep pager and tabs in step both ways: a swipe selects the matching
        // tab, and a tab tap moves the pager through onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);

        checkUserId();

        // Ads load only when the ADS_VISIBILITY string equals YES exactly; otherwise both ad
        // fields stay null and onBackPressed skips the back ad.
        if (getString(R.string.ADS_VISIBILITY).equals("YES")) {
            loadAdmobAd();
            loadBackAdmobAd();
        }
        // The alarm and the two fetches below run on every creation of this activity, not only on
        // first launch.
        setupNotification();
        getExitVideo();
        getSettings();
    }

    private void setupNotification() {
        try {
            Intent alarmIntent = new Intent(HomeActivity.this, MyReceiver.class);
            // Request code 0 and an identical intent give the same PendingIntent each time, and
            // setRepeating replaces an existing alarm for it, so repeated onCreate calls keep one
            // daily alarm rather than stacking them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeActivity.this, 0, alarmIntent, 0);

            AlarmManager manager = (AlarmManager) getSystemService(HomeActivity.ALARM_SERVICE);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // Fires daily at 21:00:01 local time. If that time has already passed today, the first
            // trigger is tomorrow's.
            c.set(Calendar.HOUR_OF_DAY, 21);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 1);
            if (c.getTimeInMillis() < System.currentTimeMillis()) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            manager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        // Every tab is reset to its grey icon first; then only the selected tab gets its coloured
        // icon and its toolbar title.
        tabLayout.getTabAt(0).setIcon(R.drawable.home_grey);
        tabLayout.getTabAt(1).setIcon(R.drawable.trending_grey);
        tabLayout.getTabAt(2).setIcon(R.drawable.categories_grey);
        tabLayout.getTabAt(3).setIcon(R.drawable.notification_grey);
        tabLayout.getTabAt(4).setIcon(R.drawable.favorite_grey);

        if (tab.getPosition() == 0) {
            tab.setIcon(R.drawable.home);
            toolbar_title.setText(getString(R.string.app_name));
        }
        if (tab.getPosition() == 1) {
            tab.setIcon(R.drawable.trending);
            toolbar_title.setText(getString(R.string.trending_videos));
        }
        if (tab.getPosition() == 2) {
            tab.setIcon(R.drawable.categories);
            toolbar_title.setText(getString(R.string.categories));
        }

        if (tab.getPosition() == 3) {
            tab.setIcon(R.drawable.notification);
            toolbar_title.setText(getString(R.string.notification));
        }
        if (tab.getPosition() == 4) {
            tab.setIcon(R.drawable.favorite);
            toolbar_title.setText(getString(R.string.favourites));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Returning true consumes the close event, so SearchView skips its own close handling.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });

            EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setHint("Search");
            // Clears the background of the search text plate so the toolbar shows through.
            searchView.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // An empty submit only shows a toast; any other text is stored in
                    // searchKeyword and sent to SearchActivity under the searchtext key that
                    // HistoryActivity also reads.
                    if (query.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.pleasewritesomething, Toast.LENGTH_SHORT).show();
                    } else {
                        searchKeyword = query;
                        Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                        i.putExtra(getString(R.string.searchtext), searchKeyword);
                        startActivity(i);
                    }
                    // Returning false leaves the SearchView's default submit handling in place as
                    // well.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
            });

            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Lets the expanded search field take the toolbar's full width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the event consumed; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.history_menu:
                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(intent);
                return true;
            case R.id.rate_menu:
                rateApp();
                return true;
            case R.id.about_menu:
                intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
                return true;
            case R.id.share_menu:
                shareApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void shareApp() {
        String appName = getResources().getString(R.string.app_name);
        // The message is the app name, the share title, and the store link prefix followed by this
        // package name, separated by blank lines.
        String shareBody = appName + "\n\n" + getString(R.string.share_app_title) + "\n\n" + getResources().getString(R.string.playstore_app_link) + getPackageName();
        Util.shareIntent(this, appName, shareBody);
    }

    private void rateApp() {
        // threshold(4) splits ratings: at or above it onThresholdCleared opens the store page,
        // below it the feedback form is shown and its text goes to updateRatingFeedback. Both
        // paths record the app as rated, which stops onBackPressed from offering this dialog
        // again.
        new RatingDialog.Builder(this)
                .threshold(4)
                .title("How was your experience with us?")
                .titleTextColor(R.color.colorPrimary)
                .positiveButtonText("Not Now")
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.grey_500)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.colorPrimary)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        updateRatingFeedback(feedback);
                        Util.saveIsAppRated(getApplicationContext());
                    }
                }).onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
            @Override
            public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                Log.d(TAG, "onThresholdCleared: " + rating);
                Util.saveIsAppRated(getApplicationContext());
                try {
                    // The market scheme needs an app that handles it; without one
                    // ActivityNotFoundException is thrown and the web page for the same package is
                    // opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                ratingDialog.dismiss();
            }
        }).build().show();
    }

    private void loadAdmobAd() {
        // Each call replaces the static instance with a new one bound to this activity.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.AdmobFullScreenAdID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                try {
                    // An interstitial is shown once, so a fresh ad is requested at once; then the
                    // video in currentVideo opens, making the ad a step before playback.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Intent i = new Intent(getApplicationContext(), VideoPlayActivity.class);
                    i.putExtra(getString(R.string.video), currentVideo);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadBackAdmobAd() {
        // Held per instance, unlike interstitialAd, and read by onBackPressed.
        backInterstitialAd = new InterstitialAd(this);
        backInterstitialAd.setAdUnitId(getResources().getString(R.string.AdmobBackClickAdID));
        AdRequest adRequest = new AdRequest.Builder().build();
        backInterstitialAd.loadAd(adRequest);
        backInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                try {
                    // Closing the back ad leads on to the exit dialog the back key would otherwise
                    // show; this ad is not reloaded here.
                    showExitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Order: the back ad if one is loaded, else the rating dialog once per instance while the
        // app is unrated, else the exit dialog; super.onBackPressed is never called, so back alone
        // never closes this screen.
        if (backInterstitialAd != null && backInterstitialAd.isLoaded()) {
            backInterstitialAd.show();
        } else if (ratingDialogShown == false && Util.getIsAppRated(this) == false) {
            ratingDialogShown = true;
            rateApp();
        } else {
            showExitDialog();
        }
    }

    private void checkUserId() {
        String userid = Util.getUserId(this);
        // A null, empty or "0" id counts as none; the device's ANDROID_ID is sent to obtain one.
        if (userid == null || userid.isEmpty() || userid.equals("0")) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiService api = ApiClient.getClient().create(ApiService.class);
            retrofit2.Call<String> call = api.getUserId(id);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    String userid = response.body();
                    // The body is saved as it arrives; a failed call saves nothing, so the check
                    // runs again on the next onCreate.
                    Util.saveUserId(getApplicationContext(), userid);
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                }
            });
        }
    }

    public void showExitDialog() {
        try {
            AlertDialog.Builder myBuild = new AlertDialog.Builder(HomeActivity.this);
            View view = getLayoutInflater().inflate(R.layout.imagedialouge, null);
            myBuild.setView(view);
            myBuild.setCancelable(false);
            final ImageView dialog_imageview = view.findViewById(R.id.dialog_imageview);
            final Button exit_btn = view.findViewById(R.id.exitBtn);
            final Button stay_btn = view.findViewById(R.id.stayBtn);

            try {
                String videoCode = Util.getVideoYtcode(getApplicationContext());
                // The thumbnail path is image_url, then the stored video code, then image_url2;
                // while loading and on error the loading drawable is shown.
                String path = getString(R.string.image_url) + videoCode + getString(R.string.image_url2);
                Picasso.get()
                        .load(path)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(dialog_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final AlertDialog alert = myBuild.create();
            // This setCancelable(true) on the created dialog comes after the builder's false, so
            // the back key can cancel it.
            alert.setCancelable(true);

            dialog_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alert.dismiss();
                        Video video = Util.getVideo(getApplicationContext());
                        // The saved exit video plays only when it has a non-empty code and a
                        // title; otherwise a toast says it is not loaded.
                        if (video.getVideoCode() != null && !video.getVideoCode().isEmpty() && video.getTitle() != null) {
                            Intent intent = new Intent(getApplicationContext(), VideoPlayActivity.class);
                            intent.putExtra(getResources().getString(R.string.video), video);
                            intent.putExtra("offset", 0);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.video_not_loaded), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            stay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                }
            });

            exit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alert.dismiss();
                        // finishAffinity finishes this activity and every activity below it in the
                        // task with the same affinity.
                        finishAffinity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRatingFeedback(String feedback) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Sends the feedback with the user id and package name; both callbacks are empty, so the
        // result is ignored.
        Call<ResponseBody> call = apiService.updateRatingFeedback(Util.getUserId(getApplicationContext()), getPackageName(), feedback);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }
        });
    }

    private void getExitVideo() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ArrayList<Video>> call = apiService.getExitVideo();
        call.enqueue(new retrofit2.Callback<ArrayList<Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Video>> call, Response<ArrayList<Video>> response) {
                // Only the first video of a non-empty list is kept; a null or empty reply, or a
                // failure, leaves the stored video unchanged.
                if (response.body() != null && !response.body().isEmpty()) {
                    Video video = response.body().get(0);
                    Util.saveVideo(getApplicationContext(), video);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<Video>> call, Throwable t) {
            }
        });
    }

    private void getSettings() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<Setting> call = apiService.getSettings();
        call.enqueue(new retrofit2.Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                if (response.body() != null) {
                    Setting setting = response.body();
                    // Stores only the YouTube API key from the settings; on a null body or a
                    // failure nothing is saved.
                    Util.saveDevK(getApplicationContext(), setting.getYoutube_api_key());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Setting> call, Throwable t) {
            }
        });
    }
}
