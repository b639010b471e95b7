package com.vv.marathisong.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vv.marathisong.fragment.CategoriesFragment;
import com.vv.marathisong.fragment.FavouriteFragment;
import com.vv.marathisong.fragment.HomeFragment;
import com.vv.marathisong.fragment.TrendingFragment;
import com.vv.marathisong.fragment.UserChoiceFragment;

/**
 * The pages of HomeActivity's tabs, in the tabs' order. Only the page shown is resumed, so a page
 * can reload in onResume when it comes into view.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public ViewPagerAdapter(FragmentManager fm, int count) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new TrendingFragment();
            case 2:
                return new CategoriesFragment();
            case 3:
                return new UserChoiceFragment();
            default:
                return new FavouriteFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
