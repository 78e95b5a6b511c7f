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
import eu.lanvezo.droid.fragments.WallFragment;
import eu.lanvezo.droid.f.LikeDislikeLoveHandler;
import eu.lanvezo.droid.f.ProfileAudioHandler;
import eu.lanvezo.droid.f.ProfileAvatarHandler;
import eu.lanvezo.droid.f.ProfileImageHandler;
import eu.lanvezo.droid.e.PostImageLoadingListener;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.objects.WallPost;
import eu.lanvezo.droid.utils.TimeUtil;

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

public class WallAdapter2 extends ArrayAdapter<WallObject> implements

// callback per audio
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,

		// gestione pressione sui componenti
		View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener,

		AudioCallback,

		EventListener {

	DisplayMetrics displayMetrics;

	Map<String,Boolean> expandedStates;

	ImageView playPauseButton;
	SeekBar audioProgressBar;
	TextView elapsedTextView, durationTextView;

	String playingUuid;

	Debouncer dispatcher;

	// SERVER
	// gestione server
	ProfileAvatarHandler profileCallback;
	// gestione audio
	ProfileAudioHandler audioCallback;
	// gestione post mi piace ecc.
	LikeDislikeLoveHandler ldlCallback;
	ProfileImageHandler likeCallback;
	PostImageLoadingListener imageCallback;
	ProfileImageLoadingListener avatarCallback;

	String pendingLdlAction;
	boolean ldlChanged;
	boolean hasMultimedia;

	// DATA
	SimpleDateFormat dateFormat;

	Handler handler;

	private ArrayList<WallObject> wallObjects;

	public WallAdapter2(Context context, WallFragment wallFragment, ArrayList<WallObject> items) {
		super(context, R.layout.wallpost_single, items);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		handler = new Handler();

		wallObjects = items;

		dispatcher = new Debouncer<Object>(this, 300);

		playingUuid = "";

		expandedStates = new HashMap<String,Boolean>();

		displayMetrics = context.getResources().getDisplayMetrics();

		// server
		likeCallback = new ProfileImageHandler(this);
		profileCallback = new ProfileAvatarHandler(this);
		ldlCallback = new LikeDislikeLoveHandler(this);
		audioCallback = new ProfileAudioHandler(this);
		imageCallback = new PostImageLoadingListener();
		avatarCallback = new ProfileImageLoadingListener();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// definizione primitive
		ChatViewHolder viewHolder;

		// qui dentro ci verrà memorizzato l'oggetto rappresentato dal
		// singolo ListView item, un wallobject, letto grazie alla
		// posizione
		WallObject item = getItem(position);
		WallPost post = item.getPost();
		String user = item.getUuid();
		String postid = post.getUuid_wall();

		if (convertView == null) {
			// inizializzo la view
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.wallpost_single, parent, false);

			// inizializzo il view holder
			viewHolder = new ChatViewHolder();

			// -> componenti dell'header

			// avatar
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img);
			// icona amico
			viewHolder.statusView = (ImageView) convertView.findViewById(R.id.friendIcon);
			// nome utente
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.username);
			viewHolder.dateView.setOnClickListener(this);
			// data (timestamp)
			viewHolder.countView = (TextView) convertView.findViewById(R.id.date);
			// messaggio del post
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.message);
			// expand/collapse view
			viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.expandCollapseTextView);
			viewHolder.subtitleView.setOnClickListener(this);

			// lo switcher è la cornice dentro cui vengono messi il
			// thumb dell'immagine e il player audio quando ci sono
			viewHolder.switcher = (ViewSwitcher) convertView.findViewById(R.id.postViewSwitcher);
			viewHolder.switcher.setOnClickListener(this);

			viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.postAudioPlayer);
			viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.postPlayPause);
			viewHolder.rightIcon.setOnClickListener(this);
			viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.postAudioProgressBar);
			viewHolder.seekBar.setOnSeekBarChangeListener(this);
			viewHolder.elapsedView = (TextView) convertView.findViewById(R.id.postAudioElapsedTime);
			viewHolder.durationView = (TextView) convertView.findViewById(R.id.postAudioDuration);

			viewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.postImageRelativeLayout);
			viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.postImage);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.postImageProgressBar);

			// -> componenti del like/dislike
			viewHolder.captionView = (TextView) convertView.findViewById(R.id.loveCountTextView);
			viewHolder.labelView = (TextView) convertView.findViewById(R.id.likeCountTextView);
			viewHolder.summaryView = (TextView) convertView.findViewById(R.id.dislikeCountTextView);

			viewHolder.footerLayout = (LinearLayout) convertView.findViewById(R.id.love);
			viewHolder.controlsLayout = (LinearLayout) convertView.findViewById(R.id.like);
			viewHolder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.dislike);

			// gestisco la scelta con l'icona
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.loveIcon);
			viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
			viewHolder.bodyIcon = (ImageView) convertView.findViewById(R.id.dislikeIcon);

			// un solo listener per gli elementi che triggerano il
			// refresh
			viewHolder.footerLayout.setOnClickListener(this);
			viewHolder.footerLayout.setOnLongClickListener(this);
			viewHolder.controlsLayout.setOnClickListener(this);
			viewHolder.controlsLayout.setOnLongClickListener(this);
			viewHolder.bodyLayout.setOnClickListener(this);
			viewHolder.bodyLayout.setOnLongClickListener(this);

			// -> componenti media commenti
			viewHolder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.showComments);
			viewHolder.hintView = (TextView) convertView.findViewById(R.id.commentsCountTextView);

			viewHolder.mediaLayout.setOnClickListener(this);

			// uuid di backup
			viewHolder.uuid = "NESSUNO";

			// salvo il view holder nel tag della view
			convertView.setTag(viewHolder);
		} else {
			// la view è riciclata, recupero il view holder
			viewHolder = (ChatViewHolder) convertView.getTag();
		}

		// indexing
		if (!AppState.onlineMap.containsKey(user)) {
			AppState.onlineMap.put(user, false);
			AppState.uuidsList.add(user);
		}

		// indexing
		String tagFeed = postid + ";" + user + ";" + item.getPage();

		// setto i tag per gestire i touch (listener) sui diversi elementi
		viewHolder.subtitleView.setTag(postid);
		viewHolder.footerLayout.setTag(tagFeed + ";" + post.getMLDL());
		viewHolder.controlsLayout.setTag(tagFeed + ";" + post.getMLDL());
		viewHolder.bodyLayout.setTag(tagFeed + ";" + post.getMLDL());
		viewHolder.mediaLayout.setTag(tagFeed);
		viewHolder.switcher.setTag(tagFeed);
		viewHolder.rightIcon.setTag(tagFeed);
		viewHolder.seekBar.setTag(postid);
		viewHolder.dateView.setTag(user);

		// assegno i valori grafici
		viewHolder.dateView.setText(item.getFirstName() + " " + item.getLastName());

		if (AppState.friendsList.contains(user)) {
			viewHolder.statusView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.statusView.setVisibility(View.GONE);
		}

		try {
			viewHolder.countView.setText(DateUtils.getRelativeTimeSpanString(
					dateFormat.parse(post.getDate()).getTime() - DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), 0));
		} catch (ParseException e) {
			Log.e("LANVEZO_WALLADAPTER", "Errore nel parsing di una data con SimpleDateFormat", e);
			viewHolder.countView.setText(post.getDate());
		}

		if (post.getMessage().isEmpty()) {
			viewHolder.titleView.setVisibility(View.GONE);
			viewHolder.subtitleView.setVisibility(View.GONE);
		} else {
			// ho un messaggio da mostrare
			viewHolder.titleView.setVisibility(View.VISIBLE);

			try {
				viewHolder.titleView.setText(URLDecoder.decode(post.getMessage(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e("LANVEZO_WALLADAPTER", "Encoding non supportato.", e);
			}

			// forzo a non essere collapse
			viewHolder.titleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// verifico se il messaggio va reso espandibile
			if (!expandedStates.containsKey(postid)) {
				// la view è nuova, non conosco il suo stato
				// verifico se supera l'altezza limite del titleView
				// (200)
				int viewHeight = AppState.measureTextHeight(getContext(), viewHolder.titleView.getText(),
						(int) viewHolder.titleView.getTextSize(), displayMetrics.widthPixels,
						viewHolder.titleView.getTypeface(), 0);

				// se supera impongo un'altezza fissa a 200 e mostro
				// "espandi"
				if (viewHeight / displayMetrics.density + 0.5 > 200) {
					viewHolder.titleView.getLayoutParams().height = 200;
					// questa view deve essere cliccabile per
					// visualizzare il titleView nella sua interezza
					viewHolder.subtitleView.setVisibility(View.VISIBLE);
					viewHolder.subtitleView.setText(R.string.expand_post);

					// aggiungo alla mappa la view come "collapse"
					expandedStates.put(postid, false);
				} else {
					// in questo caso il messaggio è troppo corto per
					// dover diventare expandable
					viewHolder.subtitleView.setVisibility(View.GONE);
				}

			} else {
				// la view è già stata conosciuta
				// in questo caso vedo quale stato ha questa view nella
				// mappa e mi regolo in base a quello
				int viewHeight = AppState.measureTextHeight(getContext(), viewHolder.titleView.getText(),
						(int) viewHolder.titleView.getTextSize(), displayMetrics.widthPixels,
						viewHolder.titleView.getTypeface(), 0);

				// verifica bruta altezza
				if (viewHeight / displayMetrics.density + 0.5 > 200) {
					// lo stato dipende dalla mappa valori
					viewHolder.subtitleView.setVisibility(View.VISIBLE);

					if (expandedStates.get(postid) == false) {
						// non è ancora stata espanso
						viewHolder.titleView.getLayoutParams().height = 200;
						viewHolder.subtitleView.setText(R.string.expand_post);
					} else if (expandedStates.get(postid) == true) {
						// è stata quindi espansa, mantengo l'altezza
						// dinamica e imposto il suggerimento di
						// collassare
						viewHolder.subtitleView.setText(R.string.collapse_post);
					}
				} else {
					viewHolder.subtitleView.setVisibility(View.GONE);

					// il messaggio non supera più l'altezza limite
					expandedStates.remove(postid);
				}
			}
		}

		// la view riciclata mostrava già questo post
		if (viewHolder.uuid.equals(postid)) {
			// verifico che la thumb fosse stata già messa
			if (AppState.postMultimediaFiles.containsKey(postid)) {
				// verifico se ha ancora un multimedia (nel caso fosse
				// stato eliminato nel refresh)
				if (post.getMultimedia() != null && !post.getMultimedia().isEmpty())
					hasMultimedia = true;
				else {
					// elimino dal set concorde al resto
					AppState.postMultimediaFiles.remove(postid);

					// avevo una thumb senza alcun file:
					// nascondo gli elementi multimediali
					viewHolder.switcher.setVisibility(View.GONE);
					viewHolder.thumbView.setImageDrawable(null);
				}
			} else {
				if (post.getMultimedia() != null && !post.getMultimedia().isEmpty())
					hasMultimedia = true;
			}
		}

		// qui tutte le operazioni grafiche da compiere in base a
		// varianti per il multimedia
		if (!viewHolder.uuid.equals(postid) || playingUuid.equals(postid) || hasMultimedia) {

			// imposto visibilità
			viewHolder.switcher.setVisibility(View.VISIBLE);
			if (viewHolder.switcher.getCurrentView().getId() == R.id.postAudioPlayer) {
				viewHolder.switcher.showPrevious();
			}

			if (post.getMultimedia_type() != null && !post.getMultimedia_type().equals("")) {

				if (post.getMultimedia_type().equals("1")) {
					// 1. IMMAGINE

					// condizione nel caso di errore
					if (AppState.postMultimediaFiles.containsKey(postid)
							&& AppState.postMultimediaFiles.get(postid)[0].equals("1")
							&& AppState.postMultimediaFiles.get(postid)[1].equals("error")) {

						// non ricarico, metto il thumb dell'errore
						viewHolder.thumbView.setAdjustViewBounds(false);
						viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);
						viewHolder.thumbView.setImageResource(R.drawable.image_not_found_icon);
					} else {

						// verifico se era già stata fatta una prova
						if (AppState.postMultimediaFiles.containsKey(postid)
								&& AppState.postMultimediaFiles.get(postid)[0].equals("1")) {

							// mostro la progressbar
							viewHolder.progressBar.setVisibility(View.VISIBLE);

							ImageLoader.getInstance().displayImage(post.getMultimedia(), viewHolder.thumbView,
									AppState.exactImageOptions, imageCallback);

						} else {

							// la mappa relaziona l'uuid del post con il
							// multimedia: la prima posizione è la
							// tipologia di media (immagine) mentre
							// l'altra è lo stato
							AppState.postMultimediaFiles.put(postid, new String[] { "1", "todo" });

							// stile
							viewHolder.thumbView.setAdjustViewBounds(false);
							viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);

							ImageLoader.getInstance().displayImage(post.getMultimedia(), viewHolder.thumbView,
									AppState.exactImageOptions, imageCallback);

							// mostriamo il progressbar
							viewHolder.progressBar.setVisibility(View.VISIBLE);
						}
					}

				} else if (post.getMultimedia_type().equals("2")) {
					// ... nulla qui
				} else if (post.getMultimedia_type().equals("3")) {
					// 3. AUDIO

					// prendo lo stato di adesso
					String[] stateItem = AppState.postMultimediaFiles.get(postid);

					// annullo eventuali caricamenti in corso sulla thumb
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.thumbView);

					// verifico qui se l'elemento di mappa non è ancora
					// stato preso
					if (stateItem == null || !stateItem[0].equals("3")) {
						if (viewHolder.switcher.getCurrentView().getId() == R.id.postAudioPlayer) {
							viewHolder.switcher.showPrevious();
						}

						// modifico mappa
						AppState.postMultimediaFiles.put(postid, new String[] { "3", "todo",
								post.getMultimedia().replace("multimediaFile", "multimediaFilePic") });

						// stile
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.thumbView.setAdjustViewBounds(false);
						viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);

						// thumb di play
						viewHolder.thumbView.setImageResource(R.drawable.play_audio_icon);
					} else {
						// lo stato mi dice che c'è quindi
						// condizioni: "error", "todo", "loading", "done"
						if (stateItem[1].equals("error")) {
							if (viewHolder.switcher.getCurrentView().getId() == R.id.postAudioPlayer) {
								viewHolder.switcher.showPrevious();
							}

							// stile
							viewHolder.progressBar.setVisibility(View.GONE);
							viewHolder.thumbView.setAdjustViewBounds(false);
							viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);

							// assegno la thumb
							viewHolder.thumbView.setImageResource(R.drawable.image_not_found_icon);
						} else if (stateItem[1].equals("todo")) {
							if (viewHolder.switcher.getCurrentView().getId() == R.id.postAudioPlayer) {
								viewHolder.switcher.showPrevious();
							}
							// l'audio non viene scaricato finchè non si
							// clicca sul player

							// stile
							viewHolder.progressBar.setVisibility(View.GONE);
							viewHolder.thumbView.setAdjustViewBounds(false);
							viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);
							viewHolder.thumbView.setImageResource(R.drawable.play_audio_icon);
						} else if (stateItem[1].equals("loading")) {
							if (viewHolder.switcher.getCurrentView().getId() == R.id.postAudioPlayer) {
								viewHolder.switcher.showPrevious();
							}

							// stile
							viewHolder.thumbView.setAdjustViewBounds(false);
							viewHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER);
							// svuoto la thumb
							viewHolder.thumbView.setImageDrawable(null);

							viewHolder.progressBar.setVisibility(View.VISIBLE);
						} else if (stateItem[1].equals("done")) {
							if (viewHolder.switcher.getCurrentView().getId() == R.id.postImageRelativeLayout) {
								viewHolder.switcher.showNext();
							}

							viewHolder.rightLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							viewHolder.thumbView.setImageDrawable(null);
							viewHolder.progressBar.setVisibility(View.GONE);

							// verifico se questo è l'audio in riproduzione
							if (AppState.currentAudioPlaying.equals(postid)) {
								// il player attivo ora è in questa view
								audioProgressBar = viewHolder.seekBar;
								elapsedTextView = viewHolder.elapsedView;
								durationTextView = viewHolder.durationView;
								playPauseButton = viewHolder.rightIcon;
								if (AppState.mediaPlayer.isPlaying()) {
									viewHolder.rightIcon.setImageResource(R.drawable.ic_action_pause);
									scheduleProgressUpdate();
								} else {
									viewHolder.rightIcon.setImageResource(R.drawable.ic_action_play);
									scheduleProgressUpdate();
								}
							} else {
								// non è l'audio in riproduzione
								viewHolder.rightIcon.setImageResource(R.drawable.ic_action_play);
							}
						}
					}
				}
			} else {
				viewHolder.switcher.setVisibility(View.GONE);

				// svuoto la thumb
				viewHolder.thumbView.setImageDrawable(null);
			}

			playingUuid = "";
		}

		// reset del flag per la prossima view
		hasMultimedia = false;

		// setto l'avatar con il server
		if (AppState.profileImagesMap.containsKey(user) && AppState.profileImagesMap.get(user).equals("error")) {

			// questo avatar è andato in errore quindi non lo rifaccio
			viewHolder.avatarView.setImageResource(R.drawable.default_avatar);

		} else {
			// avatar dell'utente corrente
			if (user.equals(AppState.userUuid)) {

				viewHolder.avatarView.setImageDrawable(AppState.placeholderDrawable);

			} else
			// CONDIZIONE 1: avatar non ancora richiesto
			if (!AppState.profileImagesMap.containsKey(user)) {

				AppState.profileImagesMap.put(user, "todo");

				// carico l'avatar
				ImageLoader.getInstance().displayImage(item.getProfileImage() + "?md5=" + item.getProfileImageMd5(),
						viewHolder.avatarView, AppState.defaultImageOptions, avatarCallback);
				viewHolder.avatarView.setImageResource(R.drawable.default_avatar);
			} else {
				// CONDIZIONE 2: avatar già richiesto, lo ricarico solo se
				// l'md5 è cambiato
				if (viewHolder.avatarView.getTag() == null
						|| !((String) viewHolder.avatarView.getTag()).equals(item.getProfileImageMd5())) {
					// md5
					ImageLoader.getInstance().displayImage(item.getProfileImage() + "?md5=" + item.getProfileImageMd5(),
							viewHolder.avatarView, AppState.defaultImageOptions, avatarCallback);
				}
			}
		}

		// memorizzo l'md5 dell'avatar mostrato
		viewHolder.avatarView.setTag(item.getProfileImageMd5());

		// like e dislike
		if (!post.getMLDL().equals("0")) {
			// modifico in base al like o dislike
			if (post.getMLDL().equals("1")) {
				viewHolder.actionIcon.setImageResource(R.drawable.like_icon_selected);
				viewHolder.bodyIcon.setImageResource(R.drawable.dislike_icon);
				viewHolder.iconView.setImageResource(R.drawable.love_empty_icon);
			} else if (post.getMLDL().equals("2")) {
				viewHolder.actionIcon.setImageResource(R.drawable.like_icon);
				viewHolder.bodyIcon.setImageResource(R.drawable.dislike_icon_selected);
				viewHolder.iconView.setImageResource(R.drawable.love_empty_icon);
			} else if (post.getMLDL().equals("3")) {
				viewHolder.actionIcon.setImageResource(R.drawable.like_icon);
				viewHolder.bodyIcon.setImageResource(R.drawable.dislike_icon);
				viewHolder.iconView.setImageResource(R.drawable.love_empty_icon_selected);
			}
		} else {
			viewHolder.actionIcon.setImageResource(R.drawable.like_icon);
			viewHolder.bodyIcon.setImageResource(R.drawable.dislike_icon);
			viewHolder.iconView.setImageResource(R.drawable.love_empty_icon);
		}

		viewHolder.captionView.setText(post.getLove());
		viewHolder.labelView.setText(post.getLike());
		viewHolder.summaryView.setText(post.getDislike());
		viewHolder.hintView.setText(post.getNComment());
		viewHolder.mediaLayout.setOnClickListener(this);

		if (AppState.onlineMap.containsKey(user)) {
			if (AppState.onlineMap.get(user)) {
				viewHolder.dateView.setTextColor(AppState.onlineColorStateList);
			} else {
				viewHolder.dateView.setTextColor(AppState.offlineColorStateList);
			}
		}

		viewHolder.uuid = postid;

		return convertView;
	}

	public void notifyOnline() {
		onObject("online");
	}

	@Override
	public void onClick(View v) {

		// uuid del post
		String tagFeed = ((String) v.getTag()).split(";")[0];

		switch (v.getId()) {
		case R.id.love:
			String[] peso1 = ((String) v.getTag()).split(";");

			// invio richiesta al server
			RequestParams requestParam1 = new RequestParams();

			requestParam1.add("uuid_item", peso1[0]);
			requestParam1.add("uuid_user_item", peso1[1]);
			requestParam1.add("uuid", AppState.userUuid);
			requestParam1.add("name", AppState.getCredentials()[0]);
			requestParam1.add("like", "0");
			requestParam1.add("dislike", "0");
			requestParam1.add("love", "1");
			requestParam1.add("type", "POST");

			// aggiorno la pagina corrente del wall
			((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager()))
					.setPage(Integer.parseInt(peso1[2]));

			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", requestParam1, ldlCallback);
			pendingLdlAction = "3";

			// memorizzo se la preferenza cambia
			if (peso1[3].equals("0") || !peso1[3].equals("3"))
				ldlChanged = true;
			else
				ldlChanged = false;

			break;

		case R.id.like:

			String[] peso2 = ((String) v.getTag()).split(";");

			RequestParams requestParam2 = new RequestParams();

			requestParam2.add("uuid_item", peso2[0]);
			requestParam2.add("uuid_user_item", peso2[1]);
			requestParam2.add("uuid", AppState.userUuid);
			requestParam2.add("name", AppState.getCredentials()[0]);
			requestParam2.add("like", "1");
			requestParam2.add("dislike", "0");
			requestParam2.add("love", "0");
			requestParam2.add("type", "POST");

			// aggiorno la pagina corrente del wall
			((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager()))
					.setPage(Integer.parseInt(peso2[2]));

			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", requestParam2, ldlCallback);
			pendingLdlAction = "1";

			// memorizzo se la preferenza cambia
			if (peso2[3].equals("0") || !peso2[3].equals("1"))
				ldlChanged = true;
			else
				ldlChanged = false;

			break;

		case R.id.dislike:

			String[] peso3 = ((String) v.getTag()).split(";");

			RequestParams requestData3 = new RequestParams();

			requestData3.add("uuid_item", peso3[0]);
			requestData3.add("uuid_user_item", peso3[1]);
			requestData3.add("uuid", AppState.userUuid);
			requestData3.add("name", AppState.getCredentials()[0]);
			requestData3.add("like", "0");
			requestData3.add("dislike", "1");
			requestData3.add("love", "0");
			requestData3.add("type", "POST");

			// aggiorno la pagina corrente del wall
			((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager()))
					.setPage(Integer.parseInt(peso3[2]));

			AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/modifyLDL", requestData3, ldlCallback);
			pendingLdlAction = "2";

			// memorizzo se la preferenza cambia
			if (peso3[3].equals("0") || !peso3[3].equals("2"))
				ldlChanged = true;
			else
				ldlChanged = false;

			break;

		case R.id.showComments:

			// aggiorno la pagina corrente del wall
			((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager()))
					.setPage(Integer.parseInt(((String) v.getTag()).split(";")[2]));

			((MainActivity) getContext()).openPost(((String) v.getTag()), ((WallObject) findWallObject(tagFeed)));

			break;

		case R.id.postViewSwitcher:

			WallPost postItem = ((WallObject) findWallObject(tagFeed)).getPost();

			// audio: uso l'uuid del post che è univoco
			if (postItem.getMultimedia_type().equals("3")) {

				// se mostra ancora la thumb avvio il download
				// dell'audio
				if (((ViewSwitcher) v).getCurrentView().getId() == R.id.postImageRelativeLayout) {
					AppState.postMultimediaFiles.put(tagFeed,
							new String[] { "3", "loading", postItem.getMultimedia().replace("multimediaFile",
									"multimediaFilePic") });

					AppState.sendGet(
							postItem.getMultimedia().replace("multimediaFile",
									"multimediaFilePic"),
							null, audioCallback);
					ImageView mainPostImageView = (ImageView) v.findViewById(R.id.postImage);
					mainPostImageView.setImageDrawable(null);

					// mostro la progressbar al posto della thumb
					ProgressBar postProgressBar = (ProgressBar) v
							.findViewById(R.id.postImageProgressBar);
					postProgressBar.setVisibility(View.VISIBLE);

					// assegno e diciamo come playing
					AppState.currentAudioPlaying = tagFeed;

					// il pulsante play si prende dal parent dello
					// switcher
					playPauseButton = (ImageView) ((RelativeLayout) v.getParent())
							.findViewById(R.id.postPlayPause);
				}

			} else if (postItem.getMultimedia_type().equals("1") && postItem.getMultimedia() != null
					&& !(postItem.getMultimedia().isEmpty())) {

				// faccio un check e attivo la richiesta di una
				// fullscreen view per questo media
				if (AppState.postMultimediaFiles.containsKey(tagFeed)) {

					// verifico se lo stato è diverso da error
					if (!AppState.postMultimediaFiles.get(tagFeed)[1].equals("error")) {
						// apro l'immagine a schermo intero
						MainActivity
								.openFullscreenImage(((MainActivity) getContext()), postItem.getMultimedia());
					} else {
						// segno l'immagine da ricaricare
						AppState.postMultimediaFiles.put(tagFeed, new String[] { "1", "todo" });

						// notifico per ridisegnare il post
						onObject(new String[] { "image", tagFeed });
					}
				}
			}
			break;

		case R.id.username:
			MainActivity.selectProfileTab((String) v.getTag(), 0, (android.support.v7.app.ActionBarActivity) getContext());
			break;

		case R.id.expandCollapseTextView:

			TextView tT = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.message);

			if (expandedStates.get(tagFeed)) {
				// il parametro passato è un tag a cui si assegna
				// TRUE/FALSE
				expandedStates.put(tagFeed, false);

				tT.getLayoutParams().height = 200;
				((TextView) v).setText(R.string.expand_post);
			} else {
				// passaggio di stato
				expandedStates.put(tagFeed, true);
				tT.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((TextView) v).setText(R.string.collapse_post);
			}
			break;

		case R.id.postPlayPause:

			if (playPauseButton != null && AppState.currentAudioPlaying.equals(tagFeed)) {

				if (AppState.mediaPlayer.isPlaying()) {

					AppState.mediaPlayer.pause();
					handler.removeCallbacks(progressUpdater);

					if (playPauseButton != null) {
						playPauseButton.setImageResource(R.drawable.ic_action_play);
					}

				} else {

					AppState.mediaPlayer.start();
					scheduleProgressUpdate();

					if (playPauseButton != null) {
						playPauseButton.setImageResource(R.drawable.ic_action_pause);
					}
				}

			} else {

				// cartella dei file audio
				File directory;
				if (AppState.isExternalStorageMounted()) {
					directory = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio");
				} else {
					directory = new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio");
				}

				String cacheAudioFile = directory + "/" + AppState.postMultimediaFiles.get(tagFeed)[2];

				// avvio la riproduzione del file
				playAudio(v, tagFeed, cacheAudioFile);
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {

		String tagFeed = ((String) v.getTag()).split(";")[0];

		switch (v.getId()) {
		case R.id.love:

			// controllo se il numero di love è diverso da 0
			if (Integer.parseInt((((WallObject) findWallObject(tagFeed))).getPost().getLove()) != 0) {

				((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(
						31244, tagFeed);
			}

			break;

		case R.id.like:

			if (Integer.parseInt((((WallObject) findWallObject(tagFeed))).getPost().getLike()) != 0) {
				((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(
						98952, tagFeed);
			}

			break;

		case R.id.dislike:

			if (Integer.parseInt((((WallObject) findWallObject(tagFeed))).getPost().getDislike()) != 0) {
				((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager())).showReactionsList(
						45644, tagFeed);
			}

			break;
		}

		return true;
	}

	// server
	@Override
	public void onDebounced(Object messageObject) {
		if (messageObject.equals("online")) {

			((Activity) getContext()).runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();
				}
			});

		} else if (messageObject.equals("other")) {

			((Activity) getContext()).runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();
				}
			});

		} else if (messageObject.equals("avatar")) {
			// notifica
			((Activity) getContext()).runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();
				}
			});

		} else if (messageObject instanceof String[] && ((((String[]) messageObject)[0].equals("audio"))
				|| (((String[]) messageObject)[0].equals("image")))) {

			// multimedia aggiornato: memorizzo il post da ridisegnare
			playingUuid = ((String[]) messageObject)[1];

			((Activity) getContext()).runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	// server
	@Override
	public void onMessage(final String from, final String message) {
		// memorizzo lo stato dell'avatar
		AppState.profileImagesMap.put(from, message);
	}

	@Override
	public void onMessageList(final String from, final String[] message) {

		// memorizzo lo stato del multimedia del post
		AppState.postMultimediaFiles.put(from, message);

		// notifico l'aggiornamento
		onObject(new String[] { "audio", from });

		// avviamento riproduttore postAudioPlayer
		if (message[0].equals("3") && !message[1].equals("error") && from.equals(AppState.currentAudioPlaying)) {
			playAudio(playPauseButton, from, (AppState.isExternalStorageMounted() ? new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio") : new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio")) + "/" + message[2]);
		}
	}

	// server
	@Override
	public boolean onBinary(final byte[] byteMessage, final String from) {
		FileOutputStream localFile = null;
		File sharedFile = null;

		try {

			// cartella dei file audio
			File directory;
			if (AppState.isExternalStorageMounted()) {
				directory = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Audio");
			} else {
				directory = new File(getContext().getExternalFilesDir(null), "/LanveZo/Audio");
			}

			if (!directory.exists())
				directory.mkdirs();

			sharedFile = new File(directory, from);

			if (!isInsideDirectory(directory, sharedFile)) {
				Log.e("LANVEZO_WALLADAPTER", "Nome del file audio non valido: " + from);
				return false;
			}

			localFile = new FileOutputStream(sharedFile);

			localFile.write(byteMessage);
			localFile.close();

			// rendo il file leggibile dal mediaplayer
			sharedFile.setReadable(true, false);

			return true;

		} catch (IOException e) {
			Log.e("LANVEZO_WALLADAPTER", "Errore nel salvataggio di un file audio nella cache", e);
		} finally {

			if (localFile != null) {
				try {
					localFile.close();
				} catch (IOException e) {
					Log.e("LANVEZO_WALLADAPTER", "Errore nella chiusura dell'outputstream", e);
				}
			}

		}

		return false;
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	@Override
	public void onObject(Object object) {
		// passo l'evento al debouncer
		dispatcher.schedule(object);
	}

	@Override
	public void onEvent(String event, int ccactivity, String[] strings) {

		// risultato della modifica like/dislike/love
		if (ccactivity == 30) {

			if (ldlChanged)
				strings[3] = pendingLdlAction;
			else
				strings[3] = "0";

		}

		((WallFragment) MainActivity.findTabFragment(0, ((MainActivity) getContext()).getSupportFragmentManager())).onPostActionResult(event,
				ccactivity, strings);
	}

	public Object findWallObject(String uuid) {

		for (WallObject plo : wallObjects) {
			if (plo.getPost().getUuid_wall().equals(uuid))
				return plo;
		}

		return null;
	}

	// funzione di gestione del play dell'audio
	public void playAudio(View v, String tagFeed, String location) {
		// this handles both audio playback and stopping prior audio.
		// if they're clicking on the progress bar that's already
		// playing, just play it, otherwise stop the previous and
		// play the new one
		try {

			// remove updates for mediaplayer
			handler.removeCallbacks(progressUpdater);

			if (audioProgressBar != null) {

				audioProgressBar.setProgress(0);
				elapsedTextView.setText("00:00");
				durationTextView.setText("00:00");
				if (playPauseButton != null)
					playPauseButton.setImageResource(R.drawable.ic_action_play);

			}

			// indico nuovi riferimenti
			AppState.currentAudioPlaying = tagFeed;
			audioProgressBar = (SeekBar) ((RelativeLayout) v.getParent())
					.findViewById(R.id.postAudioProgressBar);
			elapsedTextView = (TextView) ((RelativeLayout) v.getParent())
					.findViewById(R.id.postAudioElapsedTime);
			durationTextView = (TextView) ((RelativeLayout) v.getParent())
					.findViewById(R.id.postAudioDuration);
			playPauseButton = (ImageView) v;

			AppState.mediaPlayer.reset();
			AppState.mediaPlayer.setDataSource(location);
			AppState.mediaPlayer.prepareAsync();

			AppState.mediaPlayer.setOnCompletionListener(this);
			AppState.mediaPlayer.setOnErrorListener(this);

			// visualizzo il pulsante di pausa
			playPauseButton.setImageResource(R.drawable.ic_action_pause);

			audioProgressBar.setProgress(0);
			audioProgressBar.setMax(100);

			// aggiorno l'aggiornatore
			scheduleProgressUpdate();

		} catch (IllegalArgumentException e) {
			Log.e("LANVEZO_WALLADAPTER", "Errore nel metodo \"playAudio\"", e);
		} catch (IllegalStateException e) {
			Log.e("LANVEZO_WALLADAPTER", "Errore nel metodo \"playAudio\"", e);
		} catch (IOException e) {
			Log.e("LANVEZO_WALLADAPTER", "Errore nel metodo \"playAudio\"", e);
		}
	}

	// programma l'aggiornamento dopo 100ms
	public void scheduleProgressUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	public void cancelProgressUpdate() {
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (audioProgressBar != null) {

			cancelProgressUpdate();
			audioProgressBar.setProgress(0);
			elapsedTextView.setText("0:00");
			if (playPauseButton != null)
				playPauseButton.setImageResource(R.drawable.ic_action_play);

		}
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// unused. but must override to implement OnSeekBarChangeListener
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// stop updating progress because user is dragging it.
		((ViewParent) ((MainActivity)getContext()).findViewById(R.id.pager)).requestDisallowInterceptTouchEvent(true);
		((WallFragment)MainActivity.findTabFragment(0,((MainActivity)getContext()).getSupportFragmentManager())).swipeRefresh.setEnabled(false);

		cancelProgressUpdate();
	}
	
	private Runnable progressUpdater = new Runnable() {

		public void run() {

			if (AppState.mediaPlayer.isPlaying()) {
				if (audioProgressBar != null && audioProgressBar.getTag().equals(AppState.currentAudioPlaying)) {

					long duration = AppState.mediaPlayer.getDuration(), current = AppState.mediaPlayer
							.getCurrentPosition();

					durationTextView.setText("" + TimeUtil.formatDuration(duration));
					elapsedTextView.setText("" + TimeUtil.formatDuration(current));

					int percent = TimeUtil.percentOf(current, duration);
					audioProgressBar.setProgress(percent);

					// riprogrammo l'aggiornatore
					handler.postDelayed(this, 100);
				}
			} else {
				// l'audio non è in riproduzione: fermo l'aggiornatore
				cancelProgressUpdate();
			}
		}
	};

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// handles seeking

		if (!seekbar.getTag().equals(AppState.currentAudioPlaying)) {

			// la barra non è dell'audio caricato: la azzero e riprendo l'aggiornatore
			seekbar.setProgress(0);
			scheduleProgressUpdate();

		} else if (AppState.mediaPlayer.isPlaying()) {

			cancelProgressUpdate();

			int duration = AppState.mediaPlayer.getDuration(),
					progress = TimeUtil.scaleByPercent(seekbar.getProgress(), duration);
			AppState.mediaPlayer.seekTo(progress);

			// riprogrammo aggiornatore
			scheduleProgressUpdate();

		} else if (audioProgressBar != null) {

			// sposto la riproduzione al punto scelto
			int duration = AppState.mediaPlayer.getDuration(),
					progress = TimeUtil.scaleByPercent(seekbar.getProgress(), duration);
			AppState.mediaPlayer.seekTo(progress);

			// attivo aggiornatore
			scheduleProgressUpdate();

		} else {
			// nessun audio: azzero la barra
			seekbar.setProgress(0);
		}
		
		((WallFragment)MainActivity.findTabFragment(0,((MainActivity)getContext()).getSupportFragmentManager())).swipeRefresh.setEnabled(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		cancelProgressUpdate();
		if (playPauseButton != null)
			playPauseButton.setImageResource(R.drawable.ic_action_play);

		AppState.currentAudioPlaying = "";
		
		AppState.mediaPlayer.reset();

		Log.e("LANVEZO_WALLADAPTER", "Errore del mediaplayer: what: " + what + "; extra: " + extra);

		return false;
	}
}
