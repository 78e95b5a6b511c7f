/*
 * Plain holder that bundles widget references (layouts, image and text views, a seek bar, a
 * progress bar and a view switcher) with one uuid string. It has no methods or constructor logic.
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
 * Package-private, so only classes in this package can create or fill it. Each field is null until
 * assigned.
 */
class ChatViewHolder {
    RelativeLayout headerLayout;
    ImageView avatarView;
    ImageView statusView;
    TextView dateView;
    TextView titleView;
    TextView subtitleView;
    TextView countView;
    /**
     * The only field that is not a view reference.
     */
    String uuid;
    LinearLayout footerLayout;
    ImageView actionIcon;
    LinearLayout bodyLayout;
    ImageView bodyIcon;
    TextView summaryView;
    LinearLayout mediaLayout;
    ImageView thumbView;
    TextView captionView;
    SeekBar seekBar;
    ImageView iconView;
    TextView labelView;
    TextView hintView;
    TextView elapsedView;
    TextView durationView;

    RelativeLayout rightLayout;
    ImageView rightIcon;

    LinearLayout controlsLayout;
    ProgressBar progressBar;
    ViewSwitcher switcher;
}
