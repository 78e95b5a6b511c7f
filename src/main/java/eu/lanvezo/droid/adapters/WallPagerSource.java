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
import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.e.PostImageLoadingListener;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.f.LikeDislikeLoveHandler;
import eu.lanvezo.droid.f.ProfileAudioHandler;
import eu.lanvezo.droid.f.ProfileAvatarHandler;
import eu.lanvezo.droid.f.ProfileImageHandler;
import eu.lanvezo.droid.utils.TimeUtil;
import eu.lanvezo.droid.objects.CommentObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the click, long-click, seek-bar and MediaPlayer completion/error listener for
 * every row. Handlers tell rows apart by view id and by the string tags that getView sets on each
 * view.
 */
public class WallPagerSource extends ArrayAdapter<CommentObject> implements
		android.media.MediaPlayer.OnCompletionListener, 
		android.media.MediaPlayer.OnErrorListener,
		View.OnClickListener, 
		View.OnLongClickListener, 
		SeekBar.OnSeekBarChangeListener, 
		AudioCallback,
		EventListener { 

    public String threadUuid = null;
	/**
	 * The same list handed to the ArrayAdapter superclass, so findComment searches exactly the
	 * entries the adapter displays.
	 */
	public ArrayList<CommentObject> comments;
	/**
	 * Parses the stored date strings for relative display; a string that does not match makes
	 * getView show the raw text instead.
	 */
	SimpleDateFormat dateFormat;
	/**
	 * Starts as "" rather than null so the equals call in getView never meets a null. It is
	 * cleared after any row runs its media block.
	 */
	String mediaPendingUuid;						//Tiene traccia dell'uuid del commento il cui multimedia è appena arrivato: è il media che dovrà essere mostrato al prossimo aggiornamento della lista
	/**
	 * Reaction code of the last tap: "1" like, "2" dislike, "3" love. onEvent writes it into a
	 * reaction result with code 30.
	 */
	String pendingReaction;
	/**
	 * False when the tapped reaction equals the comment's current one; onEvent then reports "0",
	 * meaning the reaction was removed.
	 */
	boolean reactionChanged;
	/**
	 * Set by getView when a row rebinds the same comment that still has media, which forces the
	 * media block to run again. It is reset to false at the end of each getView call.
	 */
	boolean hasMedia;
	Debouncer dispatcher;
	Map<String, Boolean> expandedStates;			//Questa mappa tiene traccia dello stato expanded/collapsed di ogni messageview di ogni singolo post visibile nella listview. Serve a mantenere consistente lo stato expanded/collapsed durante scroll, update delle reactions etc
	private DisplayMetrics displayMetrics;
	ProfileAvatarHandler avatarHandler;
	ProfileImageHandler profileImageHandler;
	LikeDislikeLoveHandler reactionHandler;
	ProfileAudioHandler audioHandler;
	PostImageLoadingListener postImageListener;
	ProfileImageLoadingListener profileImageListener;
	
	//Questi sono i riferimenti alle view degli audio player
	ImageView playPauseButton;
	/**
	 * These views belong to the row currently bound to AppState.mediaPlayer. progressUpdater,
	 * onCompletion and onError write to them, and getView and playAudio repoint them when another
	 * row takes over.
	 */
	SeekBar audioSeekBar;
	TextView durationView;
	TextView elapsedView;
	/**
	 * Created on the constructing thread; progressUpdater reposts itself on it every 100 ms while
	 * audio plays.
	 */
	Handler handler = new Handler();
	
	/**
	 * Builds every handler and listener with this adapter as the callback target, so network and
	 * image results come back into this instance.
	 */
	public WallPagerSource(Context context, ArrayList<CommentObject> comments, String threadUuid) {
		super(context, R.layout.comment_single, comments);
		this.comments = comments;
		this.threadUuid = threadUuid;
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		this.dispatcher = new Debouncer<Object>(this, 300);
		// "" means no media is waiting to be shown.
		this.mediaPendingUuid = "";
		// An absent key means the message fits or has not been measured yet; false means
		// collapsed, true means expanded.
		this.expandedStates = new HashMap<String, Boolean>();
		this.displayMetrics = context.getResources().getDisplayMetrics();
		this.profileImageHandler = new ProfileImageHandler(this);
        this.avatarHandler = new ProfileAvatarHandler(this);
        this.reactionHandler = new LikeDislikeLoveHandler(this);
        this.audioHandler = new ProfileAudioHandler(this);
        this.postImageListener = new PostImageLoadingListener();
        this.profileImageListener = new ProfileImageLoadingListener();
	}
	
	/**
	 * Binds one row. Tags are set first because the click handlers parse them. holder.uuid still
	 * holds the previously shown comment until the last step, so the media block can tell whether
	 * this is a rebind of the same comment or a recycled row.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder holder; 
        CommentObject entry = getItem(position);
        String thisCommentUuid = entry.getUuid_comment();
        String thisUserUuid = entry.getUuid();
        
        // Only freshly inflated rows wire their children to this adapter; recycled rows keep those
        // listeners and just receive new tags below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_single, parent, false);
            holder = new PostViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(R.id.commentImg);
            holder.friendIconView = (ImageView)convertView.findViewById(R.id.commentFriendIcon);
            holder.usernameView = (TextView)convertView.findViewById(R.id.commentUsername);
            holder.usernameView.setOnClickListener(this);
            holder.dateView = (TextView)convertView.findViewById(R.id.commentDate);
            holder.messageView = (TextView)convertView.findViewById(R.id.commentMessage);
            holder.expandCollapseView = (TextView)convertView.findViewById(R.id.commentExpandCollapseTextView);
            holder.expandCollapseView.setOnClickListener(this);
            holder.viewSwitcher = (ViewSwitcher)convertView.findViewById(R.id.commentViewSwitcher);
            holder.viewSwitcher.setOnClickListener(this);
            holder.audioPlayer = (RelativeLayout)convertView.findViewById(R.id.commentAudioPlayer);
            holder.playPauseButton = (ImageView)convertView.findViewById(R.id.commentPlayPause);
            holder.playPauseButton.setOnClickListener(this);
            holder.audioSeekBar = (SeekBar)convertView.findViewById(R.id.commentAudioProgressBar);
            holder.audioSeekBar.setOnSeekBarChangeListener(this);
            holder.elapsedTimeView = (TextView)convertView.findViewById(R.id.commentAudioElapsedTime);
            holder.durationView = (TextView)convertView.findViewById(R.id.commentAudioDuration);
            holder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.commentImageRelativeLayout);
            holder.imageView = (ImageView)convertView.findViewById(R.id.commentImage);
            holder.imageProgressBar = (ProgressBar)convertView.findViewById(R.id.postImageProgressBar);
            holder.loveCountView = (TextView)convertView.findViewById(R.id.loveCountTextView);
            holder.likeCountView = (TextView)convertView.findViewById(R.id.likeCountTextView);
            holder.dislikeCountView = (TextView)convertView.findViewById(R.id.dislikeCountTextView);
            holder.loveLayout = (LinearLayout)convertView.findViewById(R.id.love);
            holder.likeLayout = (LinearLayout)convertView.findViewById(R.id.like);
            holder.dislikeLayout = (LinearLayout)convertView.findViewById(R.id.dislike);
            holder.loveIcon = (ImageView)convertView.findViewById(R.id.loveIcon);
            holder.likeIcon = (ImageView)convertView.findViewById(R.id.likeIcon);
            holder.dislikeIcon = (ImageView)convertView.findViewById(R.id.dislikeIcon);
            holder.loveLayout.setOnClickListener(this);
            holder.loveLayout.setOnLongClickListener(this);
            holder.likeLayout.setOnClickListener(this);
            holder.likeLayout.setOnLongClickListener(this);
            holder.dislikeLayout.setOnClickListener(this);
            holder.dislikeLayout.setOnLongClickListener(this);
            // Placeholder that a real comment uuid is not expected to match, so the first bind
            // takes the "different comment" path and loads media.
            holder.uuid = "NESSUNO";
            convertView.setTag(holder);
        } else {
        	holder = (PostViewHolder)convertView.getTag();
        }
        
        /*
         * Se l'utente non è nella lista di quelli conosciuti, lo aggiungo come offline per poterne poi aggiornare lo stato online/offline
         */
        if (!AppState.onlineMap.containsKey(thisUserUuid)) {
        	AppState.onlineMap.put(thisUserUuid, false);
        	AppState.uuidsList.add(thisUserUuid);
        }
        
        //Definire i tag di ogni view che verrà poi utilizzato nel click listener
        String tagString = thisCommentUuid + ";" + thisUserUuid + ";" + entry.getPage();
        holder.expandCollapseView.setTag(thisCommentUuid);
        holder.loveLayout.setTag(tagString + ";" + entry.getMLDL());
        holder.likeLayout.setTag(tagString + ";" + entry.getMLDL());
        holder.dislikeLayout.setTag(tagString + ";" + entry.getMLDL());
        holder.viewSwitcher.setTag(tagString);
        holder.playPauseButton.setTag(tagString);
        holder.audioSeekBar.setTag(thisCommentUuid);
        holder.usernameView.setTag(thisUserUuid);
        
        //Impostazione dei dati di base del post
        holder.usernameView.setText(entry.getFirstName() + " " + entry.getLastName());
    	//Impostare l'icona che indica se l'utente è un amico oppure no
		if (AppState.friendsList.contains(thisUserUuid)) {
			holder.friendIconView.setVisibility(View.VISIBLE);
		} else {
			holder.friendIconView.setVisibility(View.GONE);
		}

		try {
			// The parsed time is moved one second earlier before being compared with now. A
			// minResolution of 0 lets spans as small as seconds be shown.
			holder.dateView.setText(DateUtils.getRelativeTimeSpanString(dateFormat.parse(entry.getDate()).getTime() - DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), 0));
		} catch (ParseException e) {
			Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nel parsing di una data con SimpleDateFormat", e);
			holder.dateView.setText(entry.getDate());
		}
		if (entry.getMessage().isEmpty()) {
        	holder.messageView.setVisibility(View.GONE);
        	holder.expandCollapseView.setVisibility(View.GONE);
        } else {
        	holder.messageView.setVisibility(View.VISIBLE);
			try {
				// Messages are stored URL-encoded, so "%20" and "+" both come out as spaces.
				holder.messageView.setText(URLDecoder.decode(entry.getMessage(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e("LANVEZO_COMMENTS_ADPTR", "Encoding non supportato.", e);
			}
    		//Impostazione dell'altezza del messageview (200 oppure altezza del contenuto)
			holder.messageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;	//Ripristino la dimensione variabile del messaggio
        	if (!expandedStates.containsKey(thisCommentUuid)) {				//Se non esiste alcuna entry nella mappa, significa che è la prima volta che viene calcolata l'altezza e quindi lo stato di collapse/expand
        		// Converts the measured pixel height to dp and adds 0.5. For example, 480 px at
        		// density 2.0 gives 240.5 dp, which is over 200, so the row starts collapsed with
        		// the expand label and a false entry in the map.
        		double actualHeight = AppState.measureTextHeight(getContext(), holder.messageView.getText(), (int)holder.messageView.getTextSize(), displayMetrics.widthPixels, holder.messageView.getTypeface(), 0) / displayMetrics.density + 0.5;
    			if (actualHeight > 200) {							//Verifico se il testo supera i 200dp
    				holder.messageView.getLayoutParams().height = 200;
    				holder.expandCollapseView.setVisibility(View.VISIBLE);
    				holder.expandCollapseView.setText(R.string.expand_post);
            		expandedStates.put(thisCommentUuid, false);
    			} else {
    				holder.expandCollapseView.setVisibility(View.GONE);
    			}
        	} else {
        		// Re-measured on every rebind because the text may have changed. If it now fits,
        		// the entry is removed and the toggle is hidden.
        		double actualHeight = AppState.measureTextHeight(getContext(), holder.messageView.getText(), (int)holder.messageView.getTextSize(), displayMetrics.widthPixels, holder.messageView.getTypeface(), 0) / displayMetrics.density + 0.5;
        		if (actualHeight <= 200) {
        			holder.expandCollapseView.setVisibility(View.GONE);
        			expandedStates.remove(thisCommentUuid);
        		} else {
        			holder.expandCollapseView.setVisibility(View.VISIBLE);
        			//Controllo se lo stato su cui si trova in questo istante il post è espanso oppure collassato
        			if (!expandedStates.get(thisCommentUuid)) {
        				holder.messageView.getLayoutParams().height = 200;
        				holder.expandCollapseView.setText(R.string.expand_post);
        			} else if (expandedStates.get(thisCommentUuid)) {
        				holder.expandCollapseView.setText(R.string.collapse_post);
        			}
        		}
        	}
        }
		    
		/*
		 * holder.uuid contiene l'uuid del commento mostrato per ultimo in questa view.
		 * Se la view mostra già questo commento, il multimedia viene ricaricato solo se il commento ne ha uno (hasMedia) oppure se è appena arrivato (mediaPendingUuid)
		 */
		if (holder.uuid.equals(thisCommentUuid)) {
			// A stored media entry for a comment that no longer carries multimedia is dropped and
			// the switcher is hidden.
			if (AppState.postMultimediaFiles.containsKey(thisCommentUuid)) {
				if (entry.getMultimedia() == null || entry.getMultimedia().isEmpty()) {
					AppState.postMultimediaFiles.remove(thisCommentUuid);
					holder.viewSwitcher.setVisibility(View.GONE);
					holder.imageView.setImageDrawable(null);
				} else {
					hasMedia = true;
				}
			} else if (entry.getMultimedia() != null && !entry.getMultimedia().isEmpty()) {
				hasMedia = true;
			}
		}
		
		// The media block runs when the row shows a different comment, when this comment's media
		// just arrived, or when hasMedia was set above. A same-comment rebind without media leaves
		// the media views as they are.
		if (!holder.uuid.equals(thisCommentUuid)	|| mediaPendingUuid.equals(thisCommentUuid) || hasMedia) {
			/*
			 * Settiamo la visibilità visto che è una convertview e non sappiamo se contiene qualche roba
			 */
			holder.viewSwitcher.setVisibility(View.VISIBLE);
			/*
	    	 * lo switcher potrebbe essere rimasto in una visualizzazione per un'altro caso d'uso, quindi si controlla di essere nella vista corretta prima di cominciare a caricare roba
	    	 */
			if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer) {
				holder.viewSwitcher.showPrevious();
			}
			
			// A null or empty type falls through to the else branch, which hides the switcher and
			// clears the image.
			if (entry.getMultimedia_type() != null && !entry.getMultimedia_type().equals("")) {
				if (entry.getMultimedia_type().equals("1")) {
					//IMAGE
					if (AppState.postMultimediaFiles.containsKey(thisCommentUuid) && AppState.postMultimediaFiles.get(thisCommentUuid)[0].equals("1") && AppState.postMultimediaFiles.get(thisCommentUuid)[1].equals("error")) {
						holder.imageView.setAdjustViewBounds(false);
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
						holder.imageView.setImageResource(R.drawable.image_not_found_icon);
					} else if (AppState.postMultimediaFiles.containsKey(thisCommentUuid) && AppState.postMultimediaFiles.get(thisCommentUuid)[0].equals("1")) {
						holder.imageProgressBar.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(entry.getMultimedia(), holder.imageView, AppState.exactImageOptions, this.postImageListener);
					} else {
						AppState.postMultimediaFiles.put(thisCommentUuid, new String[]{"1", "todo"});
						holder.imageView.setAdjustViewBounds(false);
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
						ImageLoader.getInstance().displayImage(entry.getMultimedia(), holder.imageView, AppState.exactImageOptions, this.postImageListener);
						holder.imageProgressBar.setVisibility(View.VISIBLE);
					}
				} else if (entry.getMultimedia_type().equals("3")) {
					// Null when this audio comment has never been bound before; that case is
					// handled by the final else below.
					String[] value = AppState.postMultimediaFiles.get(thisCommentUuid);
					ImageLoader.getInstance().cancelDisplayTask(holder.imageView);		//Visto che il multimedia che mostriamo può cambiare a seconda dei casi, ABORTIAMO qualsiasi tentativo di caricamento di una delle pic
					if (value != null && value[0].equals("3")) {
						//Visto che le convertView vengono riciclate e quindi potrebbero avere l'audio player attivo su un'altro comment, ci assicuriamo di mostrare la view corretta
						if (value[1].equals("error")) {
							if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer)
								holder.viewSwitcher.showPrevious();
							holder.imageProgressBar.setVisibility(View.GONE);
							holder.imageView.setAdjustViewBounds(false);
							holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
							holder.imageView.setImageResource(R.drawable.image_not_found_icon);
						} else if (value[1].equals("todo")) {
							if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer)
								holder.viewSwitcher.showPrevious();
							holder.imageProgressBar.setVisibility(View.GONE);
							holder.imageView.setAdjustViewBounds(false);
							holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
							holder.imageView.setImageResource(R.drawable.play_audio_icon);
						} else if (value[1].equals("loading")) {
							if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer)
								holder.viewSwitcher.showPrevious();
							holder.imageView.setAdjustViewBounds(false);
							holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
							holder.imageView.setImageDrawable(null);
							holder.imageProgressBar.setVisibility(View.VISIBLE);
						} else if (value[1].equals("done")) {
							if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentImageRelativeLayout)
								holder.viewSwitcher.showNext();
							holder.audioPlayer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							holder.imageView.setImageDrawable(null);
							holder.imageProgressBar.setVisibility(View.GONE);
							if (AppState.currentAudioPlaying.equals(thisCommentUuid)) {
								//Il player attivo ora è in questa view
								audioSeekBar = holder.audioSeekBar;
								elapsedView = holder.elapsedTimeView;
								durationView = holder.durationView;
								playPauseButton = holder.playPauseButton;
								if (AppState.mediaPlayer.isPlaying()) {
									holder.playPauseButton.setImageResource(R.drawable.ic_action_pause);
									startProgressUpdates();
								} else {
									holder.playPauseButton.setImageResource(R.drawable.ic_action_play);
									startProgressUpdates();
								}
							} else {
								holder.playPauseButton.setImageResource(R.drawable.ic_action_play);
							}
						}
					} else {
						if (holder.viewSwitcher.getCurrentView().getId() == R.id.commentAudioPlayer)
							holder.viewSwitcher.showPrevious();
						// First sight of an audio comment. Slot 2 is the multimedia string with
						// "multimediaFile" replaced by "multimediaFilePic", e.g.
						// ".../multimediaFile/a1" becomes ".../multimediaFilePic/a1". onClick
						// later uses that slot both as the GET target and as the local file name.
						AppState.postMultimediaFiles.put(thisCommentUuid, new String[]{"3", "todo", entry.getMultimedia().replace("multimediaFile", "multimediaFilePic")});
						holder.imageProgressBar.setVisibility(View.GONE);
						holder.imageView.setAdjustViewBounds(false);
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
						holder.imageView.setImageResource(R.drawable.play_audio_icon);
					}
				}
			} else {
				holder.viewSwitcher.setVisibility(View.GONE);
				holder.imageView.setImageDrawable(null);
			}
	        
			// Cleared by whichever row runs the media block, once the pending media has been
			// applied.
			mediaPendingUuid = "";
		}
		// Reset for every row so a true value does not carry over to the next getView call.
		hasMedia = false;
		
		/*
		 * Si controlla che l'immagine utente sia presente nella lista, altrimenti la richiediamo 
		 */
		if (AppState.profileImagesMap.containsKey(thisUserUuid) && AppState.profileImagesMap.get(thisUserUuid).equals("error")) {
        	holder.avatarView.setImageResource(R.drawable.default_avatar);
        } else if (thisUserUuid.equals(AppState.userUuid)) {
        	holder.avatarView.setImageDrawable(AppState.placeholderDrawable);
        } else if (!AppState.profileImagesMap.containsKey(thisUserUuid)) {
        	AppState.profileImagesMap.put(thisUserUuid, "todo");													//Segno nella mappa che l'immagine è in caricamento
        	// The md5 query parameter gives a new request URL whenever the profile image changes.
        	ImageLoader.getInstance().displayImage(entry.getProfileImage() + "?md5=" + entry.getProfileImageMd5(), holder.avatarView, AppState.defaultImageOptions, this.profileImageListener);
        	holder.avatarView.setImageResource(R.drawable.default_avatar);
        } else if (holder.avatarView.getTag() == null || !(((String)holder.avatarView.getTag()).equals(entry.getProfileImageMd5())) ) {
        	ImageLoader.getInstance().displayImage(entry.getProfileImage() + "?md5=" + entry.getProfileImageMd5(), holder.avatarView, AppState.defaultImageOptions, this.profileImageListener);
        }
        // Stored after the checks so the next bind of this row can compare against it.
        holder.avatarView.setTag(entry.getProfileImageMd5());
        
        //Impostazione dell'icona della reaction
        if (!entry.getMLDL().equals("0")) {
			if (entry.getMLDL().equals("1")) {
				holder.likeIcon.setImageResource(R.drawable.like_icon_selected);
				holder.dislikeIcon.setImageResource(R.drawable.dislike_icon);
				holder.loveIcon.setImageResource(R.drawable.love_empty_icon);
			} else if (entry.getMLDL().equals("2")) {
				holder.likeIcon.setImageResource(R.drawable.like_icon);
				holder.dislikeIcon.setImageResource(R.drawable.dislike_icon_selected);
				holder.loveIcon.setImageResource(R.drawable.love_empty_icon);
			} else if (entry.getMLDL().equals("3")) {
				holder.likeIcon.setImageResource(R.drawable.like_icon);
				holder.dislikeIcon.setImageResource(R.drawable.dislike_icon);
				holder.loveIcon.setImageResource(R.drawable.love_empty_icon_selected);
			}
		} else{
			holder.likeIcon.setImageResource(R.drawable.like_icon);
			holder.dislikeIcon.setImageResource(R.drawable.dislike_icon);
			holder.loveIcon.setImageResource(R.drawable.love_empty_icon);
		}
		//Impostazione contatori reactions
    	holder.loveCountView.setText(entry.getLove());
    	holder.likeCountView.setText(entry.getLike());
    	holder.dislikeCountView.setText(entry.getDislike());
    	
    	//Impostare l'username colorato se l'utente è online
		if (AppState.onlineMap.containsKey(thisUserUuid)) {
			if (AppState.onlineMap.get(thisUserUuid)) {
				holder.usernameView.setTextColor(AppState.onlineColorStateList);
			} else {
				holder.usernameView.setTextColor(AppState.offlineColorStateList);
			}
		}
		
		// Recorded last, so the next getView on this row compares against the comment just bound.
		holder.uuid = thisCommentUuid;
        return convertView;
    }
	
	/**
	 * Schedules the same "online" event used for presence changes, which ends in a debounced
	 * notifyDataSetChanged.
	 */
	public void refresh() {
		onObject("online");
	}
	
	@Override
	public void onClick(View v) {
		// Every tag handled here starts with a uuid, whether plain or ';'-separated, so element 0
		// is the comment uuid or, for the username view, the user uuid.
		String uuid = ((String)v.getTag()).split(";")[0];
		switch (v.getId()) {
		case R.id.commentViewSwitcher:

	    	CommentObject currentComment = (CommentObject) findComment(uuid);
	    	//Audio: se è mostrata la pic si avvia il get dell'audio; immagine: si apre a schermo intero oppure se ne riprova il caricamento
	    	if (currentComment.getMultimedia_type().equals("3")) {
	    		final ViewSwitcher switcher = (ViewSwitcher) v;
	    		if (switcher.getCurrentView().getId() == R.id.commentImageRelativeLayout) {
	    			//Facciamo partire il get dell'audio!!
	    			AppState.postMultimediaFiles.put(uuid, new String[]{"3", "loading", currentComment.getMultimedia().replace("multimediaFile", "multimediaFilePic")});
	    			AppState.sendGet(currentComment.getMultimedia().replace("multimediaFile", "multimediaFilePic"), null, audioHandler);
	    			ImageView audioImage = (ImageView)v.findViewById(R.id.commentImage);
	    			audioImage.setImageDrawable(null);
	    			v.findViewById(R.id.postImageProgressBar).setVisibility(View.VISIBLE);
	    			AppState.currentAudioPlaying = uuid;
	    			playPauseButton = (ImageView)((RelativeLayout)v.getParent()).findViewById(R.id.commentPlayPause);
	    		}
	    	} else if (currentComment.getMultimedia_type().equals("1")) {
	    		if (currentComment.getMultimedia() != null && !currentComment.getMultimedia().isEmpty() && AppState.postMultimediaFiles.containsKey(uuid)) {
	    			if (!(AppState.postMultimediaFiles.get(uuid)[1].equals("error"))) {
	    				MainActivity.openFullscreenImage((CommentsActivity)getContext(), currentComment.getMultimedia());
	    			} else {
	    				AppState.postMultimediaFiles.put(uuid, new String[]{"1", "todo"});
		    			onObject(new String[]{"image", uuid});
	    			}
	    		}
	    	}
			break;
		case R.id.love:
			// tag[0] is the comment, tag[1] its author, tag[2] the page (parsed as an int), tag[3]
			// the current reaction code. The reaction page is handed to the activity before the
			// request is sent.
			String[] tag = ((String)v.getTag()).split(";");
			
			RequestParams params = new RequestParams();
			params.add("uuid_item", tag[0]);
			params.add("uuid_user_item", tag[1]);
			params.add("uuid", AppState.userUuid);
			params.add("name", AppState.getCredentials()[0]);
			params.add("like", "0");
			params.add("dislike", "0");
			params.add("love", "1");
			params.add("type", "COMMENT");
			((CommentsActivity)getContext()).setReactionPage(Integer.parseInt(tag[2]));
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params, reactionHandler);
			pendingReaction = "3";
			// Example: if the current code is "3", love is tapped again, reactionChanged becomes
			// false, and onEvent reports "0". If the current code is "1", it becomes true, and
			// onEvent reports "3".
			reactionChanged = (tag[3].equals("0") || !tag[3].equals("3"));
			
			break;
		// Same request as love, with like=1; a repeated like on a liked comment reports "0"
		// through onEvent.
		case R.id.like:
			tag = ((String)v.getTag()).split(";");
			params = new RequestParams();
			params.add("uuid_item", tag[0]);
			params.add("uuid_user_item", tag[1]);
			params.add("uuid", AppState.userUuid);
			params.add("name", AppState.getCredentials()[0]);
			params.add("like", "1");
			params.add("dislike", "0");
			params.add("love", "0");
			params.add("type", "COMMENT");
			((CommentsActivity)getContext()).setReactionPage(Integer.parseInt(tag[2]));
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params, reactionHandler);
			pendingReaction = "1";
			reactionChanged = (tag[3].equals("0") || !tag[3].equals("1"));
			
			break;
		// Same request as love, with dislike=1; a repeated dislike on a disliked comment reports
		// "0" through onEvent.
		case R.id.dislike:
			tag = ((String)v.getTag()).split(";");
			params = new RequestParams();
			params.add("uuid_item", tag[0]);
			params.add("uuid_user_item", tag[1]);
			params.add("uuid", AppState.userUuid);
			params.add("name", AppState.getCredentials()[0]);
			params.add("like", "0");
			params.add("dislike", "1");
			params.add("love", "0");
			params.add("type", "COMMENT");
			((CommentsActivity)getContext()).setReactionPage(Integer.parseInt(tag[2]));
			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", params, reactionHandler);
			pendingReaction = "2";
			reactionChanged = (tag[3].equals("0") || !tag[3].equals("2"));
			
			break;
		case R.id.commentUsername:
			((CommentsActivity)getContext()).openUserProfile((String)v.getTag());
			break;
		case R.id.commentExpandCollapseTextView:
			// The toggle is visible only when getView has stored a state for this uuid. It flips
			// the map entry and switches the sibling message between the fixed height and
			// WRAP_CONTENT.
			TextView messageView = (TextView)((RelativeLayout)v.getParent()).findViewById(R.id.commentMessage);
			if (expandedStates.get(uuid)) {							//Si controlla se è espanso
        		expandedStates.put(uuid, false);
        		messageView.getLayoutParams().height = 200;
        		((TextView)v).setText(R.string.expand_post);
        	} else {
        		expandedStates.put(uuid, true);
        		messageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        		((TextView)v).setText(R.string.collapse_post);
        	}
			break;
		case R.id.commentPlayPause:
			//Caso in cui il mediaplayer ha già caricato l'audio di questo commento: play/pausa diretti
			if (playPauseButton != null && AppState.currentAudioPlaying.equals(uuid)) {
				if (AppState.mediaPlayer.isPlaying()) {
					AppState.mediaPlayer.pause();
					handler.removeCallbacks(progressUpdater);
					playPauseButton.setImageResource(R.drawable.ic_action_play);
				} else {
					AppState.mediaPlayer.start();
					startProgressUpdates();
					playPauseButton.setImageResource(R.drawable.ic_action_pause);
				}
			} else {
				// Otherwise the file path is built with the same directory rule as onBinary, e.g.
				// storage root + "/LanveZo/Audio" + "/" + slot 2 of the stored entry.
				File audioFile;
				if (AppState.isExternalStorageMounted()) {
					audioFile = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio");
				} else {
					audioFile = new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio");
				}
				
				playAudio(v, uuid, audioFile + "/" + AppState.postMultimediaFiles.get(uuid)[2]);
			}
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Long presses are bound only on the three reaction layouts, whose tags start with the
		// comment uuid.
		String uuid = ((String)v.getTag()).split(";")[0];
		
		switch (v.getId()) {
			case R.id.love:
				CommentObject tempPost = (CommentObject)findComment(uuid);
				int loves = Integer.parseInt(tempPost.getLove());
				// The reactions list opens only when the count is not zero. The count string must
				// parse as an int.
				if (loves != 0) {
					((CommentsActivity)getContext()).showReactionsList(31244, "COMMENT", uuid);
				}
			break;
			case R.id.like:
				tempPost = (CommentObject)findComment(uuid);
				int likes = Integer.parseInt(tempPost.getLike());
				if (likes != 0) {
					((CommentsActivity)getContext()).showReactionsList(98952, "COMMENT", uuid);
				}
			break;
			case R.id.dislike:
				tempPost = (CommentObject)findComment(uuid);
				int dislikes = Integer.parseInt(tempPost.getDislike());
				if (dislikes != 0) {
					((CommentsActivity)getContext()).showReactionsList(45644, "COMMENT", uuid);
				}
			break;
		}
		
		// Returning true consumes the long press, so Android does not also deliver onClick for the
		// same gesture.
		return true;
	}
	
	@Override
	public void onDebounced(Object event) {
		// "online", "other" and "avatar" all redraw the list. runOnUiThread is used because this
		// may run off the UI thread.
		if (event.equals("online")) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else if (event.equals("other")) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else if (event.equals("avatar")) {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		} else if (event instanceof String[]) {
			if (((String[])event)[0].equals("audio") || ((String[])event)[0].equals("image")) {
				mediaPendingUuid = ((String[])event)[1];
				((Activity)getContext()).runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onMessage(String uuid, String result) {
		// Stores an avatar result for a user uuid; getView treats "error" as a failed load and any
		// other stored value as already requested.
		AppState.profileImagesMap.put(uuid, result);
	}

	@Override
	public void onMessageList(String uuid, String[] result) {
		//In questa risposta ho ricevuto il multimedia del commento --> Lo inserisco nella mappa, dopodichè rigenero la lista e notifico l'interfaccia che deve andare a caricare il file
		AppState.postMultimediaFiles.put(uuid, result);
		onObject(new String[]{"audio", uuid});
		if (result[0].equals("3") && !result[1].equals("error")) {
			// Playback starts automatically only for the comment that was tapped last, and only
			// when the status is not "error". It uses the play button captured in onClick.
			if (uuid.equals(AppState.currentAudioPlaying)) {
				playAudio(playPauseButton, uuid, (AppState.isExternalStorageMounted() ? new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio") : new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio")) + "/" + result[2]);
			}
		}
	}

	/**
	 * Writes downloaded audio bytes under the Audio folder, creating it when missing. Returns
	 * false on any IOException.
	 */
	@Override
	public boolean onBinary(byte[] image, String filename) {
		//Scrivo il byte array nel file audio
		FileOutputStream outputStream = null;
		try { 
			File imageDir;
			if (AppState.isExternalStorageMounted()) {
				imageDir = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio");
			} else {
				imageDir = new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio");
			}
			
			if (!imageDir.exists())
				imageDir.mkdirs();
			
			File file = new File(imageDir, filename);
			// Rejects names that resolve outside the folder, e.g. "../x", by comparing canonical
			// paths before anything is written.
			if (!file.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Nome file non valido: " + filename);
			}
			outputStream = new FileOutputStream(file);
			outputStream.write(image);
			outputStream.close();
			// Makes the file readable by every user, not only its owner.
			file.setReadable(true, false);
			
			return true;
		} catch (IOException e) {
			Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nel salvataggio di un file audio nella cache", e);
			return false;
		} finally {
			// Closing a FileOutputStream that the try block already closed has no effect, so this
			// close matters only when writing failed.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nella chiusura dell'outputstream", e);
				}
			}
		}
	}

	@Override
	public void onObject(Object obj) {
		// Every redraw request, from this adapter or from its handlers, goes through the
		// dispatcher rather than redrawing at once.
		dispatcher.schedule(obj);
	}


	/**
	 * Response code 30 carries a reaction result. Slot 3 is overwritten with the tapped code, or
	 * "0" when the tap repeated the current reaction, before every event is forwarded to
	 * CommentsActivity.
	 */
	public void onEvent(String action, int responseCode, String[] result) {
		if (responseCode == 30) {
			if (reactionChanged) {
				result[3] = pendingReaction;
			} else {
				result[3] = "0";
			}
		}
		((CommentsActivity)getContext()).onCommentEvent(action, responseCode, result);
	}
	
	/**
	 * Linear scan that returns the first entry with this comment uuid, or null when none matches.
	 */
	public Object findComment(String uuidComment) {
		for(CommentObject post : comments) {
            if(post.getUuid_comment().equals(uuidComment)) {
            	return post;
            }
        }

        return null;
	}

	/*
	 * METODI PER L'AUDIO PLAYER
	 */
	public void playAudio(View sender, String uuid, String filePath) {
		/*
    	 * Qui si deve andare ad aggiornare le var globali che controllano l'audio, cioè settare i riferimenti per l'audio player
    	 * Cancellare eventuali queue nel mediaplayer, tutti i callback nell'handler, resettare i thumbs etc
    	 */
		
		try {
			// Drops pending progress updates first so they cannot write to the previous row's
			// views.
			handler.removeCallbacks(progressUpdater);
			//Se c'era un audio player attivo, si resettano i riferimenti all'audioplayer precedente
			if (audioSeekBar != null) {
				audioSeekBar.setProgress(0);
				elapsedView.setText("00:00");
				durationView.setText("00:00");
				if (playPauseButton != null) {
					playPauseButton.setImageResource(R.drawable.ic_action_play);
				}
			}
			
			//Settare i riferimenti giusti sia quelli "globali" che quelli nell'adapter
			AppState.currentAudioPlaying = uuid;
			// sender is a play button; its parent RelativeLayout holds the seek bar and time views
			// of the same row.
			audioSeekBar = (SeekBar)((RelativeLayout)sender.getParent()).findViewById(R.id.commentAudioProgressBar);
			elapsedView = (TextView)((RelativeLayout)sender.getParent()).findViewById(R.id.commentAudioElapsedTime);
			durationView = (TextView)((RelativeLayout)sender.getParent()).findViewById(R.id.commentAudioDuration);
			playPauseButton = (ImageView)sender;
			
			//Preparazione del mediaplayer con il nuovo file
			AppState.mediaPlayer.reset();
			AppState.mediaPlayer.setDataSource(filePath);
			AppState.mediaPlayer.prepareAsync();
			AppState.mediaPlayer.setOnCompletionListener(this);
			AppState.mediaPlayer.setOnErrorListener(this);
			playPauseButton.setImageResource(R.drawable.ic_action_pause);
			audioSeekBar.setProgress(0);
			// Seek-bar progress runs from 0 to 100, matching the TimeUtil.percentOf and
			// scaleByPercent conversions used elsewhere.
			audioSeekBar.setMax(100);
			startProgressUpdates();
		} catch (IllegalArgumentException e) {
			Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nel metodo \"playAudio\"", e);
		} catch (IllegalStateException e) {
			Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nel metodo \"playAudio\"", e);
		} catch (IOException e) {
			Log.e("LANVEZO_COMMENTS_ADPTR", "Errore nel metodo \"playAudio\"", e);
		}
	}
	
	public void startProgressUpdates(){
	    handler.postDelayed(progressUpdater, 100);
	}
	public void stopProgressUpdates(){
		handler.removeCallbacks(progressUpdater);
	}
	
	private Runnable progressUpdater = new Runnable() {
			@Override
	    	public void run () {
	    		// Stops itself when the player is idle or paused. It also stops rescheduling once
	    		// the bound seek bar's tag no longer equals the current audio uuid, for example
	    		// after its row was recycled for another comment.
	    		if (!AppState.mediaPlayer.isPlaying()) {
	    			stopProgressUpdates();
	    		} else if (audioSeekBar != null && audioSeekBar.getTag().equals(AppState.currentAudioPlaying)) {
	    			long duration = AppState.mediaPlayer.getDuration();
	    			long position = AppState.mediaPlayer.getCurrentPosition();
	    			
	    			//Aggiornare i valori di testo della duration
	    			durationView.setText("" + TimeUtil.formatDuration(duration));
	    			//Aggiornare i valori di testo dell'elapsed
	    			elapsedView.setText("" + TimeUtil.formatDuration(position));
	    			
	    			int step = TimeUtil.percentOf(position, duration);
	    			audioSeekBar.setProgress(step);
	    			handler.postDelayed(this, 100);
	    		}
	    	}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the bound row to zero and a play icon; progress updates stop.
		if (audioSeekBar != null) {
			stopProgressUpdates();
			audioSeekBar.setProgress(0);
			elapsedView.setText("0:00");
			if (playPauseButton != null) {
				playPauseButton.setImageResource(R.drawable.ic_action_play);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		((CommentsActivity)getContext()).swipeContainer.setEnabled(false);
		stopProgressUpdates();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A seek bar tagged with a comment whose audio is not loaded is put back to zero, and
		// updates for the loaded audio resume.
		if (!seekBar.getTag().equals(AppState.currentAudioPlaying)) {
			//Il seekbar è di un commento il cui audio non è quello caricato: lo azzero e riprendo gli aggiornamenti dell'audio caricato
			seekBar.setProgress(0);
			startProgressUpdates();
		} else if (AppState.mediaPlayer.isPlaying()) {
			stopProgressUpdates();
			int duration = AppState.mediaPlayer.getDuration();
			// The 0–100 progress is scaled to a millisecond position within the track's duration.
			int seekTo = TimeUtil.scaleByPercent(seekBar.getProgress(), duration);
			AppState.mediaPlayer.seekTo(seekTo);
			startProgressUpdates();
		} else if (audioSeekBar != null) {
			int duration = AppState.mediaPlayer.getDuration();
			int seekTo = TimeUtil.scaleByPercent(seekBar.getProgress(), duration);
			AppState.mediaPlayer.seekTo(seekTo);
			startProgressUpdates();
		} else {
			//Se non c'è alcun audio caricato allora l'audioplayer mostrato non appartiene al mediaplayer, dunque il seekbar lo dobbiamo resettare
			seekBar.setProgress(0);
		}
		((CommentsActivity)getContext()).swipeContainer.setEnabled(true);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Clears the current audio so the next play tap takes the load path. Returning false lets
		// MediaPlayer go on to call onCompletion as well.
		stopProgressUpdates();
		if (playPauseButton != null) {
			playPauseButton.setImageResource(R.drawable.ic_action_play);
		}
		AppState.currentAudioPlaying = "";
		AppState.mediaPlayer.reset();
		Log.e("LANVEZO_COMMENTS_ADPTR", "Errore del mediaplayer: what: " + what + "; extra: " + extra);
		return false;
	}
}
