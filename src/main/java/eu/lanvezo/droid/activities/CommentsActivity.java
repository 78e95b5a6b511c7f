/*
 * Shows the comments of one wall post, loads them from the server page by page, and lets the user
 * send a comment made of text plus one optional image, picked audio file or voice recording.
 * onCreate wires the views, the shared MainActivity.commentsAdapter and a scroll listener whose
 * page requests pass through a debouncer into onDebounced and then loadComments. onResume starts
 * the first load, and later reloads only when the data is older than five minutes. The attachment
 * lives in attachmentPath, attachmentType and attachmentMimeType: onActivityResult or
 * onRecordingFinished sets them, tapping the name view clears them, and the send button consumes
 * them. The preview player and the adapter share AppState.mediaPlayer, and playAudio moves its
 * listeners to this activity.
 */
package eu.lanvezo.droid.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.AudioCallback;
import eu.lanvezo.droid.Debouncer;
import eu.lanvezo.droid.EndlessScrollListener;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.WorkerThread;
import eu.lanvezo.droid.adapters.PostHeaderView;
import eu.lanvezo.droid.adapters.WallPagerSource;
import eu.lanvezo.droid.c.PostActionHelper;
import eu.lanvezo.droid.requests.PostRequest;
import eu.lanvezo.droid.f.ModifyItemHandler;
import eu.lanvezo.droid.utils.BitmapSaver;
import eu.lanvezo.droid.h.EmojiPopup;
import eu.lanvezo.droid.utils.ImageResizer;
import eu.lanvezo.droid.utils.PathUtils;
import eu.lanvezo.droid.utils.TimeUtil;
import eu.lanvezo.droid.objects.CommentObject;
import eu.lanvezo.droid.objects.WallObject;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as completion and error listener for the shared player while the recorded audio is
 * previewed, as error listener for the recorder, and as handler for swipe refresh and preview seek
 * bar events.
 */
public class CommentsActivity extends ActionBarActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
		MediaRecorder.OnErrorListener, SwipeRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, 
		ViewSwitcher.ViewFactory, AudioCallback {
	
	/**
	 * Filled only when the launching intent carries the "referredPost" extra, otherwise left null.
	 */
	private WallObject referredPost;			// Post di riferimento, di cui si mostrano i commenti
	public ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every instance; onRefresh posts the online check only while it is
	 * false, and onOnlineStatusesLoaded sets it back to false.
	 */
	static boolean refreshing = false;
	EmojiconEditText commentInput;
	ImageButton sendButton;
	EndlessScrollListener scrollListener;
	final Runnable updateRunnable = new RefreshIfOnline(this);
	/**
	 * Posted to workerThread by onRefresh and removed again by onRefresh and openUserProfile, so
	 * at most one copy is queued.
	 */
	final Runnable reloadRunnable = new AuthorsOnlineCheck(this);
	public SwipeRefreshLayout swipeContainer;
	TextView noCommentsText;
	ProgressBar commentsProgress;
	RelativeLayout noCommentsLayout;
    TextView attachmentNameView;
    public ImageButton recordButton;
    RelativeLayout newAudioPlayer;
    SeekBar newAudioSeekBar;
    ImageView newAudioPlayPause;
    
    AlertDialog editDialog;
    private AlertDialog.Builder dialogBuilder;
	EmojiPopup emojiPopup;
	PostActionHelper actionHelper;
    CommentObject selectedComment;
    
	private PostHeaderView postHeaderView;
	ListView commentsList;
	
    /**
     * Stamped by every loadComments call; onResume compares it against 300000 ms (five minutes) to
     * decide whether to reload.
     */
    private long lastLoadTime = 0;
	public int currentPage = 1;
	/**
	 * loadNextPage only schedules a page while currentPage >= lastPage; setReactionPage sets both
	 * to the same value.
	 */
	public int lastPage = 1;
	public boolean firstLoad = true;
	/**
	 * Read by onCreateOptionsMenu to show or hide the attach action; false while an attachment is
	 * held.
	 */
	boolean canAttach = true;
	boolean dataLoaded = false;
	boolean recording = false;
	
	Handler handler = new Handler();
	WorkerThread workerThread = new WorkerThread();
	private Handler mainHandler = new Handler ();

	MediaRecorder recorder;
    Handler progressHandler = new Handler();
    
    /**
     * Null means the comment has no attachment; the send button, onSaveInstanceState and the
     * restore code all branch on this.
     */
    String attachmentPath = null; 
    /**
     * "1" marks an image and "3" an audio file throughout this class; the send task also handles
     * "2" by clearing the image fields.
     */
    String attachmentType;
    String attachmentMimeType;
    String recordFilePath;
    
    /**
     * Set when an image attachment is removed and carried across recreation through the saved
     * state.
     */
    String imageToDeletePath;
    
    /**
     * Built on the UI thread and, for attachments, completed inside the upload task's background
     * thread before sending.
     */
    RequestParams commentRequest; 
    
    JsonHttpResponseHandler listResponseHandler;
    JsonHttpResponseHandler postResponseHandler;
    
    ModifyItemHandler modifyHandler;
    
    AsyncTask<String, Void, Void> uploadTask;
    
    /**
     * Set before launching the picker so that onStop, which runs while the picker covers this
     * screen, keeps the recording file and progress updates; each picker result sets it back to
     * false.
     */
    boolean suppressCleanup = false;
    
    Debouncer debouncer;
	Timer refreshTimer;
	TimerTask refreshTask;
	
	/**
	 * Restores AppState before anything reads AppState.cacheDir, builds the list with its header,
	 * then installs every listener; the saved input and attachment are restored last, once the
	 * views they touch exist.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_comments);
		
		// After process recreation AppState has to be rebuilt here, since the recording path below
		// depends on AppState.cacheDir.
		if (savedInstanceState != null) {
			AppState.initialize(this);
			AppState.restoreState(savedInstanceState);
		}
		
		// A single fixed file, so each new recording overwrites the previous one.
		recordFilePath = AppState.cacheDir + "/recorded_audio.3gp";
		
	    commentsList = (ListView) findViewById(R.id.commentsListView);
       	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
       	View comments_header = layoutInflater.inflate(R.layout.comments_header, null);
       	// The header takes list position 0, which is why the long-click handler shifts positions
       	// by one.
       	commentsList.addHeaderView(comments_header);
		// Collapses page requests arriving within 1000 ms into one call of onDebounced.
		debouncer = new Debouncer<Integer>(this, 1000);
		// Must follow the assignment of recordFilePath, because initRecorder passes it to
		// setOutputFile.
		initRecorder();
		
		commentInput = (EmojiconEditText) findViewById(R.id.commentText);
		noCommentsLayout = (RelativeLayout) findViewById(R.id.noCommentsRelativeLayout);
		noCommentsText = (TextView) findViewById(R.id.noCommentsTextView);
		commentsProgress = (ProgressBar) findViewById(R.id.commentsProgressBar);
		
		sendButton = (ImageButton) findViewById(R.id.sendCommentButton);
		attachmentNameView = (TextView) findViewById(R.id.commentAttachmentNameTextView);
	    recordButton = (ImageButton) findViewById(R.id.commentRecordAudioButton);
	    audioRegistrationText = (TextView) findViewById(R.id.commentAudioRegistrationTextView);
	    newAudioPlayer = (RelativeLayout) findViewById(R.id.newCommentAudioPlayer);
	    newAudioPlayPause = (ImageView) findViewById(R.id.newCommentPlayPause);
	    newAudioSeekBar = (SeekBar) findViewById(R.id.newCommentAudioProgressBar);
	    newAudioSeekBar.setOnSeekBarChangeListener(this);
	    final ImageView emoticonsButton = (ImageView) findViewById(R.id.commentEmoticonsButton);
		
		if (getIntent().hasExtra("referredPost")) {
			referredPost = (WallObject) getIntent().getExtras().getSerializable("referredPost");
			// The adapter is a static field of MainActivity; onResume later compares its
			// threadUuid with the current post to decide whether to clear stale comments.
			MainActivity.commentsAdapter = new WallPagerSource(this, new ArrayList<CommentObject>(), AppState.postRefUuids[0]);
			commentsList.setAdapter(MainActivity.commentsAdapter);
			modifyHandler = new ModifyItemHandler(MainActivity.commentsAdapter);
			// Playback started from list items reports to the adapter; playAudio later takes these
			// listeners over for the recording preview.
			AppState.mediaPlayer.setOnCompletionListener(MainActivity.commentsAdapter);
			AppState.mediaPlayer.setOnErrorListener(MainActivity.commentsAdapter);
			postHeaderView = new PostHeaderView(this, commentsList, referredPost);
			postHeaderView.bind();
		}
		
		emojiPopup = new EmojiPopup(commentInput.getRootView(), this, emoticonsButton, commentInput);
		
		AppState.mediaPlayer.setOnCompletionListener(MainActivity.commentsAdapter);
		
		// Pages hold ten comments; a page is requested only when the loaded comments reach
		// (page-1)*10 minus visibleThreshold. With page 3 and a threshold of 5, at least 15
		// comments must be loaded.
		scrollListener = new EndlessScrollListener(true) {

			@Override
            public void loadNextPage (final int page, int totalItemsCount) {
				if (MainActivity.commentsAdapter != null && MainActivity.commentsAdapter.comments.size() >= (page-1)*10 - visibleThreshold	
						&& currentPage >= lastPage) {
					debouncer.schedule(page);
				} else {
					// Clearing loading lets the scroll listener ask for the page again on a later
					// scroll.
					loading = false;
				}
			}
		};
		commentsList.setOnScrollListener(scrollListener);
		
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.commentsSwipeContainer);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorScheme(R.color.names_blue, R.color.login_yellow, R.color.button_green, R.color.button_red);
        
        // Also covers the case without the extra, where an adapter left from an earlier screen may
        // still exist.
        if (MainActivity.commentsAdapter != null) {
        	modifyHandler = new ModifyItemHandler(MainActivity.commentsAdapter);
        }
        
		listResponseHandler = new CommentsPageHandler(this);
		
		postResponseHandler = new CommentSentHandler(this);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Leading and trailing spaces are dropped, so a comment of only spaces counts as
				// empty.
				String commentText = commentInput.getText().toString().trim();	// Take out whitespace
				// Nothing is sent when the text is empty and there is no attachment.
				if (!commentText.isEmpty() || attachmentPath != null) {
					commentRequest = new RequestParams();
					commentRequest.put("uuid_comment", "0");
					commentRequest.put("uuid_post", AppState.postRefUuids[0]);
					commentRequest.put("uuid_user_post", AppState.postRefUuids[1]);
					commentRequest.put("uuid", AppState.userUuid);
					commentRequest.put("name", AppState.getCredentials()[0]);
					try {
						// The text is URL-encoded before being sent; Java guarantees UTF-8
						// support, so the catch is not expected to run.
						commentRequest.put("text", URLEncoder.encode(commentText, "UTF-8"));
					} catch (UnsupportedEncodingException uee) {
						Log.e("COMMENTS_ACTIVITY", "Encoding non supportato.", uee);
					}
					if (attachmentPath != null) {
						commentRequest.put("tipo", attachmentType);
						// Decoding and Base64-encoding the attachment run off the UI thread, and
						// the request is sent from that same thread once the fields are filled;
						// the task receives attachmentType as its single parameter.
						uploadTask = new AsyncTask<String, Void, Void>() {

							@Override
							protected Void doInBackground(String... params) {
								try {
									if (params[0].equals("1")) {
										Bitmap mutableBitmap = ImageResizer.loadCompressedBitmap(1048576, attachmentPath);
										Bitmap resizedBitmap = BitmapSaver.prepareBitmap(attachmentPath, mutableBitmap);
										commentRequest.put("image", AppState.encodeBitmapToBase64(resizedBitmap));
										// Recycling frees the bitmap's pixel memory as soon as its
										// Base64 copy exists.
										resizedBitmap.recycle();
									} else if (params[0].equals("2")) {
										commentRequest.put("image", "");
										commentRequest.put("tipo", "");
									} else if (params[0].equals("3")){
										// Audio goes out as the MIME type, a semicolon, then the
										// Base64 file content, for example "audio/mpeg;" followed
										// by the data.
										commentRequest.put("image", attachmentMimeType + ";" + AppState.encodeFileToBase64(new File(attachmentPath)));
									}
								} catch (Exception e) {
									Log.e("COMMENTS_ACTIVITY", "Errore durante l'invio di un post/comment.", e);
								}
								commentRequest.put("date", new Timestamp(new Date().getTime()).toString());
								// Raised just before the request leaves, for both the attachment
								// and the text-only path.
								sendPending = true;
								AppState.sendPost("http://203.0.113.10:80/AppServer/v1/managementItemComment", 
										commentRequest, postResponseHandler);
								return null;
							}
							
						};
						uploadTask.execute(attachmentType);
					} else {
						// When the name view shows no text, the request carries empty "image" and
						// "tipo" fields.
						if (attachmentNameView.getText().length() == 0) {
							commentRequest.put("image", "");
							commentRequest.put("tipo", "");
						}
						commentRequest.put("date", new Timestamp(new Date().getTime()).toString());
						sendPending = true;
						AppState.sendPost("http://203.0.113.10:80/AppServer/v1/managementItemComment", commentRequest, 
								postResponseHandler);
					}
					// Shown right after the request or task is started, on the UI thread.
					showProgressDialog(getResources().getString(R.string.sending_in_progress));
				}
			}
		});

        dialogBuilder = new AlertDialog.Builder(this);
        // Item 0 is edit and item 1 is delete; CommentMenuListener receives the chosen index.
        dialogBuilder.setItems(new CharSequence[]{
        		getResources().getString(R.string.edit),
        		getResources().getString(R.string.delete)
        }, new CommentMenuListener(this));
        editDialog = dialogBuilder.create();
		
        commentsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				boolean eventHandled = false;
				// Position 0 is the header, so comments sit at positions 1..size and map to index
				// pos-1. With 3 comments, pos 3 selects index 2 and pos 4 is ignored. Only the
				// user's own comments open the menu, and returning false leaves other long presses
				// unhandled.
				if (pos != 0 && pos < MainActivity.commentsAdapter.comments.size()+1) {
					selectedComment = MainActivity.commentsAdapter.comments.get(pos-1);
					if (selectedComment.getUuid().equals(AppState.userUuid)) {
						editDialog.show();
						eventHandled = true;
					}
				}
				return eventHandled;
			}
		});
        
        attachmentNameView.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			attachmentNameView.setText("");
    			attachmentNameView.setVisibility(View.GONE);
    			// An image's path is kept in imageToDeletePath; for audio the file at
    			// recordFilePath is deleted, whichever audio was attached.
    			if (attachmentType.equals("1")) {
    				imageToDeletePath = attachmentPath;
    				attachmentPath = null;
    				supportInvalidateOptionsMenu();
    			} else if (attachmentType.equals("3")){
    				new File(recordFilePath).delete();
    				attachmentPath = null;
    				newAudioPlayer.setVisibility(View.GONE);
    			}
    			canAttach = true;
    			recordButton.setVisibility(View.VISIBLE);
    			sendButton.setVisibility(View.VISIBLE);
    			// Rebuilds the menu so the attach action shows again now that canAttach is true.
    			supportInvalidateOptionsMenu();
    		}
    	});
        
    	recordButton.setOnTouchListener(new View.OnTouchListener() {
    		
    		// Press time, used on release to enforce the minimum recording length.
    		long downTime;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						recorder.prepare();
						recorder.start();
						recording = true;
						downTime  = System.currentTimeMillis();
						commentInput.setVisibility(View.GONE);
						audioRegistrationText.setVisibility(View.VISIBLE);
					} catch(Exception e) {
						Log.e("COMMENTS_ACTIVITY", "Errore nell'accensione del microfono.", e);
					}
					// Consuming ACTION_DOWN is what makes this view receive the matching
					// ACTION_UP.
					return true;
					
				} else if (event.getAction() == MotionEvent.ACTION_UP && recording) {
					long elapsedTime = System.currentTimeMillis() - downTime;
					// Recordings shorter than one second are stretched by sleeping on the UI
					// thread: a release after 300 ms waits 700 ms before stopping.
					if (elapsedTime < 1000) {
						try {
							Log.i("COMMENTS_ACTIVITY", "Tempo di registrazione troppo breve.");
							Thread.sleep(1000 - elapsedTime);
						} catch (Exception e) {
							Log.i("COMMENTS_ACTIVITY", "Errore nell'attesa dell'intervallo minimo di registrazione.", e);
						}
					}
					recording = false;
					recorder.stop();
					// Checks the file size, keeps or discards the recording, and builds a fresh
					// recorder for the next press.
					onRecordingFinished();
					return true;
				}
				return false;
			}
		});
    	
    	newAudioPlayPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the shared player holds other audio, playback of the recording starts.
				// Otherwise the button toggles, and since playAudio resets the player, resuming
				// plays from the start.
				if (!AppState.currentAudioPlaying.equals("recorded_audio")) {
					playAudio("recorded_audio", recordFilePath);
				} else {
					if (AppState.mediaPlayer.isPlaying()) {
						AppState.mediaPlayer.pause();
						stopProgressUpdates();
						if (newAudioPlayPause != null) {
							newAudioPlayPause.setImageResource(R.drawable.ic_action_play);
						}
					} else {
						playAudio("recorded_audio", recordFilePath);
					}
				}
			}
		});

		commentInput.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	// The scroll bar appears only once the input grows past four lines.
		    	if (commentInput.getLineCount() > 4) {
		    		commentInput.setVerticalScrollBarEnabled(true);
		    	} else {
		    		commentInput.setVerticalScrollBarEnabled(false);
		    	}
		    }
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {}
		});
		
		// Restores the typed text and any attachment saved by onSaveInstanceState. Type "2"
		// restores nothing visible, and for audio, comparing the path with recordFilePath tells a
		// recording from a picked file.
		if (savedInstanceState != null) {
			commentInput.setText(savedInstanceState.getString("commentText"));
			if (savedInstanceState.getString("attachmentPath") != null) {
				attachmentPath = savedInstanceState.getString("attachmentPath");
				attachmentType = savedInstanceState.getString("attachmentType");
				attachmentMimeType = savedInstanceState.getString("attachmentMimeType");
				if (attachmentType.equals("1")) {
					showImageAttachment();
				} else if (attachmentType.equals("2")) {
				} else if (attachmentType.equals("3")) {
					if (attachmentPath.equals(recordFilePath)) {
						showRecordedAudio();
					} else {
						showAudioAttachment();
					}
					if (AppState.currentAudioPlaying.equals("recorded_audio")) {
						
					}
				}
			}
			if (savedInstanceState.getString("imageToDeletePath") != null) {
				imageToDeletePath = savedInstanceState.getString("imageToDeletePath");
			}
		}
		
		// Must run before onRefresh posts reloadRunnable to the worker thread.
		workerThread.initHandler();
	}
	
	TextView audioRegistrationText;
	
	/**
	 * Attachment keys are written only when attachmentPath is set, matching the null check in
	 * onCreate that restores them.
	 */
	public void onSaveInstanceState(Bundle outState) {
		Bundle newState = AppState.saveState(outState);
		newState.putString("commentText", commentInput.getText() != null ? commentInput.getText().toString() : "");
		if (attachmentPath != null) {
			newState.putString("attachmentPath", attachmentPath);
			newState.putString("attachmentType", attachmentType);
			newState.putString("attachmentMimeType", attachmentMimeType);
		}
		if (imageToDeletePath != null) {
			newState.putString("imageToDeletePath", imageToDeletePath);
		}
		super.onSaveInstanceState(newState);
	}
	
	public void showProgressDialog(String message) {
        // Closes any dialog still open, so the field never loses track of a visible one.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, null, message, true, false);
	}
	
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	// 1: una richiesta del post in corso (indicatore del refresh); 0: terminata
	public void showProgress(int state) {
		swipeContainer.setRefreshing(state == 1);
	}
	
	int extraCount;
	boolean sendPending = false;
	
	/**
	 * A new instance each call, since a Java TimerTask cannot be scheduled again once scheduled or
	 * cancelled.
	 */
	final TimerTask createRefreshTask() {
		return new RefreshTimerTask(this);
	}
	
	/**
	 * MediaRecorder needs the source, then the output format, then the encoder and file; prepare
	 * and start happen on the record button's touch. A released recorder cannot be reused, so this
	 * runs again after each recording.
	 */
	public void initRecorder() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordFilePath);
		recorder.setOnErrorListener(this);
	}
	
	public void onRecordingFinished() {
		// Files under 4096 bytes are treated as too short: the user sees a hint, the file is
		// deleted and the text input returns.
		if (new File(recordFilePath).length() < 4096) {
			AppState.showToast(this, getResources().getString(R.string.voicemail_usage_hint), "L");
			new File(recordFilePath).delete();
			audioRegistrationText.setVisibility(View.GONE);
			commentInput.setVisibility(View.VISIBLE);
		} else {
			attachmentPath = recordFilePath;
			// Makes the file readable by all users, not only its owner.
			new File(attachmentPath).setReadable(true, false);
			attachmentType = "3";
			attachmentMimeType = "video/3gpp";
			showRecordedAudio();
		}
		// Released and rebuilt, because the recorder cannot record again after stop.
		recorder.release();
		initRecorder();
	}
	
	/**
	 * The name view stays empty but visible, so tapping it still removes the recording; the record
	 * button hides while the preview player shows.
	 */
	private void showRecordedAudio() {
		audioRegistrationText.setVisibility(View.GONE);
		commentInput.setVisibility(View.VISIBLE);
		canAttach = false;
		supportInvalidateOptionsMenu();
		attachmentNameView.setText("");
		attachmentNameView.setVisibility(View.VISIBLE);
		newAudioPlayer.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While the action helper's dialog is open, the picked image belongs to it. Otherwise the
		// URI is resolved to a path; when that fails, the image is loaded from the URI and
		// AttachedImageListener takes over behind a progress dialog.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			if (actionHelper != null && actionHelper.isShowing()) {
				actionHelper.handleActivityResult(requestCode, resultCode, data);
			} else {
	            suppressCleanup = false;
				attachmentPath = PathUtils.getPath(this, data.getData());
				if (attachmentPath == null || attachmentPath.isEmpty()) {
					showProgressDialog(getResources().getString(R.string.image_loading));
					ImageLoader.getInstance().loadImage(data.getData().toString(), AppState.exactImageOptions, new AttachedImageListener(this));
				} else {
					new File(attachmentPath).setReadable(true, false);
					attachmentType = "1";
					showImageAttachment();
				}
			}
		} else if (requestCode == 44 && resultCode == RESULT_OK) {
			String mimeType = getContentResolver().getType(data.getData());
			if (mimeType == null || !mimeType.equals("audio/ogg") && !mimeType.equals("audio/mpeg") && !mimeType.equals("audio/mpeg3") && !mimeType.equals("audio/x-mpeg-3")) {
				AppState.showToast(this, getResources().getString(R.string.audio_upload_not_valid), "L");
			} else {
				suppressCleanup = false;
				attachmentPath = PathUtils.getPath(this, data.getData());
				new File(attachmentPath).setReadable(true, false);
				if (attachmentPath.isEmpty()) {
					AppState.showToast(this, getResources().getString(R.string.audio_upload_not_valid), "L");
					attachmentPath = null;
				} else if (new File(attachmentPath).length() > 1048576) {
					AppState.showToast(this, getResources().getString(R.string.audio_upload_too_big), "L");
					attachmentPath = null;
				} else {
					attachmentType = "3";
					attachmentMimeType = mimeType;
					showAudioAttachment();
				}
			}
		}
	}
	
	/**
	 * Shows the file name without directory and extension: "/sdcard/DCIM/pic.jpg" displays "pic",
	 * and a path with no dot shows everything after the last slash.
	 */
	final void showImageAttachment() {
		if (attachmentPath.contains(".")) {
			attachmentNameView.setText(attachmentPath.substring(attachmentPath.lastIndexOf("/")+1, attachmentPath.lastIndexOf(".")));
		} else {
			attachmentNameView.setText(attachmentPath.substring(attachmentPath.lastIndexOf("/")+1, attachmentPath.length()));
		}
		canAttach = false;
		supportInvalidateOptionsMenu();
		attachmentNameView.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same name display as for images; the record button hides so only one attachment can exist.
	 */
	private void showAudioAttachment() {
		if (attachmentPath.contains(".")) {
			attachmentNameView.setText(attachmentPath.substring(attachmentPath.lastIndexOf("/")+1, attachmentPath.lastIndexOf(".")));
		} else {
			attachmentNameView.setText(attachmentPath.substring(attachmentPath.lastIndexOf("/")+1, attachmentPath.length()));
		}
		canAttach = false;
		supportInvalidateOptionsMenu();
		attachmentNameView.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // On the first load, comments left in the shared adapter from another post are cleared
	    // before page currentPage is fetched behind a progress dialog. firstLoad is not reset
	    // here.
	    if (firstLoad) {
	    	if (MainActivity.commentsAdapter != null && !MainActivity.commentsAdapter.threadUuid.equals(AppState.postRefUuids[0])) {
	    		MainActivity.commentsAdapter.comments.clear();
	    	}
	    	showProgressDialog(getResources().getString(R.string.comments_loading));
	    	loadComments(currentPage);
	    } else if (lastLoadTime + 300000 <= System.currentTimeMillis()){
	    	loadComments(currentPage);
	    }
	}
	
	/**
	 * currentPage is updated before the request, so the scroll listener's page check sees the
	 * requested page at once.
	 */
	public void loadComments(int loadPage) {
		currentPage = loadPage;
		AppState.sendGet("http://203.0.113.10:80/AppServer/v1/listComment?uuid_post=" + AppState.postRefUuids[0] + 
				"&uuid=" + AppState.userUuid + "&viewerUuid=" + AppState.postRefUuids[1] + "&page=" + String.valueOf(loadPage), 
				null, listResponseHandler);
		lastLoadTime = System.currentTimeMillis();
	}
	
	@Override
	public void onRefresh() {
		loadComments(currentPage);
		if (!refreshing && !firstLoad) {
			workerThread.removeTask(reloadRunnable);
			workerThread.post(reloadRunnable);
		}
	}
	
	/**
	 * Static, so it can be called without a reference to this activity; it redraws the shared
	 * adapter and allows the next check.
	 */
	public static void onOnlineStatusesLoaded() {
		if (MainActivity.commentsAdapter != null) {
			MainActivity.commentsAdapter.refresh();
		}
		refreshing = false;
	}
	
	/**
	 * Adapter notifications are switched off first. Event 30 writes love, like, dislike and MLDL
	 * from the data array into the matching comment, 20 removes selectedComment, and 40 reports a
	 * failed edit or delete; any other id only turns notifications off.
	 */
	public void onCommentEvent(String remoteEventUuid, int remoteEventId, String[] remoteEventData) {
		MainActivity.commentsAdapter.setNotifyOnChange(false);
		switch (remoteEventId) {
		case 30:
			for (CommentObject c : MainActivity.commentsAdapter.comments) {
				if (c.getUuid_comment().equals(remoteEventUuid)) {
					c.setLove(remoteEventData[0]);
					c.setLike(remoteEventData[1]);
					c.setDislike(remoteEventData[2]);
					c.setMLDL(remoteEventData[3]);
					MainActivity.commentsAdapter.onObject("other");
					break;
				}
			}
			break;
		case 40:
			selectedComment = null;
			dismissProgressDialog();
			AppState.showToast(CommentsActivity.this, getResources().getString(R.string.comment_edit_or_delete_error), "L");
			MainActivity.commentsAdapter.setNotifyOnChange(true);
			break;
		case 20:
			MainActivity.commentsAdapter.comments.remove(selectedComment);
			selectedComment = null;
			dismissProgressDialog();
			MainActivity.commentsAdapter.onObject("other");
			break;
		}
	}
	
	/**
	 * Setting both pages equal keeps the scroll listener's currentPage >= lastPage condition true.
	 */
	public void setReactionPage(int newPage) {
		currentPage = newPage;
		lastPage = newPage;
	}
	
	public void showReactionsList(int actionId, String type, String itemUuid) {
		new PostRequest(this).showReactions(actionId, type, itemUuid);
	}
	
	/**
	 * Cancels the pending online check, hands a "showUserRanking" result to the parent activity if
	 * there is one, or else sets it on this one, then closes.
	 */
	public void openUserProfile(String userUuid) {
		workerThread.removeTask(reloadRunnable);
		Intent intent = new Intent("showUserRanking").putExtra("userUuid", userUuid);
	    if (getParent() == null) {
	    	setResult(Activity.RESULT_OK, intent);
	    } else {
	    	getParent().setResult(Activity.RESULT_OK, intent);
	    }
	    finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Skipped while a picker is open. Otherwise the preview tag is cleared, and the recording
		// is deleted when the activity is finishing or the recording is not the current
		// attachment, so an attached recording survives a plain stop.
		if (!suppressCleanup) {
			stopProgressUpdates();
			if (AppState.currentAudioPlaying.equals("recorded_audio")) {
				AppState.currentAudioPlaying = "";
			}
			if (isFinishing() || !recordFilePath.equals(attachmentPath)) {
				new File(recordFilePath).delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the recorder's native resources; the recorder is not used after this.
		recorder.release();
	}

	@Override
	public void onDebounced(Object page) {
		loadComments((Integer) page);
		Log.d("COMMENTS_ACTIVITY", "Caricata pagina " + page);
	}
	
    public View makeView() {
        return new ImageView(this);
    }
    
    public void startImageCrop() {
		Crop.pickImage(this);
    }
    
    /**
     * Started with a 100 ms delay by startProgressUpdates and removed by stopProgressUpdates.
     */
    Runnable progressRunnable = new RecordedAudioProgress(this);
    
    /**
     * The tag is set first so the play button knows which audio holds the player. Reset returns
     * the player to the idle state that setDataSource needs, and preparation runs asynchronously.
     * The listeners move from the adapter to this activity, and the seek bar runs from 0 to 100.
     */
    public void playAudio(String caller, String audioPath) {
		try {
			AppState.currentAudioPlaying = caller;
			AppState.mediaPlayer.reset();
			AppState.mediaPlayer.setDataSource(audioPath);
			AppState.mediaPlayer.prepareAsync();
		 	AppState.mediaPlayer.setOnCompletionListener(this);
			AppState.mediaPlayer.setOnErrorListener(this);
		 	if (newAudioPlayPause != null) {
		 		newAudioPlayPause.setImageResource(R.drawable.ic_action_pause);
		 	}
		 	newAudioSeekBar.setProgress(0);
			newAudioSeekBar.setMax(100);
			startProgressUpdates();
		} catch (IllegalArgumentException iae) {
			Log.e("COMMENTS_ACTIVITY", "Errore nel metodo \"playAudio\"", iae);
		} catch (IllegalStateException ise) {
			Log.e("COMMENTS_ACTIVITY", "Errore nel metodo \"playAudio\"", ise);
		} catch (IOException ioe) {
			Log.e("COMMENTS_ACTIVITY", "Errore nel metodo \"playAudio\"", ioe);
		}
    }
    
    public void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 100);
    }
    
    public void stopProgressUpdates() {    
    	progressHandler.removeCallbacks(progressRunnable);
    }

	/**
	 * Returns the preview to its start: updates stop, the bar goes back to zero and the play icon
	 * returns.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (newAudioSeekBar != null) {
			stopProgressUpdates();
 			newAudioSeekBar.setProgress(0);
 			if (newAudioPlayPause != null) {
	 			newAudioPlayPause.setImageResource(R.drawable.ic_action_play);
 			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		stopProgressUpdates();
	}

	/**
	 * The bar's percentage is scaled to a position within the track's duration; updates restart
	 * after seeking whether or not the player is playing, and the bar is zeroed only when
	 * newAudioSeekBar is null.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (AppState.mediaPlayer.isPlaying()) {
            stopProgressUpdates();
            int totalDuration = AppState.mediaPlayer.getDuration();
            int seekPosition = TimeUtil.scaleByPercent(seekBar.getProgress(), totalDuration);
            AppState.mediaPlayer.seekTo(seekPosition);
            startProgressUpdates();
        } else if (newAudioSeekBar!= null) {
            int totalDuration = AppState.mediaPlayer.getDuration();
            int seekPosition = TimeUtil.scaleByPercent(seekBar.getProgress(), totalDuration);
            AppState.mediaPlayer.seekTo(seekPosition);
            startProgressUpdates();
		} else {
			seekBar.setProgress(0);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopProgressUpdates();
		if (newAudioPlayPause != null) {
			newAudioPlayPause.setImageResource(R.drawable.ic_action_play);
		}
		AppState.currentAudioPlaying = "";
		AppState.mediaPlayer.reset();
		Log.e("COMMENTS_ACTIVITY", "Errore del mediaplayer: what: " + what + "; extra: " + extra);
		return false;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Reset returns the recorder to its initial state, discarding the settings made in
		// initRecorder.
		mr.reset();
		Log.e("COMMENTS_ACTIVITY", "Errore del mediaRecorder: what: " + what + "; extra: " + extra);
	}
	
	/**
	 * Runs again after each supportInvalidateOptionsMenu call, so the attach item follows
	 * canAttach.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_comments, menu);
    	if (canAttach) {
    		menu.findItem(R.id.action_comments_attach).setVisible(true);
    	} else {
    		menu.findItem(R.id.action_comments_attach).setVisible(false);
    	}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;
		switch (item.getItemId()) {
		
		// The emoji popup and keyboard are closed before the picker opens; a missing focused view
		// makes the keyboard call throw, and that exception is caught and logged.
		case R.id.action_comments_attach:
			if (emojiPopup.isShowing()) {
				emojiPopup.dismiss();
			}
			try {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				Log.e("COMMENTS_ACTIVITY", "Exception nel chiudere la tastiera prima di scegliere un'immagine", e);
			}
            // Keeps onStop from cleaning up while the picker covers this screen.
            suppressCleanup = true;
			Crop.pickImage(this);
			eventHandled = true;
			break;
		default:
			eventHandled = super.onOptionsItemSelected(item);
			break;
		}
		return eventHandled;
	}
}
