/*
 * Plain holder that bundles widget references (layouts, image and text views, a seek bar, a
 * progress bar and a view switcher) with one uuid string. It has no methods, so each field stays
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
 * Package-private, so only classes in this package can reach it.
 */
class PostViewHolder {

    RelativeLayout imageLayout;
    ImageView avatarView;
    ImageView friendIconView;
    TextView usernameView;
    TextView dislikeCountView;
    TextView dateView;
    ImageView imageView;
    TextView loveCountView;
    TextView messageView;
    /**
     * The only field that is not a view reference.
     */
    String uuid;
    LinearLayout loveLayout;
    TextView expandCollapseView;
    ImageView likeIcon;
    TextView likeCountView;
    LinearLayout dislikeLayout;
    ImageView playPauseButton;
    SeekBar audioSeekBar;
    TextView elapsedTimeView;
    TextView durationView;
    ImageView loveIcon;

    RelativeLayout audioPlayer;
    ProgressBar imageProgressBar;
    ViewSwitcher viewSwitcher;
    LinearLayout likeLayout;
    ImageView dislikeIcon;
}
