package eu.lanvezo.droid.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Field holder with no behaviour of its own. Every view reference stays null until assigned, and
 * uuid is its only non-view field.
 */
class PostViewHolder {

    RelativeLayout headerLayout;
    ImageView avatarView;
    ImageView friendIconView;
    TextView usernameView;
    TextView titleView;
    TextView dateView;
    ImageView postImage;
    TextView captionView;
    TextView messageView;
    String uuid;
    LinearLayout footerLayout;
    TextView countView;
    ImageView actionIcon;
    TextView labelView;
    LinearLayout audioLayout;
    ImageView playPauseButton;
    SeekBar audioSeekBar;
    TextView elapsedTimeView;
    TextView durationView;
    ImageView iconView;

    RelativeLayout expandLayout;
    ProgressBar progressBar;
    ViewSwitcher switcher;
    LinearLayout controlsLayout;
    ImageView reactionIcon;
}
