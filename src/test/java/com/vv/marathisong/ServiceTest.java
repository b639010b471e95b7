package com.vv.marathisong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.squareup.picasso.PicassoProvider;
import com.vv.marathisong.model.Video;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/**
 * Runs the app under Robolectric against the web service stand-in, started once per test class.
 * Each test is a new device, so it gets a new user from the service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    protected static WebServiceStub service;
    protected String device;

    @BeforeClass
    public static void startService() throws Exception {
        service = new WebServiceStub(WebServiceStub.PORT);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void newDevice() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    /**
     * Lets the main looper run the service's answers until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void restartService() throws Exception {
        stopService();
        startService();
    }

    /**
     * The titles of a list's rows, each bound as the list binds it.
     */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    public static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Scrolls to the last row; the list asks for more as the end comes into view.
     */
    public static void scrollToEnd(SuperRecyclerView list) {
        list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * A pull to refresh, as the swipe layout reports it.
     */
    public static void refresh(SuperRecyclerView list) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getSwipeToRefresh(), "mListener")).onRefresh();
    }
}
