/*
 * Hosts the signed-in user's three-tab home screen (wall, search, ranking), where a ViewPager and
 * the action bar tabs stay in step by position. onCreate either builds the UI right away, asks the
 * server to check the stored credentials, or sends the user back to LoginActivity. When the server
 * accepts the credentials, AutoLoginHandler calls initMainView, which builds the pager, tabs,
 * dialog and composer, handles the launch intent and schedules the first online/friends check.
 * Shared values such as the own and shown user UUIDs, the post references and the media player
 * live in static AppState fields. Static helpers let other screens switch tabs, open posts and set
 * the notification badge.
 */
package eu.lanvezo.droid.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.soundcloud.android.crop.Crop;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.WorkerThread;
import eu.lanvezo.droid.adapters.ProfilePagerAdapter;
import eu.lanvezo.droid.adapters.WallPagerSource;
import eu.lanvezo.droid.composer.PostComposer;
import eu.lanvezo.droid.fragments.RankingFragment;
import eu.lanvezo.droid.fragments.SearchFragment;
import eu.lanvezo.droid.fragments.VideoWebFragment;
import eu.lanvezo.droid.fragments.WallFragment;
import eu.lanvezo.droid.handlers.SilentResponseHandler;
import eu.lanvezo.droid.objects.LoginResult;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.objects.WallResult;
import eu.lanvezo.droid.requests.ProfileImageRequest;
import eu.lanvezo.droid.tasks.CheckOnlineAndFriendsTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;
import org.springframework.util.support.Base64;

/**
 * Implements TabListener so tab clicks move the pager, and ViewFactory so a ViewSwitcher can ask
 * it for ImageViews.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener, ViewSwitcher.ViewFactory {
	/**
	 * Created only in initMainView, so showProgress, hideProgress and setProgressMessage must not
	 * run before the main view is built.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Background worker for profile image requests; initMainView calls initHandler before
	 * loadProfileImage can post to it, and onDestroy quits it.
	 */
	private WorkerThread requestManager = new WorkerThread();

	PostComposer postHelper;

	/**
	 * Holds the latest online/friends check; PeriodicRefresh starts a new one only when this is
	 * null or finished, and onDestroy cancels it.
	 */
	CheckOnlineAndFriendsTask loadTask;

	/**
	 * Static so another screen can register its adapter here; onStop stops that adapter's progress
	 * updates whenever it is set.
	 */
	public static WallPagerSource commentsAdapter = null;

	/**
	 * Static so the static setNotificationBadge can set it; TabPageListener reads and clears it
	 * when page 1 is shown.
	 */
	static boolean badgeVisible = false;

	/**
	 * Main-thread handler for the delayed first check and the periodic refresh; onDestroy drops
	 * every callback still pending on it.
	 */
	Handler uiHandler = new Handler();

	/**
	 * This pokes the REST API periodically to refresh the Adapter's items
	 * in order to keep them always updated with server-stored information.
	 */
	private final Runnable refreshRunnable = new PeriodicRefresh(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Honeycomb and later, reflection marks AppCompat's delegate as having an action bar
		// before the feature is requested; the bar stays hidden until initMainView shows it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			enableActionBar();
		}
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();

		// Between Honeycomb and KitKat, clearing the private permanent-menu-key flag makes the
		// framework report no hardware menu key; any reflection failure is swallowed and the
		// default stays.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if(menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch(Exception ex) { }
		}

		// AppState must be initialized before saved state is restored into it and before the
		// account and credentials are read below.
		AppState.initialize(this);
		if(savedInstanceState != null)
			AppState.restoreState(savedInstanceState);

		// Controllo che sia loggato e che abbia recuperato l'UUID dell'user
		if(AppState.isNetworkAvailable(this) && (AppState.getAccount().getUuid().length() > 0 && AppState.getCredentials() != null)) {
			// A session already marked "true" builds the UI at once; otherwise the server checks
			// the stored name and password, and loginCallback builds the UI only on return code 0.
			if(AppState.loggedInUser.equals("true")) {
				initMainView();
			} else {
				// Index 0 is the name and 1 the password; both are URL-encoded so characters such
				// as '&' or spaces cannot break the query string.
				String[] checkCredentials = AppState.getCredentials();
				try {
					AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/check?name=" + URLEncoder.encode(checkCredentials[0], "UTF-8") + "&pwd=" + URLEncoder.encode(checkCredentials[1], "UTF-8"), null, loginCallback);
				} catch(UnsupportedEncodingException uee) {
					// If this branch ran, no request is sent and the activity stays without a
					// content view.
					Log.e("MAIN_ACTIVITY", "Encoding non supportato.", uee);
				}
			}
		} else {
			// Reached without network, without a stored account UUID or without stored
			// credentials; CLEAR_TOP closes any activities above an existing LoginActivity, and
			// finish removes this one.
			this.startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("loggedout", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}

	/**
	 * Field initializers run before onCreate, so this handler already exists when the check
	 * request is sent.
	 */
	JsonHttpResponseHandler loginCallback = new AutoLoginHandler(this);

	/**
	 * Final step to prepare the UI and its components.
	 */
	final void initMainView() {
		setContentView(R.layout.activity_main);
		// Index 2 of the stored credentials is the user's own UUID; the shown profile starts as
		// that user.
		AppState.userUuid = AppState.getCredentials()[2];
		AppState.currentUuid = AppState.userUuid;
		ActionBar actionBar = getSupportActionBar();

		actionBar.show();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());

		// With three pages, a limit of 2 keeps every page alive from any position, so once created
		// the wall and ranking fragments stay findable by tag while another tab is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);

		actionBar.setHomeButtonEnabled(false);
		// Tabs must be added in pager order (0, 1, 2), because onTabSelected and TabPageListener
		// map positions one to one.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		Resources res = getResources();
		actionBar.addTab(actionBar.newTab().setIcon(res.getDrawable(R.drawable.wall_icon)).setTabListener(this));
		// The search tab's custom layout has the notification badge as its second child, which
		// setNotificationBadge shows and TabPageListener hides.
		actionBar.addTab(actionBar.newTab().setIcon(res.getDrawable(R.drawable.search_icon)).setTabListener(this).setCustomView(getLayoutInflater().inflate(R.layout.search_tab_custom_layout, null)));
		actionBar.addTab(actionBar.newTab().setIcon(res.getDrawable(R.drawable.ranking_icon)).setTabListener(this));
		// Listener for the tab changing event
		pager.setOnPageChangeListener(new TabPageListener(this));

		// Loading UI preparation
		progressDialog = new ProgressDialog(this);
		// The user cannot dismiss the dialog by touch or back; only hideProgress closes it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		postHelper = new PostComposer(this);
		// Runs after postHelper exists, because a share intent goes straight to the composer.
		handleIntent(getIntent());
		// Playback of the shared player starts as soon as it finishes preparing.
		AppState.mediaPlayer.setOnPreparedListener(new StartWhenPrepared(this));

		// Must come before loadProfileImage below, which posts onto this worker.
		requestManager.initHandler();
		// The first online/friends check runs 3000 ms after the UI is built; PeriodicRefresh only
		// runs once scheduleRefresh or a comments result posts it.
		uiHandler.postDelayed(new FirstOnlineCheck(this), 3000);

		// The placeholder avatar is kept statically in AppState and built only when missing: from
		// the stored base64 small avatar if it is non-empty, otherwise by a background image
		// request.
		if(AppState.placeholderDrawable == null) {
			try {
				String smallAvatar = AppState.getSmallAvatar();
				if(smallAvatar.length() > 0) {
					byte[] avatarBytes = Base64.decode(smallAvatar);
					Bitmap avatarBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
					AppState.placeholderDrawable = new BitmapDrawable(getResources(), avatarBitmap);
					AppState.md5ProfileImage = AppState.getAccount().getMd5ProfileImage();
				} else {
					loadProfileImage(AppState.userUuid, this);
				}
			} catch(IOException ioe) {
				Log.e("MAIN_ACTIVITY", "Exception nella decodifica dell'immagine piccola del profilo", ioe);
				// A decoding failure falls back to the bundled default avatar and an empty image
				// hash.
				AppState.placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar);
				AppState.md5ProfileImage = "";
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// AppState's static values are written into the bundle before the superclass saves it;
		// onCreate reads them back through restoreState.
		super.onSaveInstanceState(AppState.saveState(bundle));
	}

	/**
	 * Handles intents from external apps or from activity flow.
	 * @param intent An intent from another context or an intent which signals behaviours.
	 */
	public void handleIntent(Intent intent) {
		// Chiamato quando c'è da fare uno share istantaneo di qualcosa
		if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
			// A SEND intent opens the composer with the shared content.
			startShare(intent);
		} else if(intent.hasExtra("justRegistered")) {
			openProfileAfterRegistration();
		} else if(intent.hasExtra("notificationUuid")) {
			// A status of "0" tells the server the notification was handled, ignoring the reply;
			// the post is opened for every status.
			if(intent.getExtras().get("status").equals("0"))
				AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/managementNotification?uuidNotification=" + intent.getExtras().get("notificationUuid") + "&uuid=" + intent.getExtras().get("userUuid"), null, new SilentResponseHandler());

			// Joins post UUID and user UUID with ';', the form openPost splits.
			openPost(intent.getExtras().get("postUuid") + ";" + intent.getExtras().get("userUuid"), null);
		}
	}

	public void startShare(Intent shareIntent) {
		// Uses the same fixed arguments as openNewMessage, but the share intent supplies the
		// content.
		postHelper.compose(shareIntent, this, "", "", 1, 5, "", "", "");
	}

	public void openNewMessage() {
		startComposer(MainActivity.this, "", "", 1, 5, "", "", "");
	}

	/**
	 * Forwards to PostComposer with no intent; every argument, including those named unused, is
	 * passed through unchanged.
	 */
	public void startComposer(Activity sourceActivity, String text, String multimedia, int mode, int unused, String uuidWall, String unused1, String unused2) {
		postHelper.compose(null, sourceActivity, text, multimedia, mode, unused, uuidWall, unused1, unused2);
	}

	/**
	 * Opens the comments of the specified post, so that even this interface can
	 * call the CommentsActivity from multiple other activities.
	 * @param postUuid The UUID of the post and the UUID of the user, separated by ';'.
	 * @param parentPost The post to open, if already loaded; otherwise it is fetched from the server.
	 */
	public void openPost(String postUuid, WallObject parentPost) {
		// postRefUuids becomes [postUuid, userUuid]; the input must contain ';' for index 1 to
		// exist.
		AppState.postRefUuids = postUuid.split(";");
		// The periodic refresh pauses while comments are open; the result for request 53 restarts
		// it.
		uiHandler.removeCallbacks(refreshRunnable);
		if(parentPost == null) {
			// With no loaded post, the server is asked for it and PostFetchHandler opens
			// CommentsActivity on success.
			AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/getPost?uuid_post=" + AppState.postRefUuids[0] + "&uuid=" + AppState.postRefUuids[1] + "&viewerUuid=" + AppState.userUuid, null, new PostFetchHandler(this));
		} else {
			Intent comment_intent = new Intent(this, CommentsActivity.class).putExtra("referredPost", parentPost);
			// Request code 53 routes the result back to the comments branch of onActivityResult.
			startActivityForResult(comment_intent, 53);
		}
	}

	/**
	 * Records the profile to show and the tab to return to, switches to tab 2, and reloads the
	 * ranking fragment, which must already exist there.
	 */
	public static void selectProfileTab(String uuid, int tab, ActionBarActivity callingActivity) {
		AppState.currentUuid = uuid;
		AppState.previousFragment = tab;
		// Selecting item 2 fires onTabSelected, which moves the pager to the ranking page.
		callingActivity.getSupportActionBar().setSelectedNavigationItem(2);
		((RankingFragment) findTabFragment(2, callingActivity.getSupportFragmentManager())).loadRanking(false, false);
	}

	public static void openFullscreenImage(Activity source, String imageUrl) {
		source.startActivity(new Intent(source, FullscreenImageActivity.class).putExtra("imageUrl", imageUrl));
	}

	/**
	 * Only a positive count shows the badge, while the overlay flag is set for every count. The
	 * source must be a MainActivity with the search tab's custom view; otherwise the cast fails
	 * and the error is only logged.
	 */
	public static void setNotificationBadge(final Activity source, int unreadNotifsCount) {
		if(unreadNotifsCount > 0) {
			try {
				TextView badge = (TextView) ((ViewGroup) ((MainActivity) source).getSupportActionBar().getTabAt(1).getCustomView()).getChildAt(1);
				badge.setText(String.valueOf(unreadNotifsCount));
				badge.setVisibility(View.VISIBLE);
				badgeVisible = true;
			} catch(Exception genericException) {
				Log.e("MAIN_ACTIVITY", "Errore nella creazione del badge delle notifiche.", genericException);
			}
		}
		// Set even when the count is zero or the badge could not be built.
		AppState.notifsOverlayShown = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// ProfileActivity
		if (requestCode == 67) {
			if (intent != null) {
				// A deleted account ends the session and the returned intent itself is started as
				// the next screen before this one finishes.
				if(intent.hasExtra("account_deleted")) {
					AppState.clearSession();
					AppState.loggedInUser = "false";
					startActivity(intent);
					finish();
				}
			}
		} else if(requestCode == 53) {	// CommentsActivity
			// Comments may return a user UUID, which opens that user in the ranking tab with 0
			// recorded as the previous tab.
			if(intent != null && intent.hasExtra("userUuid"))
				selectProfileTab(intent.getStringExtra("userUuid"), 0, this);
			// Restarts the refresh after 5 * 60 * 1000 = 300000 ms, undoing the pause made in
			// openPost.
			uiHandler.postDelayed(refreshRunnable, 5 * 60 * 1000);
		} else if(requestCode == 44 || requestCode == Crop.REQUEST_PICK) {	// Results for the post composer
			// Request 44 and Crop's pick request both belong to the post composer started from
			// this activity.
			postHelper.handleActivityResult(requestCode, resultCode, intent);
		}
	}

	public void openProfileAfterRegistration() {
		Intent profileIntent = new Intent(this, ProfileActivity.class);
		// ProfileActivity is told the user just registered and is given the own UUID.
		profileIntent.putExtra("justRegistered", true);
		profileIntent.putExtra("User", AppState.userUuid);
		startActivity(profileIntent);
	}

	/**
	 * Looks a page up by the tag "android:switcher:<pager id>:<position>"; returns null for
	 * positions outside 0 to 2 or when no fragment carries that tag.
	 */
	public static Fragment findTabFragment(int position, FragmentManager fragmentManager) {
		Fragment tabFragment = null;
		switch (position) {
			case 0:
				tabFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
				break;
			case 1:
				tabFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
				break;
			case 2:
				tabFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
				break;
		}

		return tabFragment;
	}

	/**
	 * Returns the first page whose user-visible hint is set, or the page at position 2 when none
	 * is; every lookup result is used directly, so all three pages must exist.
	 */
	public Fragment getCurrentFragment() {
		Fragment returnFragment = null;
		for(int i = 0; i < 3; i++) {
			returnFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			if(returnFragment.getUserVisibleHint())
				break;
		}

		return returnFragment;
	}

	public void startImageCrop() {
		// The picked image comes back through onActivityResult with Crop.REQUEST_PICK, which goes
		// to the post composer.
		Crop.pickImage(MainActivity.this);
	}

	/**
	 * Shows the UI components responsible for the loading feedback on the activity.
	 */
	public void showProgress() {
		progressDialog.show();
	}

	/**
	 * Hides the UI components responsible for the loading feedback on the activity.
	 */
	public void hideProgress() {
		progressDialog.dismiss();
	}

	/**
	 * Changes the loading progress dialog message.
	 * @param newMessage The new message string to show in the {@link ProgressDialog}.
	 */
	public void setProgressMessage(String newMessage) {
		progressDialog.setMessage(newMessage);
	}

	/**
	 * Restores the periodic refresh of the activity's fragments.
	 */
	public void scheduleRefresh() {
		// Populates the lists right away and then starts the update timer again
		uiHandler.removeCallbacks(refreshRunnable);
		// Removing first keeps a single refresh chain, since each run of PeriodicRefresh posts
		// itself again.
		uiHandler.post(refreshRunnable);
	}

	/**
	 * Refreshes the content of the wall and ranking tabs of the activity.
	 * @param activityReference A reference to the current Activity, in order to get its FragmentManager.
	 */
	public static void refreshTabFragments(WeakReference<ActionBarActivity> activityReference) {
		// The referenced activity must still be alive; a wall or ranking fragment that does not
		// exist yet is skipped.
		Fragment wallTabFragment = MainActivity.findTabFragment(0, activityReference.get().getSupportFragmentManager());
		if(wallTabFragment != null)
			((WallFragment) wallTabFragment).refreshAdapter();

		Fragment rankingTabFragment = MainActivity.findTabFragment(2, activityReference.get().getSupportFragmentManager());
		if(rankingTabFragment != null)
			((RankingFragment) rankingTabFragment).updateOnlineStatus();
	}

	/**
	 * Launches the request to load the profile image of the desired user in the background.
	 * @param profileUuid The UUID of the profile whose image/avatar needs to be loaded.
	 * @param context The context from which this call originated.
	 */
	public void loadProfileImage(String profileUuid, Context context) {
		// Queued on the worker thread started by initHandler in initMainView.
		requestManager.post(new ProfileImageRequest(profileUuid, context));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		Intent intent;
		switch(item.getItemId()) {
			case R.id.action_refresh:
				// Refresh goes to whichever tab is visible, and each fragment type has its own
				// refresh method.
				Fragment currentFragment = getCurrentFragment();
				if(currentFragment instanceof WallFragment) {
					((WallFragment) currentFragment).refresh();
				} else if(currentFragment instanceof SearchFragment) {
					((SearchFragment) currentFragment).refresh();
				} else if(currentFragment instanceof RankingFragment) {
					((RankingFragment) currentFragment).startRefresh();
				}

				return true;
			case R.id.action_newmessage:
				openNewMessage();
				return true;
			case R.id.action_profile:
				// Request code 67 lets onActivityResult react when the profile screen reports a
				// deleted account.
				startActivityForResult(new Intent(this, ProfileActivity.class).putExtra("User", AppState.userUuid), 67);
				return true;
			case R.id.action_settings:
				intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);

				return true;
			case R.id.action_logout:
				// Logout clears the session and the logged-in flag before returning to
				// LoginActivity with the loggedout extra, as onCreate does.
				AppState.clearSession();
				AppState.loggedInUser = "false";

				intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("loggedout", true);
				startActivity(intent);
				finish();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment currentFragment = getCurrentFragment();
		if(currentFragment instanceof RankingFragment) {
			// The ranking fragment handles back itself and returns true only when the activity
			// should go back.
			if(((RankingFragment) currentFragment).navigateBack())
				super.onBackPressed();
		} else if(currentFragment instanceof VideoWebFragment) {
			try {
				// Back first closes a fullscreen video, then steps back in the web view's history,
				// and only then leaves; any exception falls back to the normal back action.
				if(!((VideoWebFragment) currentFragment).chromeClient.handleBackPressed()) {
					if(((VideoWebFragment) currentFragment).webView.canGoBack())
						((VideoWebFragment) currentFragment).webView.goBack();
					else super.onBackPressed();
				}
			} catch(Exception e) {
				Log.e("MAIN_ACTIVITY", "Exception nel gestire il back mentre un video era in fullscreen", e);
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	/**
	 * Listener called when a tab is selected; it moves the {@link ViewPager} accordingly and, when the first tab
	 * is selected while another profile is shown, resets the shown profile to the user's own.
	 * @param tab The tab that was selected.
	 * @param fragmentTransaction Unused.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		((ViewPager) findViewById(R.id.pager)).setCurrentItem(tab.getPosition());
		// Choosing the wall tab while another profile is shown resets currentUuid to the own UUID
		// and reloads the ranking, with true as the second flag, unlike selectProfileTab.
		if(tab.getPosition() == 0 && !AppState.currentUuid.equals(AppState.userUuid)) {
			AppState.currentUuid = AppState.userUuid;
			((RankingFragment) findTabFragment(2, getSupportFragmentManager())).loadRanking(false, true);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public View makeView() {
		// Every view the switcher asks for is a new plain ImageView.
		return new ImageView(this);
	}

	@Override
	public void onResume() {
		// On each resume the wall adapter becomes the shared player's completion listener, but
		// only once the wall fragment and its adapter exist.
		super.onResume();
		// Sets the WallAdapter callback for the shared MediaPlayer.
		if(findTabFragment(0, getSupportFragmentManager()) != null && ((WallFragment)findTabFragment(0, getSupportFragmentManager())).adapter != null)
			AppState.mediaPlayer.setOnCompletionListener(((WallFragment)findTabFragment(0, getSupportFragmentManager())).adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Stops progress updates in the wall, comments and ranking adapters while the activity is
		// not visible; nothing here restarts them.
		super.onStop();

		WallFragment wallTabFragment = ((WallFragment) MainActivity.findTabFragment(0, getSupportFragmentManager()));
		if(wallTabFragment != null && wallTabFragment.adapter != null)
			wallTabFragment.adapter.cancelProgressUpdate();
		if(commentsAdapter != null)
			commentsAdapter.stopProgressUpdates();

		RankingFragment rankingTabFragment = ((RankingFragment) MainActivity.findTabFragment(2, getSupportFragmentManager()));
		if(rankingTabFragment != null && rankingTabFragment.wallAdapter != null)
			rankingTabFragment.wallAdapter.stopProgressUpdates();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the cached files
		for(File cachedFile : getCacheDir().listFiles()) {
			if(!cachedFile.isDirectory())
				cachedFile.delete();
		}

		// Removes UIL-cached files since it's finished.
		File uilDir = new File(getCacheDir(), "uil-images");
		if(uilDir.exists() && uilDir.isDirectory()) {
			File[] uilFiles = uilDir.listFiles();
			for (File ilCachedFile : uilFiles)
				ilCachedFile.delete();
			uilDir.delete();
		}

		AppState.releaseMediaPlayer();
		// Passing null drops every pending runnable and message, including the periodic refresh
		// and the first check.
		uiHandler.removeCallbacksAndMessages(null);
		if(loadTask != null)
			loadTask.cancel(false);
		requestManager.quit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only SHOW_POST and SEND reach handleIntent; SHOW_POST fails its SEND test and falls
		// through to the extras checks.
		if("eu.lanvezo.droid.intent.SHOW_POST".equals(intent.getAction()) || Intent.ACTION_SEND.equals(intent.getAction())) {
			handleIntent(intent);
		} else {
			super.onNewIntent(intent);
		}
	}

	/**
	 * Programmatically sets <code>mHasActionBar</code> to <i>true</i> on AppCompat's implementation object
	 * through Java reflection.
	 */
	private void enableActionBar() {
		// Each lookup failure is only logged at debug level, leaving AppCompat's default
		// untouched.
		try {
			Field implField = ActionBarActivity.class.getDeclaredField("mImpl");
			implField.setAccessible(true);
			Object implObj = implField.get(MainActivity.this);
			Class<?> implClass = Class.forName("android.support.v7.app.ActionBarActivityDelegate");
			Field actionBarField = implClass.getDeclaredField("mHasActionBar");
			actionBarField.setAccessible(true);
			actionBarField.setBoolean(implObj, true);
		} catch (NoSuchFieldException e) {
			Log.d("MAIN_ACTIVITY", e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			Log.d("MAIN_ACTIVITY", e.getLocalizedMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.d("MAIN_ACTIVITY", e.getLocalizedMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.d("MAIN_ACTIVITY", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Keeps the selected tab in step with swipes and hides the notification badge the first time
	 * page 1 is shown after it appeared.
	 */
	static class TabPageListener implements ViewPager.OnPageChangeListener {
		final MainActivity activity;

		TabPageListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Selecting the navigation item fires onTabSelected, which sets the pager to this same
			// page.
			activity.getSupportActionBar().setSelectedNavigationItem(position);
			// badgeVisible verrà assegnata a true dalla setNotificationBadge()
			if(position == 1 && MainActivity.badgeVisible) {
				((ViewGroup) activity.getSupportActionBar().getTabAt(1).getCustomView()).getChildAt(1).setVisibility(View.GONE);
				MainActivity.badgeVisible = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageScrollStateChanged(int state) { }
	}

	/**
	 * Starts playback of the shared media player as soon as it is prepared.
	 */
	static class StartWhenPrepared implements MediaPlayer.OnPreparedListener {
		final MainActivity activity;

		StartWhenPrepared(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	}

	/**
	 * Starts the first check task and stores it in loadTask, where PeriodicRefresh and onDestroy
	 * find it; the task gets only a weak reference to the activity.
	 */
	static class FirstOnlineCheck implements Runnable {
		final MainActivity activity;

		FirstOnlineCheck(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.loadTask = new CheckOnlineAndFriendsTask(new WeakReference<>(activity));
			activity.loadTask.execute();
		}
	}

	static class PostFetchHandler extends JsonHttpResponseHandler {
		final MainActivity activity;

		PostFetchHandler(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
			// The JSON is mapped onto WallResult; return code "0" means the first object is the
			// requested post.
			WallResult result = new Gson().fromJson(rawJsonResponse.toString(), WallResult.class);
			if(result.getReturncode().equals("0")) {
				AppState.postRefUuids[1] = result.getObject()[0].getUuid(); // the post's author, whoever opened it
				Intent comment_intent = new Intent(activity, CommentsActivity.class).putExtra("referredPost", result.getObject()[0]);
				// Request code 53 lets onActivityResult restart the refresh when comments close.
				activity.startActivityForResult(comment_intent, 53);
			} else {
				Log.e("MAIN_ACTIVITY", "Errore nel recupero del post. ReturnMessage: \"" + result.getReturnmessage() + "\"; ReturnCode: " + result.getReturncode());
				// Se il post è già stato cancellato
				if(result.getReturncode().equals("-1")) {
					AppState.showToast(activity, activity.getResources().getString(R.string.post_deleted_error), "L");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Failures are only logged; no comments open, and the refresh paused in openPost stays
			// paused until something posts it again.
			Log.w("MAIN_ACTIVITY", "Fallito il recupero del post.", throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.w("MAIN_ACTIVITY", "Fallito il recupero del post.", throwable);
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) { }
	}

	/**
	 * This pokes the REST API periodically to refresh the Adapter's items
	 * in order to keep them always updated with server-stored information.
	 */
	static class PeriodicRefresh implements Runnable {
		final MainActivity activity;

		PeriodicRefresh(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// With network, a check starts unless the previous one is still running, and the next
			// run is due in 300000 ms; without network, no task starts and it retries in 30000 ms.
			if(AppState.isNetworkAvailable(activity)) {
				if(activity.loadTask == null || activity.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
					activity.loadTask = new CheckOnlineAndFriendsTask(new WeakReference<>(activity));
					activity.loadTask.execute();
				}
				activity.uiHandler.postDelayed(this, 5 * 60 * 1000);
			} else {
				activity.uiHandler.postDelayed(this, 30 * 1000);
			}
		}
	}

	static class AutoLoginHandler extends JsonHttpResponseHandler {
		final MainActivity activity;

		AutoLoginHandler(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
			LoginResult result = new Gson().fromJson(rawJsonResponse.toString(), LoginResult.class);
			// Return code "0" saves the session under the returned UUID and marks it logged in, so
			// a later onCreate skips the server check.
			if(result.getReturncode().equals("0")) {
				AppState.saveSession(result.getObject().getUuid());
				AppState.loggedInUser = "true";
				// Building the UI here reads credentials index 2, so the session is saved first.
				activity.initMainView();
			} else {
				// Any other return code clears the session and goes to LoginActivity without the
				// loggedout extra.
				AppState.clearSession();
				activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				activity.finish();
			}
		}

		// Errore nella risposta
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Both failure overloads end the same way: the session is cleared and LoginActivity
			// replaces this activity.
			Log.e("MAIN_ACTIVITY", "Errore nel login automatico nella MainActivity. errorResponse: " + (errorResponse == null ? "null" : errorResponse), throwable);
			AppState.clearSession();
			activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e("MAIN_ACTIVITY", "Errore nel login automatico nella MainActivity.", throwable);
			AppState.clearSession();
			activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) { }
	}
}
