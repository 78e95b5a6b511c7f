package eu.lanvezo.droid.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class MainActivity$1 implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.getSupportActionBar().setSelectedNavigationItem(position);
        // badgeVisible verrà assegnata a true dalla setNotificationBadge()
        if(position == 1 && MainActivity.badgeVisible) {
            ((ViewGroup) activity.getSupportActionBar().getTabAt(1).getCustomView()).getChildAt(1).setVisibility(View.GONE);
            MainActivity.badgeVisible = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
