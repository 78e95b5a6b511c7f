/*
 * Shows one profile, chosen by AppState.currentUuid, as a header with avatar, name, gender, birth
 * date and friend counter, above a ranking table and that profile's last posts. loadRanking fills
 * the header directly for the user's own account and through GetUserHandler otherwise, then
 * requests the ranking and the posts. RankingHandler rebuilds the table and requests friends for
 * FriendsHandler, which may finish through onResult. Views and handlers are set in onViewCreated,
 * which must run before loadRanking, onRefresh or any click. Rows are found again through view
 * tags of a uuid plus "-row", "-name" or "-star".
 */
package eu.lanvezo.droid.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.adapters.RankPostAdapter;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.activities.ProfileActivity;
import eu.lanvezo.droid.f.ModifyItemHandler;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.objects.RankEntry;
import eu.lanvezo.droid.objects.UserObject;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.requests.PostRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ResultCallback {

	private JsonHttpResponseHandler rankingHandler;
	private JsonHttpResponseHandler lastPostsHandler;
	private JsonHttpResponseHandler userHandler;
	
	/**
	 * Uuids of the table rows in rank order, rebuilt by RankingHandler and walked by
	 * updateOnlineIndicators.
	 */
	List<String> rankedUuids = new ArrayList<>();
	/**
	 * Millisecond timestamps that onResume checks against a five-minute window of 300000 ms.
	 * lastRefreshTime starts at 0 and is not saved, so the first onResume always loads.
	 */
	private long lastRefreshTime = 0, lastAvatarUpdate = 0;
	/**
	 * Stack of visited profile uuids; its last element is the profile on screen, and navigateBack
	 * pops it.
	 */
	private ArrayList<String> browsingHistory = new ArrayList<String>();
	/**
	 * Profile shown by the previous loadRanking; the empty string means none, so the next load
	 * refills the header.
	 */
	private String previousUuid = "";
	
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Only friends gets an initial list; wallPosts stays null until onViewCreated creates it
	 * together with the adapter.
	 */
	ArrayList<WallObject> wallPosts, friends = new ArrayList<>();
	
	public SwipeRefreshLayout swipeRefresh;
	LayoutInflater inflater;
	RankEntry[] rankEntries;
	ImageView avatarImage, friendIcon;
	TextView nameText, personalText, friendsText, infosText, postsTitle, emptyHint;
	TableLayout rankTable;
	View topDivider;
	
	/**
	 * Set after restoring saved state, so the next loadRanking rebuilds the header even when
	 * previousUuid still matches.
	 */
	private boolean forceReload = false;
	
	UserObject currentUser;
	public RankPostAdapter wallAdapter;
	
	private AlertDialog.Builder menuBuilder;
	AlertDialog postMenu;
	WallObject selectedPost;
	ProfileImageLoadingListener imageListener;
	
	JsonHttpResponseHandler friendsHandler;
	
	ModifyItemHandler postCallback;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ranking, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is added before setAdapter, which older ListView versions require, and it
		// makes list position 0 the header.
		getListView().addHeaderView(inflater.inflate(R.layout.ranking_header, null));
		
		avatarImage = (ImageView)getView().findViewById(R.id.rankImageView);
		avatarImage.setOnClickListener(this);
		friendIcon = (ImageView)getView().findViewById(R.id.rankFriendIcon);
		nameText = (TextView)getView().findViewById(R.id.rankNameTextView);
		nameText.setOnClickListener(this);
		personalText = (TextView)getView().findViewById(R.id.rankPersonalTextView);
		friendsText = (TextView)getView().findViewById(R.id.rankFriendsTextView);
		friendsText.setOnClickListener(this);
		infosText = (TextView)getView().findViewById(R.id.rankInfosTextView);
		rankTable = (TableLayout)getView().findViewById(R.id.rankTableLayout);
		topDivider = getView().findViewById(R.id.rankTableTopDivider);
		postsTitle = (TextView)getView().findViewById(R.id.rankPostsTitle);
		emptyHint = (TextView)getView().findViewById(R.id.emptyRankHint);
		
		swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.rankSwipeContainer);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(R.color.names_blue, R.color.login_yellow, R.color.button_green, R.color.button_red);
		
		imageListener = new ProfileImageLoadingListener();
		
		if (savedInstanceState != null) {
			lastAvatarUpdate = savedInstanceState.getLong("lastUpdateAvatar");
			browsingHistory = savedInstanceState.getStringArrayList("rankBrowsingHistory");
			previousUuid = savedInstanceState.getString("previousUuid");
			currentUser = (UserObject)savedInstanceState.getSerializable("userObject");
			friends = (ArrayList<WallObject>)savedInstanceState.getSerializable("currentUserFriendsList");

			// The restored fields survive recreation, and forceReload makes the next load fill the
			// new views.
			forceReload = true;
		}
		
		wallPosts = new ArrayList<WallObject>();
		wallAdapter = new RankPostAdapter(getActivity(), wallPosts);
		getListView().setAdapter(wallAdapter);
		postCallback = new ModifyItemHandler(wallAdapter);
		// These setters replace earlier listeners on the shared player, so only this fragment's
		// adapter receives its completion and error events.
		AppState.mediaPlayer.setOnCompletionListener(wallAdapter);
		AppState.mediaPlayer.setOnErrorListener(wallAdapter);
		
		userHandler = new GetUserHandler(this);
		friendsHandler = new FriendsHandler(this);
		rankingHandler = new RankingHandler(this);
		lastPostsHandler = new LastPostsHandler(this);
		
		menuBuilder = new AlertDialog.Builder(getActivity());
		// The item order here fixes the indexes PostMenuListener switches on: 0 edits, 1 deletes.
		menuBuilder.setItems(new CharSequence[] {getResources().getString(R.string.edit), getResources().getString(R.string.delete)}, new PostMenuListener(this));
		postMenu = menuBuilder.create();
		
		getListView().setOnItemLongClickListener(new PostLongClickListener(this));
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putLong("lastUpdateAvatar", lastAvatarUpdate);
		outState.putStringArrayList("rankBrowsingHistory", browsingHistory);
		outState.putString("previousUuid", previousUuid);
		outState.putSerializable("userObject", currentUser);
		outState.putSerializable("currentUserFriendsList", friends);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * isBackNavigation keeps the profile from being pushed onto the history again. clear empties
	 * the history and previousUuid first, which also forces the header to reload.
	 */
	public void loadRanking(final boolean isBackNavigation, final boolean clear) {
		if (clear) {
			browsingHistory.clear();
			previousUuid = "";
		}
		// The header is reloaded only on a forced reload, for a profile different from last time,
		// or for the user's own profile when it is flagged for update. Otherwise only the ranking
		// and the posts are refreshed.
		if (forceReload || !previousUuid.equals(AppState.currentUuid) || (AppState.currentUuid.equals(AppState.userUuid) && AppState.mustUpdateRankProfile)) {
			friendsText.setVisibility(View.GONE);
			if (AppState.currentUuid.equals(AppState.userUuid)) {
				currentUser = AppState.getAccount();
				// The tag holds the md5 of the picture shown, so the picture is fetched again only
				// when it changed; an empty picture name falls back to the bundled default.
				if (!currentUser.getProfilePicImg().isEmpty() && (avatarImage.getTag() == null || !((String)avatarImage.getTag()).equals(currentUser.getMd5ProfileImage()))) {
					ImageLoader.getInstance().displayImage("http://203.0.113.1:80/Server/v1/profileImagePic/" + currentUser.getUuid() + "?md5=" + currentUser.getMd5ProfileImage(), avatarImage, AppState.argbImageOptions, imageListener);
				} else if (currentUser.getProfilePicImg().isEmpty()) {
					avatarImage.setImageResource(R.drawable.default_avatar);
				}
				avatarImage.setTag(currentUser.getMd5ProfileImage());
				
				nameText.setText(currentUser.getFirstName() + " " + currentUser.getLastName());
				nameText.setTextColor(AppState.onlineColorStateList);
				
				friendIcon.setVisibility(View.GONE);
				if (currentUser.getSex().equals("M")) {
					personalText.setText(R.string.male);
				} else if (currentUser.getSex().equals("F")) {
					personalText.setText(R.string.female);
				} else {
					personalText.setText(R.string.other_gender);
				}
				try {
					infosText.setText(DateUtils.getRelativeTimeSpanString(dateFormat.parse(currentUser.getDataBirth()).getTime()));
				} catch (ParseException e) {
					Log.e("RANKINGS_FRAGMENT", "Exception nel parsare una data nel ranking.", e);
					infosText.setText(currentUser.getDataBirth());
				}
				((TextView)getView().findViewById(R.id.rankPostsTitle)).setText(getResources().getString(R.string.last_posts_label) + currentUser.getFirstName());
			} else {
				AppState.sendGet("http://203.0.113.1:80/Server/v1/getUser?uuid=" + AppState.currentUuid, null, userHandler);
			}
			forceReload = false;
		}
		// Example: history [A] and a tap on B's row give [A, B]. Going back pops B and reloads A
		// with isBackNavigation true, so A is not pushed twice; reloading the same profile adds
		// nothing.
		if (!isBackNavigation && !previousUuid.equals(AppState.currentUuid))
			browsingHistory.add(AppState.currentUuid);
		previousUuid = AppState.currentUuid;
		// Ranking and posts are requested on every call, whatever happened to the header; the
		// ranking response then triggers the friends request.
		AppState.sendGet("http://203.0.113.1:80/Server/v1/getRanking?uuid=" + AppState.userUuid + "&viewerUuid=" + AppState.currentUuid, null, rankingHandler);
		AppState.sendGet("http://203.0.113.1:80/Server/v1/getLastPosts?uuid=" + AppState.userUuid + "&viewerUuid=" + AppState.currentUuid, null, lastPostsHandler);
		getListView().setSelection(0);
		lastRefreshTime = System.currentTimeMillis();
	}
	
	// Returns true when there is no earlier profile left in the browsing history.
	public boolean navigateBack() {
		// Expects at least one entry, which the first loadRanking adds; with a single entry
		// nothing changes and the caller gets true.
		if (browsingHistory.size() == 1) {
			return true;
		} else {
			browsingHistory.remove(browsingHistory.size() - 1);
			AppState.currentUuid = browsingHistory.get(browsingHistory.size() - 1);
			loadRanking(true, false);
			return false;
		}
	}
	
	/**
	 * Refreshes only the ranking and the posts, not the header; LastPostsHandler stops the spinner
	 * when its response arrives.
	 */
	@Override
	public void onRefresh() {
		AppState.sendGet("http://203.0.113.1:80/Server/v1/getRanking?uuid=" + AppState.userUuid + "&viewerUuid=" + AppState.currentUuid, null, rankingHandler);
		AppState.sendGet("http://203.0.113.1:80/Server/v1/getLastPosts?uuid=" + AppState.userUuid + "&viewerUuid=" + AppState.currentUuid, null, lastPostsHandler);
		((MainActivity)getActivity()).scheduleRefresh();
	}
	
	/**
	 * Shows the spinner by code before doing what a swipe does, so that LastPostsHandler has a
	 * spinner to stop.
	 */
	public void startRefresh() {
		swipeRefresh.setRefreshing(true);
		onRefresh();
	}
	
	public void updateOnlineStatus() {
		updateOnlineIndicators();
	}
	
	/**
	 * Recolors table names and friend stars from onlineMap and friendsList, then the header name
	 * and the post list. The loop is skipped while both collections are empty, but the avatar
	 * check still runs.
	 */
	private void updateOnlineIndicators() {
		try {
			if (!AppState.onlineMap.isEmpty() || !AppState.friendsList.isEmpty()) {
				for (String uuid : rankedUuids) {
					if (AppState.onlineMap.containsKey(uuid) && AppState.onlineMap.get(uuid))
						setNameColor(rankTable, uuid, true);
					else
						setNameColor(rankTable, uuid, false);
					
					if (AppState.friendsList.contains(uuid))
						setStarVisibility(rankTable, uuid, true);
					else
						setStarVisibility(rankTable, uuid, false);
				}
				
				if (AppState.onlineMap.containsKey(AppState.currentUuid) && AppState.onlineMap.get(AppState.currentUuid))
					nameText.setTextColor(AppState.onlineColorStateList);
				else
					nameText.setTextColor(AppState.offlineColorStateList);
				
				// The current profile's star is looked up in the table, so it changes only when
				// that profile is a ranked row; the header's friendIcon is not touched here.
				if (AppState.friendsList.contains(AppState.currentUuid))
					setStarVisibility(rankTable, AppState.currentUuid, true);
				else
					setStarVisibility(rankTable, AppState.currentUuid, false);
				
				if (wallAdapter != null)
					wallAdapter.refreshOnline();
			}
			
			updateAvatar();
		} catch (Exception e) {
			Log.e("RANKINGS_FRAGMENT", "Exception nel run() del checkOnline", e);
		}
	}
	
	/**
	 * Swaps the user's own avatar for the placeholder drawable and clears the flag when the
	 * account md5 differs from the one shown or the flag is set. The timestamp is set on every
	 * call, so onResume waits another five minutes either way.
	 */
	private void updateAvatar() {
		if (currentUser != null && AppState.currentUuid.equals(AppState.userUuid) && (!currentUser.getMd5ProfileImage().equals(AppState.md5ProfileImage) || AppState.mustUpdateRankProfile)) {
			avatarImage.setImageDrawable(AppState.placeholderDrawable);
			AppState.mustUpdateRankProfile = false;
		}
		lastAvatarUpdate = System.currentTimeMillis();
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.rankRow:
				// Row tags have the form "<uuid>-row"
				AppState.currentUuid = ((String)v.getTag()).substring(0, ((String)v.getTag()).lastIndexOf("-row"));
				loadRanking(false, false);
				break;
			
			case R.id.rankImageView:
                // An empty string is passed when the profile has no picture.
                MainActivity.openFullscreenImage(getActivity(),!currentUser.getProfilePicImg().isEmpty() ? currentUser.getProfilePicImg() + "?md5=" + currentUser.getMd5ProfileImage() : "");
				break;
			
			case R.id.rankNameTextView:
				startActivity(new Intent(getActivity(), ProfileActivity.class).putExtra("User", AppState.currentUuid));
				break;
			
			case R.id.rankFriendsTextView:
				// With no friends, the grey "0" counter does nothing on tap.
				if (!friends.isEmpty()) {
					new PostRequest(getActivity()).showFriends(friends, currentUser.getFirstName());
				}
				break;
		}
	}
	
	/**
	 * Updates the post list after a post request finishes. Event 20 drops the post held in
	 * selectedPost, event 30 copies four reaction counts from data[0..3] onto the first post whose
	 * id equals targetUuid, and event 40 clears the selection and shows an error toast; events 20
	 * and 40 also hide the progress.
	 */
	public void onPostEvent(final String targetUuid, final int event, final String[] data) {
		wallAdapter.setNotifyOnChange(false);
		switch (event) {
			case 20:
				// WallObject.equals compares only the author: find the deleted post by its id
				for (int i = 0; i < wallPosts.size(); i++)
					if (wallPosts.get(i).getPost().getUuid_wall().equals(selectedPost.getPost().getUuid_wall())) {
						wallPosts.remove(i);
						break;
					}
				wallAdapter.onObject("other");
				
				((MainActivity)getActivity()).hideProgress();
				selectedPost = null;
				break;
			
			case 30:
				for (WallObject post : wallPosts) {
					if (post.getPost().getUuid_wall().equals(targetUuid)) {
						post.getPost().setLove(data[0]);
						post.getPost().setLike(data[1]);
						post.getPost().setDislike(data[2]);
						post.getPost().setMLDL(data[3]);
						
						wallAdapter.onObject("other");
						break;
					}
				}
				break;
			
			case 40:
				selectedPost = null;
				
				((MainActivity)getActivity()).hideProgress();
				AppState.showToast(getActivity(), getResources().getString(R.string.post_edit_or_delete_error), "L");
				
				wallAdapter.setNotifyOnChange(true);
				break;
		}
	}
	
	/**
	 * Finds a table name by the "<uuid>-name" tag set by RankingHandler; a uuid with no row is
	 * ignored.
	 */
	void setNameColor(final View inputView, final String uuid, final boolean online) {
		TextView text = (TextView)inputView.findViewWithTag(uuid + "-name");
		if (text != null) {
			if (online)
				text.setTextColor(AppState.onlineColorStateList);
			else
				text.setTextColor(AppState.offlineColorStateList);
		}
	}
	
	/**
	 * The same lookup for the "<uuid>-star" friend icon; a missing view leaves nothing to change.
	 */
	void setStarVisibility(final View inputView, final String uuid, final boolean setOn) {
		View star = inputView.findViewWithTag(uuid + "-star");
		if (star != null) {
			if (setOn) {
				star.setVisibility(View.VISIBLE);
			} else {
				star.setVisibility(View.GONE);
			}
		}
	}
	
	public void showReactionsList(final int actionId, final String postUuid) {
		new PostRequest(getActivity()).showReactions(actionId, "POST", postUuid);
	}

	/**
	 * Merges a JSON array of WallObject into friends, skipping uuids already listed. For example,
	 * friends [a, c] and a result of [b, c] give [a, c, b] and a counter of 3.
	 */
	@Override
	public void onResult(final int requestCode, final String result) {
		// A result can arrive after the fragment is detached, when getResources would fail, so it
		// is then ignored.
		if (isAdded()) {
			List<WallObject> newFriends = new Gson().fromJson(result, new WallObjectListType(this).getType());
			List<String> currentUuids = new ArrayList<String>();
			for (WallObject friend : friends)
				currentUuids.add(friend.getUuid());
			for (WallObject newFriend : newFriends) {
				if (!currentUuids.contains(newFriend.getUuid()))
					friends.add(newFriend);
			}
			
			if (friends.size() > 0) {
				String friendsString = getResources().getString(R.string.ranking_friends_counter) + String.valueOf(friends.size());
				SpannableString content = new SpannableString(friendsString);
				content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				friendsText.setText(content);
				friendsText.setTextColor(AppState.onlineColorStateList);
			} else {
				friendsText.setText(getResources().getString(R.string.ranking_friends_counter) + "0");
				friendsText.setTextColor(getResources().getColor(R.color.names_grey));
			}
			
			friendsText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads when 300000 ms, five minutes, have passed since the last load, or when the
		// user's own profile is on screen and flagged for update.
		if ((lastRefreshTime + 300000L <= System.currentTimeMillis()) || (AppState.mustUpdateRankProfile && AppState.currentUuid.equals(AppState.userUuid))) {
			loadRanking(false, false);
		}
		if ((lastAvatarUpdate + 300000L <= System.currentTimeMillis()) || (AppState.mustUpdateRankProfile && AppState.currentUuid.equals(AppState.userUuid))) {
			updateAvatar();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
