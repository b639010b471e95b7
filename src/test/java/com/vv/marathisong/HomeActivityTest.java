package com.vv.marathisong;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends ServiceTest {

    @Test
    public void startShowsTitleAndTabs() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tablayout_main);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Favourite", tabs.getTabAt(4).getText().toString());
    }
}
