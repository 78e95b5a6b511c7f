package eu.lanvezo.droid.adapters;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.e.PostImageLoadingListener;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.utils.TimeUtil;
import eu.lanvezo.droid.objects.WallObject;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.springframework.util.support.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The same object listens for clicks and long clicks on every control in the header, and the view
 * id picks the action.
 */
public class PostHeaderView implements View.OnClickListener, View.OnLongClickListener {

	Context context;

	/**
	 * The header is looked up inside the ListView, so its layout must already be attached to the
	 * list when the constructor runs.
	 */
	View headerView;
	
	LinearLayout loveLayout, likeLayout, dislikeLayout;

	TextView usernameView, dateView, elapsedTimeView, durationView,
			expandCollapseView;

	ImageView friendIconView, postImage, playPauseButton, avatarView;
	
	EmojiconTextView messageView;

	ViewSwitcher imageSwitcher;

	RelativeLayout audioPlayer;

	ProgressBar imageProgressBar;

	SeekBar audioSeekBar;

	/**
	 * Post data read by bind(). reactionHandler writes new counts and the user's reaction into its
	 * post.
	 */
	WallObject wallObject;
	
	JsonHttpResponseHandler audioDownloadHandler, reactionHandler;
	
	PostImageLoadingListener postImageListener;

	ProfileImageLoadingListener profileImageListener;
 
	DisplayMetrics displayMetrics;

	// Objects internal to the methods
	Handler handler;
	
	/**
	 * Reschedules itself every 100 ms only while the player is playing and this header's seek bar
	 * tag equals currentAudioPlaying. If another audio is active it stops rescheduling without
	 * touching the views. When playback stops it removes itself through stopProgressUpdates.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {

			if (AppState.mediaPlayer.isPlaying()) {

				if (audioSeekBar != null
						&& audioSeekBar.getTag().equals(
								AppState.currentAudioPlaying)) {

					// Initialization of the variables for the calculations
					long total = AppState.mediaPlayer.getDuration();

					long current = AppState.mediaPlayer.getCurrentPosition();

					// "Drawing" of the progress and the time
					durationView.setText("" + TimeUtil.formatDuration(total));

					elapsedTimeView.setText("" + TimeUtil.formatDuration(current));

					int percent = TimeUtil.percentOf(current, total);

					audioSeekBar.setProgress(percent);

					handler.postDelayed(this, 100);
					// Refresh every 100 ms
				}

			} else {

				stopProgressUpdates();
			}

		}
	};

	/**
	 * Carry the user's tap to reactionHandler: pendingMldl is the reaction requested, and
	 * mldlChanged says whether it differs from the post's current one.
	 */
	boolean mldlChanged;
	
	String pendingMldl;
	
	/**
	 * Whether a long message is shown at full height; starts false and is flipped by the
	 * expand/collapse link.
	 */
	boolean expanded;
	
	public PostHeaderView(Context context, ListView list, WallObject wolist) {

		this.context = context;

		headerView = list.findViewById(R.id.commentsHeaderLinearLayout);
		
		loveLayout = (LinearLayout) headerView.findViewById(R.id.love);
		
		likeLayout = (LinearLayout) headerView.findViewById(R.id.like);
		
		dislikeLayout = (LinearLayout) headerView.findViewById(R.id.dislike);
		
		usernameView = (TextView) headerView
				.findViewById(R.id.commentUsername);

		friendIconView = (ImageView) headerView
				.findViewById(R.id.commentFriendIcon);

		dateView = (TextView) headerView.findViewById(R.id.commentDate);

		messageView = (EmojiconTextView) headerView
				.findViewById(R.id.commentMessage);
		
		imageSwitcher = (ViewSwitcher) headerView
				.findViewById(R.id.commentViewSwitcher);

		postImage = (ImageView) headerView.findViewById(R.id.commentImage);

		imageProgressBar = (ProgressBar) headerView
				.findViewById(R.id.postImageProgressBar);
		
		audioPlayer = (RelativeLayout) headerView.findViewById(R.id.commentAudioPlayer);

		playPauseButton = (ImageView) headerView.findViewById(R.id.commentPlayPause);

		audioSeekBar = (SeekBar) headerView.findViewById(R.id.commentAudioProgressBar);
		// The tag is the post uuid. progressUpdater and the play/pause logic compare it with
		// currentAudioPlaying to know whether the running audio belongs to this post.
		audioSeekBar.setTag(AppState.postRefUuids[0]);

		elapsedTimeView = (TextView) headerView.findViewById(R.id.commentAudioElapsedTime);

		durationView = (TextView) headerView.findViewById(R.id.commentAudioDuration);

		expandCollapseView = (TextView) headerView.findViewById(R.id.commentExpandCollapseTextView);
		
		avatarView = (ImageView) headerView.findViewById(R.id.commentImg);
		
		// IL LISTENER DEL CARICAMENTO DELLE IMMAGINI DEI POST
		postImageListener = new PostImageLoadingListener();
		
		profileImageListener = new ProfileImageLoadingListener();

		displayMetrics = context.getResources().getDisplayMetrics();
		
		// Created on the thread that builds the header, so progressUpdater and its view updates
		// run on that thread.
		handler = new Handler();

		this.wallObject = wolist;
		
		// Answer of the audio download: object.image holds the base64 audio and object.uuid the
		// post it belongs to. The bytes are saved and the status becomes {"3","done",file}, or
		// {"3","error"} when saving fails. Either way updateAudioState redraws the header.
		audioDownloadHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("returncode").equals("0")) {

						String uuid = response.getJSONObject("object")
								.getString("uuid");
						
						if (response.getJSONObject("object").getString("image")
								.length() > 0) {

							byte[] audioBytes = Base64.decode(response.getJSONObject("object")
											.getString("image"));

							if (audioBytes != null) {
								// The name depends only on the uuid's hashCode, so downloading the
								// same post again overwrites the same file.
								String fileName = "audio_" + uuid.hashCode()
										+ ".3gp";

								if (saveAudioFile(audioBytes, fileName)) {
									updateAudioState(uuid, new String[] { "3",
											"done", fileName });
								} else {
									updateAudioState(uuid, new String[] { "3",
											"error" });
								}

							}

						}

					}
				} catch (Exception e) {

					Log.e("COMMENTS_REF_POST_ADPTR",
							"Exception nell'onSuccess", e);
					// Any exception marks the current post as failed, because the uuid from the
					// answer may not have been read yet.
					updateAudioState(AppState.postRefUuids[0], new String[] { "3", "error" });
				}

			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}
		};
		
		// Answer of modifyLDL. The progress indicator is turned off first, then the three counts
		// are replaced by the server's, with "null" counted as "0", and the header icons and
		// counts are redrawn.
		reactionHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					
					((CommentsActivity) context).showProgress(0);

					if (response.getString("returncode").equals("0")) {

						JSONObject postObject = response.getJSONObject("object");
						
						wallObject.getPost().setLove(postObject.getString("love").equals("null") ? "0" : postObject.getString("love"));
						
						wallObject.getPost().setLike(postObject.getString("like").equals("null") ? "0" : postObject.getString("like"));
						
						wallObject.getPost().setDislike(postObject.getString("dislike").equals("null") ? "0" : postObject.getString("dislike"));
						
						// If mldlChanged is false, the user tapped the reaction the post already
						// had, so it is cleared. With MLDL "1", a tap on like gives "0"; with MLDL
						// "2", a tap on like gives "1".
						wallObject.getPost().setMLDL(mldlChanged ? pendingMldl : "0");
						
						updateReactions();

					}

				} catch (Exception e) {
					Log.e("COMMENTS_REF_POST_ADPTR", "Exception nell'onSuccess", e);
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}
		};
		
	}

	/**
	 * Fills every header view from wallObject and AppState and sets the listeners. It can be
	 * called again at any time to redraw, which updateAudioState does after each status change.
	 */
	public void bind() {

		usernameView.setText(wallObject.getFirstName() + " "
				+ wallObject.getLastName());
		usernameView.setOnClickListener(this);

		// The online colour is applied only when the author's status is known; otherwise the text
		// colour stays as it was.
		if (AppState.onlineMap.containsKey(AppState.postRefUuids[1])) {

			if (AppState.onlineMap.get(AppState.postRefUuids[1])) {

				usernameView.setTextColor(AppState.onlineColorStateList);

			} else {

				usernameView.setTextColor(AppState.offlineColorStateList);
			}

		}

		if (AppState.friendsList.contains(AppState.postRefUuids[1])) {

			friendIconView.setVisibility(View.VISIBLE);

		} else {

			friendIconView.setVisibility(View.GONE);

		}

		try {
			// The server date is parsed as yyyy-MM-dd HH:mm:ss.S and shown as a relative span from
			// one second before that time to now. If parsing fails, the raw string is shown.
			dateView.setText(DateUtils
					.getRelativeTimeSpanString(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.S").parse(
							wallObject.getPost().getDate()).getTime() - DateUtils.SECOND_IN_MILLIS,
							System.currentTimeMillis(), 0));

		} catch (ParseException e) {

			Log.e("COMMENTS_REF_POST_ADPTR",
					"Errore nel parsing di una data con SimpleDateFormat", e);
			dateView.setText(wallObject.getPost().getDate());

		}

		if (wallObject.getPost().getMessage().isEmpty()) {

			messageView.setVisibility(View.GONE);
			expandCollapseView.setVisibility(View.GONE);

		} else {

			messageView.setVisibility(View.VISIBLE);

			try {
				
				messageView.setText(URLDecoder.decode(wallObject.getPost().getMessage(), "UTF-8"));

			} catch (UnsupportedEncodingException e) {
				Log.e("COMMENTS_REF_POST_ADPTR", "Encoding non supportato.", e);
			}

			// The height is reset to wrap content before measuring, because an earlier bind may
			// have capped it at 200.
			messageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

			int pixelHeight = AppState.measureTextHeight(context,
					messageView.getText(), (int) messageView.getTextSize(),
					displayMetrics.widthPixels, messageView.getTypeface(), 0);

			// Measured pixels are divided by density to get dp. For example, 660 px at density 3.0
			// is 220 dp, which is over 200, so the layout height is set to 200 and the expand link
			// is shown.
			double textHeight = pixelHeight / displayMetrics.density;

			if (textHeight + 0.5 > 200.0) {

				messageView.getLayoutParams().height = 200;
				expandCollapseView.setVisibility(View.VISIBLE);
				expandCollapseView.setText(R.string.expand_post);
				
			} else {

				expandCollapseView.setVisibility(View.GONE);
			}

		}
		
		expandCollapseView.setOnClickListener(this);

		// A stored status for a post that no longer has any multimedia is dropped.
		if (AppState.postMultimediaFiles
				.containsKey(AppState.postRefUuids[0])
				&& (wallObject.getPost().getMultimedia() == null || wallObject
						.getPost().getMultimedia().isEmpty())) {

			// Lo rimuovo
			AppState.postMultimediaFiles.remove(AppState.postRefUuids[0]);
			imageSwitcher.setVisibility(View.GONE);
			postImage.setImageDrawable(null);

		}

		// The switcher is shown again and turned back to the image side; the branches below decide
		// its final state.
		imageSwitcher.setVisibility(View.VISIBLE);

		if (imageSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {

			imageSwitcher.showPrevious();
		}

		if (wallObject.getPost().getMultimedia_type() != null
				&& !wallObject.getPost().getMultimedia_type().equals("")) {

			if (wallObject.getPost().getMultimedia_type().equals("1")) {

				// An image that already failed shows the not-found icon, centred, without loading
				// again.
				if (AppState.postMultimediaFiles.containsKey(AppState.postRefUuids[0])
						&& AppState.postMultimediaFiles.get(AppState.postRefUuids[0])[0]
								.equals("1")
						&& AppState.postMultimediaFiles.get(AppState.postRefUuids[0])[1]
								.equals("error")) {

					postImage.setAdjustViewBounds(false);
					postImage.setScaleType(ScaleType.CENTER);
					postImage.setImageResource(R.drawable.image_not_found_icon);

				} else {

					// Status already "1" and not an error: the image is requested again through
					// ImageLoader, and the result goes to PostImageLoadingListener.
					if (AppState.postMultimediaFiles.containsKey(AppState.postRefUuids[0])
							&& AppState.postMultimediaFiles.get(AppState.postRefUuids[0])[0]
									.equals("1")) {

						imageProgressBar.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(wallObject.getPost().getMultimedia(), postImage, AppState.exactImageOptions, postImageListener);

					} else {

						AppState.postMultimediaFiles.put(AppState.postRefUuids[0], new String[] { "1", "todo" });
						postImage.setAdjustViewBounds(false);
						postImage.setScaleType(ScaleType.CENTER);
						ImageLoader.getInstance().displayImage(wallObject.getPost().getMultimedia(), postImage, AppState.exactImageOptions, postImageListener);
						imageProgressBar.setVisibility(View.VISIBLE);
					}
				}

			} else if (wallObject.getPost().getMultimedia_type().equals("3")) {
				
				String[] status = AppState.postMultimediaFiles.get(AppState.postRefUuids[0]);
				
				// Any pending image load on postImage is cancelled so that it cannot replace the
				// audio icons set below.
				ImageLoader.getInstance().cancelDisplayTask(postImage);

				if (status == null || !status[0].equals("3")) {

					if (imageSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {

						imageSwitcher.showPrevious();

					}

					AppState.postMultimediaFiles.put(AppState.postRefUuids[0], new String[] {
									"3",
									"todo",
									wallObject.getPost().getMultimedia()
											.replace("multimediaFile", "multimediaFilePic") });

					imageProgressBar.setVisibility(View.GONE);
					postImage.setAdjustViewBounds(false);
					postImage.setScaleType(ScaleType.CENTER);
					postImage.setImageResource(R.drawable.play_audio_icon);

				} else if (status[1].equals("error")) {

					if (imageSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {

						imageSwitcher.showPrevious();

					}

					imageProgressBar.setVisibility(View.GONE);
					postImage.setAdjustViewBounds(false);
					postImage.setScaleType(ScaleType.CENTER);
					postImage.setImageResource(R.drawable.image_not_found_icon);

				} else if (status[1].equals("todo")) {

					if (imageSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {

						imageSwitcher.showPrevious();

					}

					imageProgressBar.setVisibility(View.GONE);
					postImage.setAdjustViewBounds(false);
					postImage.setScaleType(ScaleType.CENTER);
					postImage.setImageResource(R.drawable.play_audio_icon);

				} else if (status[1].equals("loading")) {

					if (imageSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {

						imageSwitcher.showPrevious();

					}

					postImage.setAdjustViewBounds(false);
					postImage.setScaleType(ScaleType.CENTER);
					postImage.setImageDrawable(null);
					imageProgressBar.setVisibility(View.VISIBLE);

				} else if (status[1].equals("done")) {

					// done: the switcher moves to the audio player side, and the image and spinner
					// are cleared.
					if (imageSwitcher.getCurrentView().getId() == R.id.commentImageRelativeLayout) {

						imageSwitcher.showNext();

					}

					audioPlayer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					postImage.setImageDrawable(null);

					imageProgressBar.setVisibility(View.GONE);

					// When this post's audio is the active one, the button shows the player's
					// state. Updates are started in both cases, and progressUpdater stops at once
					// if the player is not playing.
					if (AppState.currentAudioPlaying.equals(AppState.postRefUuids[0])) {

						if (AppState.mediaPlayer.isPlaying()) {

							playPauseButton
									.setImageResource(R.drawable.ic_action_pause);
							startProgressUpdates();

						} else {

							playPauseButton
									.setImageResource(R.drawable.ic_action_play);
							startProgressUpdates();
						}

					} else {

						playPauseButton
								.setImageResource(R.drawable.ic_action_play);
					}

				}
			}
		} else {

			// No multimedia type: the whole switcher is hidden.
			imageSwitcher.setVisibility(View.GONE);
			postImage.setImageDrawable(null);

		}

		imageSwitcher.setOnClickListener(this);
		
		playPauseButton.setOnClickListener(this);
		
		// Avatar: an author whose earlier load failed gets the default image, and the user's own
		// posts use AppState.placeholderDrawable. Otherwise the avatar url plus ?md5= is loaded,
		// so a changed avatar gets a new cache entry.
		if (AppState.profileImagesMap.containsKey(AppState.postRefUuids[1])
				&& AppState.profileImagesMap.get(AppState.postRefUuids[1]).equals("error")) {

			avatarView.setImageResource(R.drawable.default_avatar);

		} else {

			if (AppState.postRefUuids[1].equals(AppState.userUuid)) {

				avatarView.setImageDrawable(AppState.placeholderDrawable);

			} else {

				if (!AppState.profileImagesMap.containsKey(AppState.postRefUuids[1])) {

					AppState.profileImagesMap.put(AppState.postRefUuids[1], "todo");
					ImageLoader.getInstance().displayImage(wallObject.getProfileImage()
							+ "?md5=" + wallObject.getProfileImageMd5(),
							avatarView, AppState.defaultImageOptions,
							profileImageListener);
					avatarView.setImageResource(R.drawable.default_avatar);

				} else {

					ImageLoader.getInstance().displayImage(wallObject.getProfileImage()
							+ "?md5=" + wallObject.getProfileImageMd5(),
							avatarView, AppState.defaultImageOptions,
							profileImageListener);
				}
			}
		}
		
		updateReactions();
		
		likeLayout.setOnClickListener(this);
		
		likeLayout.setOnLongClickListener(this);
		
		dislikeLayout.setOnClickListener(this);
		
		dislikeLayout.setOnLongClickListener(this);
		
		loveLayout.setOnClickListener(this);
		
		loveLayout.setOnLongClickListener(this);
		
	}
	
	/**
	 * MLDL is the user's own reaction: "1" like, "2" dislike, "3" love, "0" none. The matching
	 * icon is selected and the other two reset; any other value leaves the icons unchanged. The
	 * three counts are written in every case.
	 */
	final void updateReactions() {
		
		if (!wallObject.getPost().getMLDL().equals("0")) {

			if (wallObject.getPost().getMLDL().equals("1")) {
				
				((ImageView) likeLayout.findViewById(R.id.likeIcon)).setImageResource(R.drawable.like_icon_selected);
				((ImageView) dislikeLayout.findViewById(R.id.dislikeIcon)).setImageResource(R.drawable.dislike_icon);
				((ImageView) loveLayout.findViewById(R.id.loveIcon)).setImageResource(R.drawable.love_empty_icon);

			} else if (wallObject.getPost().getMLDL().equals("2")) {

				((ImageView) likeLayout.findViewById(R.id.likeIcon)).setImageResource(R.drawable.like_icon);
				((ImageView) dislikeLayout.findViewById(R.id.dislikeIcon)).setImageResource(R.drawable.dislike_icon_selected);
				((ImageView) loveLayout.findViewById(R.id.loveIcon)).setImageResource(R.drawable.love_empty_icon);

			} else if (wallObject.getPost().getMLDL().equals("3")) {

				((ImageView) likeLayout.findViewById(R.id.likeIcon)).setImageResource(R.drawable.like_icon);
				((ImageView) dislikeLayout.findViewById(R.id.dislikeIcon)).setImageResource(R.drawable.dislike_icon);
				((ImageView) loveLayout.findViewById(R.id.loveIcon)).setImageResource(R.drawable.love_empty_icon_selected);

			}

		} else {

			((ImageView) likeLayout.findViewById(R.id.likeIcon)).setImageResource(R.drawable.like_icon);
			((ImageView) dislikeLayout.findViewById(R.id.dislikeIcon)).setImageResource(R.drawable.dislike_icon);
			((ImageView) loveLayout.findViewById(R.id.loveIcon)).setImageResource(R.drawable.love_empty_icon);

		}
		
		((TextView) loveLayout.findViewById(R.id.loveCountTextView)).setText(wallObject.getPost().getLove());
		
		((TextView) likeLayout.findViewById(R.id.likeCountTextView)).setText(wallObject.getPost().getLike());
		
		((TextView) dislikeLayout.findViewById(R.id.dislikeCountTextView)).setText(wallObject.getPost().getDislike());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.commentViewSwitcher:

			// Audio: a tap on the image side starts the download, sets the status to loading and
			// makes this post the active audio, so updateAudioState plays it when the file
			// arrives. A tap on the player side does nothing here.
			if (wallObject.getPost().getMultimedia_type().equals("3")) {

				if (((ViewSwitcher) v).getCurrentView().getId() == R.id.commentImageRelativeLayout) {

					AppState.postMultimediaFiles.put(AppState.postRefUuids[0], new String[] { "3", "loading",
									wallObject.getPost().getMultimedia().replace("multimediaFile", "multimediaFilePic") });
					AppState.sendGet(wallObject.getPost().getMultimedia().replace("multimediaFile", "multimediaFilePic"), null, audioDownloadHandler);
					postImage.setImageDrawable(null);
					v.findViewById(R.id.postImageProgressBar).setVisibility(View.VISIBLE);
					AppState.currentAudioPlaying = AppState.postRefUuids[0];

				}

			} else if (wallObject.getPost().getMultimedia_type().equals("1")) {

				if (wallObject.getPost().getMultimedia() != null
						&& !wallObject.getPost().getMultimedia().isEmpty()
						&& AppState.postMultimediaFiles.containsKey(AppState.postRefUuids[0])) {

					if (!AppState.postMultimediaFiles.get(AppState.postRefUuids[0])[1].equals("error")) {

						eu.lanvezo.droid.activities.MainActivity.openFullscreenImage((CommentsActivity) context, wallObject.getPost().getMultimedia());

					} else {

						AppState.postMultimediaFiles.put(AppState.postRefUuids[0], new String[] { "1", "todo" });

					}

				}

			}
			
			break;
			
		case R.id.love:
			
			// Each reaction button posts modifyLDL with exactly one of love, like or dislike set
			// to "1" and shows the progress indicator. It also remembers pendingMldl: love is "3",
			// like "1" and dislike "2".
			RequestParams params = new RequestParams();

			params.add("uuid_item", AppState.postRefUuids[0]);
			
			params.add("uuid_user_item", AppState.postRefUuids[1]);
			
			params.add("uuid", AppState.userUuid);

			params.add("name", AppState.getCredentials()[0]);

			params.add("like", "0");
			
			params.add("dislike", "0");
			
			params.add("love", "1");
			
			params.add("type", "POST");

			((CommentsActivity) context).showProgress(1);
			
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params, reactionHandler);
			
			pendingMldl = "3";
			
			// True unless the post already carries love, in which case reactionHandler clears the
			// reaction to "0".
			mldlChanged = wallObject.getPost().getMLDL().equals("0") || !wallObject
					.getPost().getMLDL().equals("3") ? true : false;
			
			break;
			
		case R.id.like:
			
			RequestParams params2 = new RequestParams();

			params2.add("uuid_item", AppState.postRefUuids[0]);
			
			params2.add("uuid_user_item", AppState.postRefUuids[1]);
			
			params2.add("uuid", AppState.userUuid);

			params2.add("name", AppState.getCredentials()[0]);

			params2.add("like", "1");
			
			params2.add("dislike", "0");
			
			params2.add("love", "0");
			
			params2.add("type", "POST");

			((CommentsActivity) context).showProgress(1);
			
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params2, reactionHandler);
			
			pendingMldl = "1";
			
			// True unless the post already carries like.
			mldlChanged = wallObject.getPost().getMLDL().equals("0") || !wallObject
					.getPost().getMLDL().equals("1") ? true : false;
			
			break;
			
		case R.id.dislike:
			
			RequestParams params3 = new RequestParams();

			params3.add("uuid_item", AppState.postRefUuids[0]);
			
			params3.add("uuid_user_item", AppState.postRefUuids[1]);
			
			params3.add("uuid", AppState.userUuid);

			params3.add("name", AppState.getCredentials()[0]);

			params3.add("like", "0");
			
			params3.add("dislike", "1");
			
			params3.add("love", "0");
			
			params3.add("type", "POST");

			((CommentsActivity) context).showProgress(1);
			
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params3, reactionHandler);
			
			pendingMldl = "2";
			
			// True unless the post already carries dislike.
			mldlChanged = wallObject.getPost().getMLDL().equals("0") || !wallObject
					.getPost().getMLDL().equals("2") ? true : false;
			
			break;
			
		case R.id.commentUsername:
			
			((CommentsActivity) context).openUserProfile(AppState.postRefUuids[1]);
			break;
			
		case R.id.commentExpandCollapseTextView:
			
			// Switches between the 200 cap and full height and updates the link text to match.
			if (expanded) {
				
				expanded = false;
				
				messageView.getLayoutParams().height = 200;
				
				expandCollapseView.setText(R.string.expand_post);
				
			} else {
				
				expanded = true;
				
				messageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				
				expandCollapseView.setText(R.string.collapse_post);
			}
			
			break;
			
		case R.id.commentPlayPause:
			
			// Same post as the active audio: pause or resume the shared player; pausing also
			// cancels pending progress updates.
			if (playPauseButton != null
					&& AppState.currentAudioPlaying
							.equals(AppState.postRefUuids[0])) {

				// qualquesta sia la stessa canzone in riproduzione, dunque o si
				// mette in pausa o si riprende la riproduzione

				if (AppState.mediaPlayer.isPlaying()) {

					AppState.mediaPlayer.pause();
					handler.removeCallbacks(progressUpdater);
					playPauseButton.setImageResource(R.drawable.ic_action_play);

				} else {

					AppState.mediaPlayer.start();
					startProgressUpdates();
					playPauseButton
							.setImageResource(R.drawable.ic_action_pause);

				}

			} else {

				// Si comincia la riproduzione
				File folder = null;

				// Otherwise playback starts from the saved file, in the same folder saveAudioFile
				// writes to, using the file name at index 2 of the post's status.
				if (AppState.isExternalStorageMounted()) {

					folder = new File(
							Environment.getExternalStorageDirectory(),
							"/LanveZo/Audio");

				} else {

					folder = new File(context.getExternalFilesDir(null),
							"/LanveZo/Audio");
				}

				playAudio(v,
						AppState.postRefUuids[0],
						folder
								+ "/"
								+ AppState.postMultimediaFiles
										.get(AppState.postRefUuids[0])[2]);

			}
			break;
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
		
		switch (v.getId()) {

		// A long press on a reaction with a non-zero count opens the list of users for that
		// reaction. The count text is parsed as an integer.
		case R.id.love:
			
			if (Integer.parseInt(wallObject.getPost().getLove()) != 0) {
				
				((CommentsActivity) context).showReactionsList(31244, "POST", AppState.postRefUuids[0]);

			}
			
			break;
			
		case R.id.like:
			
			if (Integer.parseInt(wallObject.getPost().getLike()) != 0) {
				
				((CommentsActivity) context).showReactionsList(98952, "POST", AppState.postRefUuids[0]);

			}
			
			break;
			
		case R.id.dislike:
			
			if (Integer.parseInt(wallObject.getPost().getDislike()) != 0) {
				
				((CommentsActivity) context).showReactionsList(45644, "POST", AppState.postRefUuids[0]);

			}
			break;

		}
		
		// Returning true consumes the long press, so the same press does not also fire onClick.
		return true;
	}

	/**
	 * Stores the status and redraws with bind(). If the download succeeded for the post that is
	 * still the active audio, playback starts from the file named at index 2.
	 */
	public void updateAudioState(String uuid, String[] statusArray) {

		AppState.postMultimediaFiles.put(uuid, statusArray);
		bind();

		if (statusArray[0].equals("3") && !statusArray[1].equals("error")
				&& uuid.equals(AppState.currentAudioPlaying)) {

			// The audio file is played from the folder it was saved to
			File audioFolder = AppState.isExternalStorageMounted() ? new File(
					Environment.getExternalStorageDirectory(),
					"/LanveZo/Audio") : new File(
					context.getExternalFilesDir(null), "/LanveZo/Audio");

			playAudio(playPauseButton, uuid, audioFolder + "/" + statusArray[2]);
			
		}

	}

	/**
	 * Writes the bytes to the audio folder, creating it if needed, and makes the file readable by
	 * everyone. Any IOException is logged and returns false, which the download handler records as
	 * an error status.
	 */
	public boolean saveAudioFile(byte[] audio, String filename) {

		FileOutputStream fos = null;
		boolean success = true;

		try {

			File audioFolder = AppState.isExternalStorageMounted() ? new File(
					Environment.getExternalStorageDirectory(),
					"/LanveZo/Audio") : new File(
					context.getExternalFilesDir(null), "/LanveZo/Audio");

			if (!audioFolder.exists()) {

				audioFolder.mkdirs();

			}

			File file = new File(audioFolder, filename);

			fos = new FileOutputStream(file);
			fos.write(audio);
			fos.close();
			file.setReadable(true, false);

		} catch (IOException e) {

			Log.e("COMMENTS_REF_POST_ADPTR",
					"Errore nel salvataggio di un file audio nella cache", e);
			success = false;

		} finally {

			if (fos != null) {
				try {
					fos.close();

				} catch (IOException ex) {

					Log.e("COMMENTS_REF_POST_ADPTR",
							"Errore nella chiusura dell'outputstream", ex);
				}
			}
		}

		return success;
	}

	public void playAudio(View v, String uuid, String path) {

		try {

			// Pending updates are removed and the controls reset to 00:00 before the new source is
			// loaded.
			handler.removeCallbacks(progressUpdater);

			if (audioSeekBar != null) {

				audioSeekBar.setProgress(0);
				elapsedTimeView.setText("00:00");
				durationView.setText("00:00");

				if (playPauseButton != null) {

					playPauseButton.setImageResource(R.drawable.ic_action_play);

				}

			}

			// The post becomes the active audio before the player is touched, so progressUpdater
			// and bind() treat it as this post's playback.
			AppState.currentAudioPlaying = uuid;

			// reset() returns the shared player to its idle state, which setDataSource requires,
			// since it may still hold another file. Preparation is asynchronous.
			AppState.mediaPlayer.reset();
			AppState.mediaPlayer.setDataSource(path);
			AppState.mediaPlayer.prepareAsync();
			AppState.mediaPlayer
					.setOnCompletionListener((CommentsActivity) context);
			AppState.mediaPlayer
					.setOnErrorListener((CommentsActivity) context);

			// The pause icon and a 0..100 seek bar are set at once, before preparation completes.
			playPauseButton.setImageResource(R.drawable.ic_action_pause);

			audioSeekBar.setProgress(0);
			audioSeekBar.setMax(100);

			startProgressUpdates();

		} catch (IllegalArgumentException e) {
			Log.e("COMMENTS_REF_POST_ADPTR",
					"Errore nel metodo \"playAudio\"", e);
		} catch (IllegalStateException e) {
			Log.e("COMMENTS_REF_POST_ADPTR",
					"Errore nel metodo \"playAudio\"", e);
		} catch (IOException e) {
			Log.e("COMMENTS_REF_POST_ADPTR",
					"Errore nel metodo \"playAudio\"", e);
		}

	}

	public void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Removes every pending progressUpdater callback; the updater calls this itself when playback
	 * stops.
	 */
	public void stopProgressUpdates() {
		handler.removeCallbacks(progressUpdater);
	}

}
