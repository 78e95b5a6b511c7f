/*
 * Plain holder that bundles widget references (layouts, image and text views, a seek bar, a
 * progress bar and a view switcher) with one uuid string. It has no methods, so every field stays
 * null until assigned.
 */
package eu.lanvezo.droid.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Package-private, so only classes in this package can create or fill it.
 */
class ThreadViewHolder {

    RelativeLayout headerLayout;
    ImageView avatarView;
    TextView dateView;
    TextView captionView;
    /**
     * The only field that is not a view reference.
     */
    String uuid;
    TextView titleView;
    TextView countView;

    LinearLayout footerLayout;
    TextView labelView;
    TextView hintView;
    ImageView iconView;

    ImageView actionIcon;

    LinearLayout bodyLayout;
    ImageView bodyIcon;
    TextView summaryView;

    LinearLayout mediaLayout;
    SeekBar seekBar;
    TextView elapsedView;
    TextView durationView;

    LinearLayout controlsLayout;
    ProgressBar progressBar;
    ViewSwitcher switcher;

    RelativeLayout rightLayout;
    ImageView rightIcon;
}
