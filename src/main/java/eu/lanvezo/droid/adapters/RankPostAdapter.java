/*
 * Binds ranking posts to list rows and turns taps on those rows into requests, media loading and
 * audio playback. getView fills each row with a relative date, the decoded message (collapsed when
 * tall), a media area and the reaction icons and counts. The media area's state lives in
 * AppState.postMultimediaFiles, keyed by post uuid. Clicks and handler callbacks change that map
 * or playingUuid, then hand an object to onObject. The debouncer returns it through onDebounced,
 * which calls notifyDataSetChanged on the UI thread so getView rebinds the affected row. Playback
 * uses the shared AppState.mediaPlayer, and progressUpdater polls it every 100 ms to move the seek
 * bar of the row bound to it.
 */
package eu.lanvezo.droid.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.AudioCallback;
import eu.lanvezo.droid.Debouncer;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.e.PostImageLoadingListener;
import eu.lanvezo.droid.f.LikeDislikeLoveHandler;
import eu.lanvezo.droid.f.ProfileAudioHandler;
import eu.lanvezo.droid.f.ProfileAvatarHandler;
import eu.lanvezo.droid.fragments.RankingFragment;
import eu.lanvezo.droid.utils.TimeUtil;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.objects.WallPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One adapter instance serves as the click, long-click, seek-bar and media-player listener for
 * every row. Each listener finds the post it acts on from the tag that getView stores on the
 * tapped view.
 */
public class RankPostAdapter extends ArrayAdapter<WallObject> implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, EventListener, AudioCallback {
    /**
     * The same list given to the superclass; findPost scans it in order to map a uuid back to its
     * WallObject.
     */
    private ArrayList<WallObject> posts;
    /**
     * Post dates must match this pattern; otherwise parse throws and getView shows the raw date
     * string instead.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    ProfileAvatarHandler avatarHandler;
    LikeDislikeLoveHandler reactionHandler;
    ProfileAudioHandler audioHandler;
    PostImageLoadingListener imageLoadListener;
    /**
     * The play/pause icon of the row the player is bound to. playAudio sets it, a getView rebind
     * of the playing post reassigns it, and onCompletion, onError and the play/pause branch of
     * onClick update its image.
     */
    ImageView playPauseView;
    /**
     * Uuid of a post whose media just changed, set by onDebounced. getView forces a rebuild of
     * that post's media area once and then resets it to the empty string.
     */
    String playingUuid;
    /**
     * Duration and elapsed-time labels of the row bound to the player; progressUpdater writes to
     * them on each tick.
     */
    TextView durationView, elapsedTimeView;
    /**
     * Set during getView when the post has a multimedia value, so the media area is rebuilt;
     * cleared at the end of every bind.
     */
    boolean mediaPending;

    /**
     * Per post uuid. A missing key means the message was short when measured; false means
     * collapsed to a height of 200; true means expanded by the user.
     */
    Map<String, Boolean> expandedStates;
    private DisplayMetrics displayMetrics;

    /**
     * Every object given to onObject is scheduled here with the value 300; onDebounced handles the
     * objects it delivers.
     */
    Debouncer dispatcher;

    /**
     * Set by a reaction tap and read in onEvent for event 30. reactionChanged says whether the
     * tapped reaction differs from the post's current one, and lastReaction holds the tapped code
     * ("1", "2" or "3").
     */
    boolean reactionChanged;
    String lastReaction;

    /**
     * The list is shared with the superclass, so changes to it show up after notifyDataSetChanged.
     */
    public RankPostAdapter(Context context, final ArrayList<WallObject> posts) {
        super(context, R.layout.rankpost_single, posts);

        this.posts = posts;
        dispatcher = new Debouncer<>(this, 300);
        // Starts empty so the equals checks in getView never see null.
        playingUuid = "";
        expandedStates = new HashMap<String, Boolean>();
        displayMetrics = context.getResources().getDisplayMetrics();
        // The three handlers receive this adapter, so the responses they process can call back
        // into it, for example through onMessageList, onBinary or onEvent.
        avatarHandler = new ProfileAvatarHandler(this);
        reactionHandler = new LikeDislikeLoveHandler(this);
        audioHandler = new ProfileAudioHandler(this);
        imageLoadListener = new PostImageLoadingListener();
    }

    /**
     * Rows are recycled, so every field that depends on the post is set again on each call. The
     * listeners are attached only once, when the row is inflated.
     */
    @Override
    public View getView(final int position, View recycledView, ViewGroup parent) {
        WallObject wo = getItem(position);
        WallPost post = wo.getPost();

        final String uuid_wall = post.getUuid_wall();

        final ThreadViewHolder holder;

        // A new row is inflated and its holder built only when there is no view to recycle. Its
        // listeners read the post uuid from tags that are refreshed below on every bind.
        if (recycledView == null) {
            recycledView = LayoutInflater.from(getContext()).inflate(
                    R.layout.rankpost_single, parent, false);

            holder = new ThreadViewHolder();

            holder.titleView = (TextView) recycledView.findViewById(R.id.rankDate);
            holder.dateView = (TextView) recycledView.findViewById(R.id.rankMessage);
            holder.countView = (TextView) recycledView.findViewById(R.id.rankPostExpandCollapseTextView);
            holder.countView.setOnClickListener(this);

            holder.switcher = (ViewSwitcher) recycledView.findViewById(R.id.rankPostViewSwitcher);
            holder.switcher.setOnClickListener(this);

            holder.rightLayout = (RelativeLayout) recycledView.findViewById(R.id.rankPostAudioPlayer);

            holder.rightIcon = (ImageView) recycledView.findViewById(R.id.rankPostPlayPause);
            holder.rightIcon.setOnClickListener(RankPostAdapter.this);

            holder.seekBar = (SeekBar) recycledView.findViewById(R.id.rankPostAudioProgressBar);
            holder.seekBar.setOnSeekBarChangeListener(RankPostAdapter.this);

            holder.elapsedView = (TextView) recycledView.findViewById(R.id.rankPostAudioElapsedTime);
            holder.durationView = (TextView) recycledView.findViewById(R.id.rankPostAudioDuration);

            holder.headerLayout = (RelativeLayout) recycledView.findViewById(R.id.rankPostImageRelativeLayout);
            holder.avatarView = (ImageView) recycledView.findViewById(R.id.rankPostImage);

            holder.progressBar = (ProgressBar) recycledView.findViewById(R.id.postImageProgressBar);
            holder.captionView = (TextView) recycledView.findViewById(R.id.loveCountTextView);
            holder.labelView = (TextView) recycledView.findViewById(R.id.likeCountTextView);
            holder.summaryView = (TextView) recycledView.findViewById(R.id.dislikeCountTextView);
            holder.footerLayout = (LinearLayout) recycledView.findViewById(R.id.love);
            holder.controlsLayout = (LinearLayout) recycledView.findViewById(R.id.like);
            holder.bodyLayout = (LinearLayout) recycledView.findViewById(R.id.dislike);
            holder.iconView = (ImageView) recycledView.findViewById(R.id.loveIcon);
            holder.actionIcon = (ImageView) recycledView.findViewById(R.id.likeIcon);
            holder.bodyIcon = (ImageView) recycledView.findViewById(R.id.dislikeIcon);
            holder.footerLayout.setOnClickListener(RankPostAdapter.this);
            holder.footerLayout.setOnLongClickListener(RankPostAdapter.this);
            holder.controlsLayout.setOnClickListener(RankPostAdapter.this);
            holder.controlsLayout.setOnLongClickListener(RankPostAdapter.this);
            holder.bodyLayout.setOnClickListener(RankPostAdapter.this);
            holder.bodyLayout.setOnLongClickListener(RankPostAdapter.this);
            holder.mediaLayout = (LinearLayout) recycledView.findViewById(R.id.showComments);

            holder.hintView = (TextView) recycledView.findViewById(R.id.commentsCountTextView);

            holder.mediaLayout.setOnClickListener(RankPostAdapter.this);

            // Sentinel uuid: the first bind of a new row differs from it, so the media area is
            // built, unless a post's uuid equals it.
            holder.uuid = "NESSUNO";

            recycledView.setTag(holder);
        } else {
            holder = (ThreadViewHolder) recycledView.getTag();
        }

        // Tags are rewritten on each bind because a recycled row may have shown another post. The
        // reaction layouts carry "uuid;reaction", e.g. "abc;1", which onClick and onLongClick
        // split at ';' into "abc" and "1".
        holder.countView.setTag(uuid_wall);
        holder.footerLayout.setTag(uuid_wall + ";" + post.getMLDL());
        holder.controlsLayout.setTag(uuid_wall + ";" + post.getMLDL());
        holder.bodyLayout.setTag(uuid_wall + ";" + post.getMLDL());
        holder.mediaLayout.setTag(uuid_wall);
        holder.switcher.setTag(uuid_wall);
        holder.rightIcon.setTag(uuid_wall);
        holder.seekBar.setTag(uuid_wall);

        // The post time is shifted one second earlier before being shown relative to now, e.g.
        // 10:00:00 is measured as 09:59:59. The minimum resolution passed is 0.
        try {
            final Date date = dateFormat.parse(post.getDate());
            final CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                    date.getTime() - DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), 0);
            holder.titleView.setText(timeAgo);

        } catch (ParseException e) {
            Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nel parsing di una data con SimpleDateFormat", e);
            holder.titleView.setText(post.getDate());
        }

        // An empty message hides both the text and the expand/collapse toggle.
        if (post.getMessage().isEmpty()) {
            holder.dateView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            try {
                // The message is stored URL-encoded, so "ciao+a%20tutti" is shown as "ciao a
                // tutti".
                holder.dateView.setText(URLDecoder.decode(post.getMessage(), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                Log.e("LANVEZO_RANKPOSTS_ADPT", "Encoding non supportato.", e1);
            }
            // Clears any 200 height left over from a collapsed post previously shown in this
            // recycled row.
            holder.dateView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // First bind of this post: measure the text and decide whether it needs a collapsed
            // state.
            if (!expandedStates.containsKey(uuid_wall)) {
                // The measured pixel height divided by density gives dp, and 0.5 is added. For
                // example 450 px at density 2.0 gives 225.5, which is over 200, so the view is
                // clamped and "expand" is shown.
                final double dpPerPixel = AppState.measureTextHeight(getContext(), holder.dateView.getText(),
                        (int) holder.dateView.getTextSize(),
                        displayMetrics.widthPixels,
                        holder.dateView.getTypeface(), 0
                ) / displayMetrics.density;
                final double textHeight = dpPerPixel + 0.5;
                if (textHeight > 200.0) {
                    holder.dateView.getLayoutParams().height = 200;
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(R.string.expand_post);
                    expandedStates.put(uuid_wall, false);
                } else
                    holder.countView.setVisibility(View.GONE);
            } else {
                // The text is measured again on later binds because the message may have changed.
                // If it now fits, the entry is dropped and the toggle is hidden.
                final double dpPerPixel = AppState.measureTextHeight(getContext(), holder.dateView.getText(),
                        (int) holder.dateView.getTextSize(),
                        displayMetrics.widthPixels,
                        holder.dateView.getTypeface(), 0
                ) / displayMetrics.density;
                final double textHeight = dpPerPixel + 0.5;
                if (textHeight <= 200.0) {
                    holder.countView.setVisibility(View.GONE);
                    expandedStates.remove(uuid_wall);
                } else {
                    holder.countView.setVisibility(View.VISIBLE);
                    // Collapsed posts get the 200 height back, because the layout params were
                    // reset to wrap content above.
                    if (!expandedStates.get(uuid_wall)) {
                        holder.dateView.getLayoutParams().height = 200;
                        holder.countView.setText(R.string.expand_post);
                    } else if (expandedStates.get(uuid_wall))
                        holder.countView.setText(R.string.collapse_post);
                }
            }
        }

        // The row is being rebound to the same post and a media entry exists. If the post still
        // has media, a rebuild is requested; otherwise the stale entry is removed and the media
        // area is hidden.
        if (holder.uuid.equals(uuid_wall) && AppState.postMultimediaFiles.containsKey(uuid_wall))
            if (post.getMultimedia() != null && !post.getMultimedia().isEmpty())
                mediaPending = true;
            else {
                AppState.postMultimediaFiles.remove(uuid_wall);
                holder.switcher.setVisibility(View.GONE);
                holder.avatarView.setImageDrawable(null);
            }
        else {
            // Different post in this row, or no cached entry yet: a rebuild is requested whenever
            // the post has media.
            if (post.getMultimedia() != null && !post.getMultimedia().isEmpty())
                mediaPending = true;
        }

        // The media area is rebuilt when the row now shows another post, when onDebounced named
        // this post, or when a rebuild was requested above.
        if (!holder.uuid.equals(uuid_wall) || playingUuid.equals(uuid_wall) || mediaPending) {
            holder.switcher.setVisibility(View.VISIBLE);

            // Starts from the image page of the switcher; the audio "done" branch moves to the
            // player page.
            if (holder.switcher.getCurrentView().getId() == R.id.rankPostAudioPlayer)
                holder.switcher.showPrevious();

            if (post.getMultimedia_type() != null && !post.getMultimedia_type().equals("")) {
                if (post.getMultimedia_type().equals("1")) {
                    if (AppState.postMultimediaFiles.containsKey(uuid_wall) && AppState.postMultimediaFiles.get(uuid_wall)[0].equals("1") && AppState.postMultimediaFiles.get(uuid_wall)[1].equals("error")) {
                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        holder.avatarView.setImageResource(R.drawable.image_not_found_icon);
                    } else if (AppState.postMultimediaFiles.containsKey(uuid_wall) && AppState.postMultimediaFiles.get(uuid_wall)[0].equals("1")) {
                        holder.progressBar.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(post.getMultimedia(), holder.avatarView,
                                AppState.exactImageOptions, imageLoadListener);
                    } else {
                        AppState.postMultimediaFiles.put(uuid_wall, new String[]{"1", "todo"});

                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        ImageLoader.getInstance().displayImage(post.getMultimedia(), holder.avatarView,
                                AppState.exactImageOptions, imageLoadListener);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (post.getMultimedia_type().equals("2")) {
                } else if (post.getMultimedia_type().equals("3")) {
                    // May be null when the post has no entry yet.
                    final String[] multimedia = AppState.postMultimediaFiles.get(uuid_wall);

                    // Stops any image load still aimed at this recycled ImageView, so a previous
                    // post's picture cannot land in this audio row.
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);

                    if (multimedia == null || !multimedia[0].equals("3")) {
                        if (holder.switcher.getCurrentView().getId() == R.id.rankPostAudioPlayer)
                            holder.switcher.showPrevious();

                        AppState.postMultimediaFiles.put(uuid_wall, new String[]{"3", "todo",
                                post.getMultimedia().replace("multimediaFile", "multimediaFilePic")});

                        holder.progressBar.setVisibility(View.GONE);
                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        holder.avatarView.setImageResource(R.drawable.play_audio_icon);
                    } else if (multimedia[1].equals("error")) {
                        if (holder.switcher.getCurrentView().getId() == R.id.rankPostAudioPlayer)
                            holder.switcher.showPrevious();

                        holder.progressBar.setVisibility(View.GONE);
                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        holder.avatarView.setImageResource(R.drawable.image_not_found_icon);
                    } else if (multimedia[1].equals("todo")) {
                        if (holder.switcher.getCurrentView().getId() == R.id.rankPostAudioPlayer)
                            holder.switcher.showPrevious();

                        holder.progressBar.setVisibility(View.GONE);
                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        holder.avatarView.setImageResource(R.drawable.play_audio_icon);
                    } else if (multimedia[1].equals("loading")) {
                        if (holder.switcher.getCurrentView().getId() == R.id.rankPostAudioPlayer)
                            holder.switcher.showPrevious();

                        holder.avatarView.setAdjustViewBounds(false);
                        holder.avatarView.setScaleType(ImageView.ScaleType.CENTER);
                        holder.avatarView.setImageDrawable(null);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else if (multimedia[1].equals("done")) {
                        if (holder.switcher.getCurrentView().getId() == R.id.rankPostImageRelativeLayout)
                            holder.switcher.showNext();

                        // Lets the player layout size itself to its content.
                        final ViewGroup.LayoutParams params = holder.rightLayout.getLayoutParams();

                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                        holder.avatarView.setImageDrawable(null);
                        holder.progressBar.setVisibility(View.GONE);
                        // When this post owns the shared player, its widgets become the targets of
                        // progressUpdater. Updates start in both branches; the updater stops
                        // itself if the player is not playing.
                        if (AppState.currentAudioPlaying.equals(uuid_wall)) {
                            // The active player is now shown in this row
                            progressBar = holder.seekBar;
                            elapsedTimeView = holder.elapsedView;
                            durationView = holder.durationView;
                            playPauseView = holder.rightIcon;
                            if (AppState.mediaPlayer.isPlaying()) {
                                holder.rightIcon.setImageResource(R.drawable.ic_action_pause);
                                startProgressUpdates();
                            } else {
                                holder.rightIcon.setImageResource(R.drawable.ic_action_play);
                                startProgressUpdates();
                            }
                        } else
                            holder.rightIcon.setImageResource(R.drawable.ic_action_play);
                    }
                }
            } else {
                // A post without a media type hides the whole media area.
                holder.switcher.setVisibility(View.GONE);
                holder.avatarView.setImageDrawable(null);
            }

            // The forced rebuild named by onDebounced is done once and then cleared.
            playingUuid = "";
        }
        // Cleared so the next bind starts without a pending rebuild.
        mediaPending = false;

        // Reaction codes: "0" none, "1" like, "2" dislike, "3" love. Only the selected one gets
        // its highlighted icon.
        if (!post.getMLDL().equals("0")) {
            if (post.getMLDL().equals("1")) {
                holder.actionIcon.setImageResource(R.drawable.like_icon_selected);
                holder.bodyIcon.setImageResource(R.drawable.dislike_icon);
                holder.iconView.setImageResource(R.drawable.love_empty_icon);
            } else if (post.getMLDL().equals("2")) {
                holder.actionIcon.setImageResource(R.drawable.like_icon);
                holder.bodyIcon.setImageResource(R.drawable.dislike_icon_selected);
                holder.iconView.setImageResource(R.drawable.love_empty_icon);
            } else if (post.getMLDL().equals("3")) {
                holder.actionIcon.setImageResource(R.drawable.like_icon);
                holder.bodyIcon.setImageResource(R.drawable.dislike_icon);
                holder.iconView.setImageResource(R.drawable.love_empty_icon_selected);
            }
        } else {
            holder.actionIcon.setImageResource(R.drawable.like_icon);
            holder.bodyIcon.setImageResource(R.drawable.dislike_icon);
            holder.iconView.setImageResource(R.drawable.love_empty_icon);
        }

        // Counts arrive as strings and are shown as they are.
        holder.captionView.setText(post.getLove());
        holder.labelView.setText(post.getLike());
        holder.summaryView.setText(post.getDislike());
        holder.hintView.setText(post.getNComment());

        holder.mediaLayout.setOnClickListener(RankPostAdapter.this);

        // Remembered so the next bind of this row can tell whether the post changed.
        holder.uuid = uuid_wall;

        return recycledView;
    }

    /**
     * Queues a full refresh through the debouncer instead of calling notifyDataSetChanged
     * directly.
     */
    public void refreshOnline(){
        onObject("online");
    }

    /**
     * Each case gets the post uuid from the tag that getView set on the tapped view.
     */
    @Override
    public void onClick(View v) {
        final String uuid;

        switch (v.getId()) {
            default:
                break;

            case R.id.rankPostViewSwitcher:
                uuid = (String) v.getTag();
                final ViewSwitcher rankPostSwitcher = (ViewSwitcher) v;
                final WallPost post = ((WallObject) findPost(uuid)).getPost();

                if (post.getMultimedia_type().equals("1") && post.getMultimedia() != null && !post.getMultimedia().isEmpty()) {
                    if (AppState.postMultimediaFiles.containsKey(uuid))
                        if (!AppState.postMultimediaFiles.get(uuid)[1].equals("error"))
                            MainActivity.openFullscreenImage((MainActivity) getContext(), post.getMultimedia());
                        else {
                            AppState.postMultimediaFiles.put(uuid, new String[]{"1", "todo"});
                            onObject(new String[]{"image", uuid});
                        }
                } else if (post.getMultimedia_type().equals("3"))
                    if (rankPostSwitcher.getCurrentView().getId() == R.id.rankPostImageRelativeLayout) {
                        AppState.postMultimediaFiles.put(uuid, new String[]{"3", "loading",
                                post.getMultimedia().replace("multimediaFile", "multimediaFilePic")});

                        AppState.sendGet(post.getMultimedia().replace("multimediaFile", "multimediaFilePic"),
                                null, audioHandler);

                        ((ImageView) v.findViewById(R.id.rankPostImage)).setImageDrawable(null);
                        v.findViewById(R.id.postImageProgressBar).setVisibility(View.VISIBLE);

                        AppState.currentAudioPlaying = uuid;
                        playPauseView = (ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.rankPostPlayPause);
                    }
                break;

            case R.id.showComments:
                // Combines the post uuid with AppState.currentUuid, e.g. "abc;u1", as the element
                // id for openPost.
                final String elementID = (String) v.getTag() + ";" + AppState.currentUuid;

                ((MainActivity) getContext()).openPost(elementID, (WallObject) findPost((String) v.getTag()));
                break;

            case R.id.love:
                // The tag is "uuid;currentReaction"; only the uuid goes into the request.
                uuid = ((String) v.getTag()).split(";")[0];

                final RequestParams lvparams = new RequestParams();
                lvparams.add("uuid_item", uuid);
                lvparams.add("uuid_user_item", AppState.currentUuid);
                lvparams.add("uuid", AppState.userUuid);
                lvparams.add("name", AppState.getCredentials()[0]);
                lvparams.add("like", "0");
                lvparams.add("dislike", "0");
                lvparams.add("love", "1");
                lvparams.add("type", "POST");

                // Sends love=1 with like and dislike at 0; reactionHandler processes the response.
                AppState.sendPost("http://203.0.113.10:80/ServerApp/v1/modifyLDL", lvparams, reactionHandler);

                lastReaction = "3";
                // True unless the post already had love. For example tag "abc;3" gives false and
                // "abc;1" gives true.
                reactionChanged = ((String) v.getTag()).split(";")[1].equals("0") || !((String) v.getTag()).split(";")[1].equals("3") ? true : false;
                break;

            case R.id.like:
                uuid = ((String) v.getTag()).split(";")[0];

                final RequestParams likeParams = new RequestParams();
                likeParams.add("uuid_item", uuid);
                likeParams.add("uuid_user_item", AppState.currentUuid);
                likeParams.add("uuid", AppState.userUuid);
                likeParams.add("name", AppState.getCredentials()[0]);
                likeParams.add("like", "1");
                likeParams.add("dislike", "0");
                likeParams.add("love", "0");
                likeParams.add("type", "POST");

                AppState.sendPost("http://203.0.113.10:80/ServerApp/v1/modifyLDL", likeParams, reactionHandler);

                lastReaction = "1";
                // True unless the post already had a like. For example "abc;1" gives false and
                // "abc;0" gives true.
                reactionChanged = ((String) v.getTag()).split(";")[1].equals("0") || !((String) v.getTag()).split(";")[1].equals("1") ? true : false;
                break;

            case R.id.dislike:
                uuid = ((String) v.getTag()).split(";")[0];

                final RequestParams dislikeParams = new RequestParams();
                dislikeParams.add("uuid_item", uuid);
                dislikeParams.add("uuid_user_item", AppState.currentUuid);
                dislikeParams.add("uuid", AppState.userUuid);
                dislikeParams.add("name", AppState.getCredentials()[0]);
                dislikeParams.add("like", "0");
                dislikeParams.add("dislike", "1");
                dislikeParams.add("love", "0");
                dislikeParams.add("type", "POST");

                AppState.sendPost("http://203.0.113.10:80/ServerApp/v1/modifyLDL", dislikeParams, reactionHandler);

                lastReaction = "2";
                // True unless the post already had a dislike. For example "abc;2" gives false and
                // "abc;3" gives true.
                reactionChanged = ((String) v.getTag()).split(";")[1].equals("0") || !((String) v.getTag()).split(";")[1].equals("2") ? true : false;
                break;

            case R.id.rankPostExpandCollapseTextView:
                // The message view is reached through the toggle's parent layout.
                final TextView rankPostTextView = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.rankMessage);

                uuid = (String) v.getTag();

                // The toggle is visible only when an entry exists, so get returns a value here.
                // true collapses the text to 200 and false expands it.
                if (expandedStates.get(uuid)) {
                    expandedStates.put(uuid, false);
                    rankPostTextView.getLayoutParams().height = 200;
                    ((TextView) v).setText(R.string.expand_post);
                } else {
                    expandedStates.put(uuid, true);
                    rankPostTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((TextView) v).setText(R.string.collapse_post);
                }
                break;

            case R.id.rankPostPlayPause:
                final String rankPostAudioUuid = (String) v.getTag();
                // Tapping the post that owns the player toggles pause and resume without reloading
                // the file. Pausing also stops the progress updates.
                if (playPauseView != null && AppState.currentAudioPlaying.equals(rankPostAudioUuid)) {
                    if (AppState.mediaPlayer.isPlaying()) {
                        AppState.mediaPlayer.pause();
                        handler.removeCallbacks(progressUpdater);

                        if (playPauseView != null)
                            playPauseView.setImageResource(R.drawable.ic_action_play);
                    } else {
                        AppState.mediaPlayer.start();
                        startProgressUpdates();

                        if (playPauseView != null)
                            playPauseView.setImageResource(R.drawable.ic_action_pause);
                    }
                    return;
                }

                final String audioUuid = (String) v.getTag();
                // Otherwise the file named at index 2 of the entry is played from LanveZo/Audio.
                // That folder is on external storage when it is mounted, else in the app's
                // external files dir. For example "a.mp3" resolves to ".../LanveZo/Audio/a.mp3".
                playAudio(v, audioUuid,
                        ((AppState.isExternalStorageMounted() ?
                                new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio") :
                                new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio")) +
                                "/" + AppState.postMultimediaFiles.get(audioUuid)[2]));
                break;
        }
    }

    /**
     * The reaction layouts carry "uuid;reaction" tags, and the uuid part selects the post.
     */
    @Override
    public boolean onLongClick(View v) {
        final String uuid = ((String) v.getTag()).split(";")[0];

        switch (v.getId()) {
            default:
                break;

            case R.id.love:
                // The list opens only when the count is not zero; a count that is not numeric
                // makes parseInt throw. Each reaction passes its own fixed code to
                // showReactionsList.
                if (Integer.parseInt(((WallObject) findPost(uuid)).getPost().getLove()) != 0)
                    ((RankingFragment) MainActivity.findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(31244, uuid);
                break;

            case R.id.like:
                if (Integer.parseInt(((WallObject) findPost(uuid)).getPost().getLike()) != 0)
                    ((RankingFragment) MainActivity.findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(98952, uuid);
                break;

            case R.id.dislike:
                if (Integer.parseInt(((WallObject) findPost(uuid)).getPost().getDislike()) != 0)
                    ((RankingFragment) MainActivity.findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(45644, uuid);
                break;
        }

        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }

    /**
     * Runs notifyDataSetChanged on the UI thread, whatever thread delivers the object. An "audio"
     * or "image" command first sets playingUuid, so getView rebuilds that post's media area.
     */
    @Override
    public void onDebounced(final Object object) {
        if (object.equals("online"))
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        else if (object.equals("other"))
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        else if (object instanceof String[]) {
            final String[] command = (String[]) object;

            if (command[0].equals("audio") || command[0].equals("image")) {
                playingUuid = command[1];
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Plain messages are ignored by this adapter.
     */
    @Override
    public void onMessage(String service, String payload) {}

    /**
     * The uri is used as the post uuid key, and values replaces its entry, e.g. {"3", "done",
     * "a.mp3"}. A refresh is queued so the row redraws.
     */
    @Override
    public void onMessageList(String uri, String[] values) {
        AppState.postMultimediaFiles.put(uri, values);

        onObject(new String[]{"audio", uri});

        // Starts playback once the audio of the selected post is available
        if (values[0].equals("3") && !values[1].equals("error"))
            if (uri.equals(AppState.currentAudioPlaying))
                playAudio(playPauseView, uri, (AppState.isExternalStorageMounted() ? new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio") : new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio")) + "/" + values[2]);
    }

    /**
     * Stores a downloaded audio file under LanveZo/Audio and returns whether the write succeeded.
     */
    @Override
    public boolean onBinary(byte[] buffer, String name) {
        boolean status;
        FileOutputStream outstream = null;

        try {
            File pathFile;

            if (AppState.isExternalStorageMounted())
                pathFile = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio");
            else
                pathFile = new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio");

            // The folder is created on demand before writing.
            if (!pathFile.exists())
                pathFile.mkdirs();

            final File file = new File(pathFile, name);
            // A name that resolves outside the folder, such as "../x", returns false without
            // writing.
            if (!file.getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator))
                return false;

            final FileOutputStream outfile = new FileOutputStream(file);
            outstream = outfile;
            outfile.write(buffer);
            outfile.close();

            // Makes the file readable by everyone, not only by its owner.
            file.setReadable(true, false);

            status = true;
        } catch (IOException e) {
            Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nel salvataggio di un file audio nella cache", e);

            status = false;
        } finally {
            if (outstream != null)
                try {
                    outstream.close();
                } catch (IOException e) {
                    Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nella chiusura dell'outputstream", e);
                }
        }

        return status;
    }

    /**
     * Queues the object so bursts of updates end in one onDebounced call.
     */
    @Override
    public void onObject(final Object object) {
        dispatcher.schedule(object);
    }

    /**
     * For event 30, data[3] is replaced by the tapped reaction, or by "0" when it matched the
     * current one, so data needs at least four elements. Every event is then forwarded to the
     * RankingFragment found at tab index 2.
     */
    @Override
    public void onEvent(final String uuid, final int event, final String[] data) {
        if (event == 30)
            if (reactionChanged)
                data[3] = lastReaction;
            else
                data[3] = "0";

        ((RankingFragment) MainActivity.findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).onPostEvent(uuid, event, data);
    }

    /**
     * Returns the first post with that uuid, or null when none matches.
     */
    public Object findPost(String uuid) {
        WallObject correctPost = null;
        for (WallObject object : posts) {
            final WallPost post = object.getPost();
            if (post.getUuid_wall().equals(uuid)) {
                correctPost = object;
                break;
            }
        }
        return correctPost;
    }

    /**
     * Created with the looper of the thread that builds the adapter, and progressUpdater runs on
     * that same thread.
     */
    Handler handler = new Handler();

    /**
     * While the player is playing and the bound seek bar's tag matches the current audio,
     * refreshes both labels and the bar and posts itself again after 100 ms. When the player is
     * not playing it removes itself; when the tag does not match it stops rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!AppState.mediaPlayer.isPlaying())
                stopProgressUpdates();
            else if (progressBar != null && progressBar.getTag().equals(AppState.currentAudioPlaying)) {
                final long totalDuration = AppState.mediaPlayer.getDuration();
                final long currentDuration = AppState.mediaPlayer.getCurrentPosition();

                // Updating progress bar
                final int progress = TimeUtil.percentOf(currentDuration, totalDuration);

                durationView.setText("" + TimeUtil.formatDuration(totalDuration));
                elapsedTimeView.setText("" + TimeUtil.formatDuration(currentDuration));

                progressBar.setProgress(progress);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Seek bar of the row bound to the player. Its tag is compared with
     * AppState.currentAudioPlaying in progressUpdater and onStopTrackingTouch.
     */
    SeekBar progressBar;

    /**
     * Resets the previously bound row, then binds the seek bar and labels found in the parent of
     * view, which must be a RelativeLayout holding them. It then loads path into the shared
     * player.
     */
    public void playAudio(View view, String audioUuid, String path) {
        try {
            // Stops ticks for the old row before the bound widgets change.
            handler.removeCallbacks(progressUpdater);

            if (progressBar != null) {
                progressBar.setProgress(0);
                elapsedTimeView.setText("00:00");
                durationView.setText("00:00");

                if (playPauseView != null)
                    playPauseView.setImageResource(R.drawable.ic_action_play);
            }

            // Records the new owner of the player, which onClick and getView compare against.
            AppState.currentAudioPlaying = audioUuid;
            progressBar = (SeekBar) ((RelativeLayout) view.getParent()).findViewById(R.id.rankPostAudioProgressBar);
            elapsedTimeView = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.rankPostAudioElapsedTime);
            durationView = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.rankPostAudioDuration);

            playPauseView = (ImageView) view;

            // The player must go back to its idle state before setDataSource can be called again.
            AppState.mediaPlayer.reset();
            AppState.mediaPlayer.setDataSource(path);
            // Preparation is asynchronous, so this returns before the file is ready.
            AppState.mediaPlayer.prepareAsync();
            AppState.mediaPlayer.setOnCompletionListener(this);
            AppState.mediaPlayer.setOnErrorListener(this);

            // The pause icon and a zero bar are shown right away, while the file is still being
            // prepared.
            playPauseView.setImageResource(R.drawable.ic_action_pause);
            progressBar.setProgress(0);
            progressBar.setMax(100);

            startProgressUpdates();
        } catch (IllegalArgumentException e) {
            Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nel metodo \"playAudio\"", e);
        } catch (IllegalStateException e) {
            Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nel metodo \"playAudio\"", e);
        } catch (IOException e) {
            Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore nel metodo \"playAudio\"", e);
        }
    }

    /**
     * Posts the first tick after 100 ms; progressUpdater then reschedules itself.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Puts the bound row back to a zero bar and the play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (progressBar != null) {
            stopProgressUpdates();

            progressBar.setProgress(0);
            elapsedTimeView.setText("0:00");

            if (playPauseView != null)
                playPauseView.setImageResource(R.drawable.ic_action_play);
        }
    }

    /**
     * Progress is applied only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    /**
     * Stops the pager and the swipe-refresh of the RankingFragment from taking the drag, and
     * pauses the ticks so they do not move the thumb during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((ViewParent) ((MainActivity) getContext()).findViewById(R.id.pager)).
                requestDisallowInterceptTouchEvent(true);
        ((RankingFragment) MainActivity.
                        findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).swipeRefresh.
                setEnabled(false);
        stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A bar of another post than the loaded audio moves nothing
        if (!seekBar.getTag().equals(AppState.currentAudioPlaying)) {
            seekBar.setProgress(0);
            startProgressUpdates();
        } else if (AppState.mediaPlayer.isPlaying()) {
            // Maps the released position onto the track length through TimeUtil.scaleByPercent,
            // then seeks and resumes ticks.
            stopProgressUpdates();
            final int totalDuration = AppState.mediaPlayer.getDuration();
            final int currentDuration = TimeUtil.scaleByPercent(seekBar.getProgress(), totalDuration);

            AppState.mediaPlayer.seekTo(currentDuration);
            startProgressUpdates();
        } else if (progressBar != null) {
            final int totalDuration = AppState.mediaPlayer.getDuration();
            final int currentDuration = TimeUtil.scaleByPercent(seekBar.getProgress(), totalDuration);

            AppState.mediaPlayer.seekTo(currentDuration);
            startProgressUpdates();
        } else
            seekBar.setProgress(0);

        ((RankingFragment) MainActivity.findTabFragment(2, ((MainActivity) getContext()).getSupportFragmentManager())).swipeRefresh.setEnabled(true);
    }

    /**
     * Resets the icon, clears the current audio so the next tap loads the file again, and resets
     * the player. Returning false makes the player call onCompletion as well.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stopProgressUpdates();
        if (playPauseView != null)
            playPauseView.setImageResource(R.drawable.ic_action_play);

        AppState.currentAudioPlaying = "";

        AppState.mediaPlayer.reset();

        Log.e("LANVEZO_RANKPOSTS_ADPT", "Errore del mediaplayer: what: " + what + "; extra: " + extra);

        return false;
    }
}
