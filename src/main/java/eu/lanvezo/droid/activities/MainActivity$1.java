package eu.lanvezo.droid.activities;

import android.support.v4.view.bv;
import android.view.View;
import android.view.ViewGroup;

class MainActivity$1 implements bv {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        activity.g().a(position);
        // badgeVisible verrà assegnata a true dalla setNotificationBadge()
        if(position == 1 && MainActivity.badgeVisible) {
            ((ViewGroup) activity.g().c(1).d()).getChildAt(1).setVisibility(View.GONE);
            MainActivity.badgeVisible = false;
        }
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void b(int state) { }
}
