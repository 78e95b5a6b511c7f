/*
 * Exercises the Ranking tab of MainActivity against the backend reached through AppTestBase's call
 * helper. Before each test, makeUsersAndPosts registers Anna, Bruno and Carla, gives them posts
 * and reactions, saves Anna as the logged-in account, starts the app and selects tab 2. After each
 * test, deleteUsers removes all three, so later tests see only their own users in the ranking.
 * Each test waits with waitUntil for the asynchronous loads. It then reads the header, the ranking
 * TableLayout and the last-posts list through table, row and text, and checks the server's copy
 * through lastPosts.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.FullscreenImageActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.fragments.RankingFragment;
import eu.lanvezo.droid.objects.WallObject;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7: the Ranking tab (header, ranking, last posts, trusted friends, going back). */
public class RankingTest extends AppTestBase {

	/**
	 * The e-mails are the "name" sent with every backend call for these users, and also the
	 * credentials deleteUsers sends.
	 */
	static final String a = "anna@example.org", b = "bruno@example.org", c = "carla@example.org";
	/**
	 * Base64 data sent as the "image" of Carla's post, which makes it an image post. The same data
	 * is the profile picture in unchangedPictureStaysShown.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
	/**
	 * Uuids returned by register and post. They are filled in makeUsersAndPosts and reused by the
	 * tests and by deleteUsers.
	 */
	String anna, bruno, carla, annaPost1, annaPost2, brunoPost1, carlaPost;
	MainActivity main;
	RankingFragment ranking;

	/** Anna (who logs in), Bruno and Carla, with posts and reactions made through the stand-in. */
	@Before
	public void makeUsersAndPosts() throws Exception {
		// register returns the new user's uuid. "pw" is the password deleteUsers sends back later.
		anna = register(a, "pw", "Anna", "Rossi");
		bruno = register(b, "pw", "Bruno", "Verdi");
		carla = register(c, "pw", "Carla", "Neri");
		// Only Anna gets a birth date and a sex. Her header therefore shows them, while Bruno's
		// info line stays empty (checked in openFriendFromRankingAndGoBack).
		call("User", null, "uuid", anna, "name", a, "DateBirth", "1990-04-12", "Sex", "F");
		// Texts are sent with '+' for spaces. The list shows them with spaces, e.g. "Primo post di
		// Anna".
		annaPost1 = post(anna, a, "Primo+post+di+Anna");
		annaPost2 = post(anna, a, "Secondo+post+di+Anna");
		brunoPost1 = post(bruno, b, "Bruno+scrive");
		// The uuid of Bruno's second post is not kept. It is his newest post, so it comes first on
		// his profile.
		post(bruno, b, "Bruno+ancora");
		// Built with call rather than post so the post carries tipo 1 and the image. Its uuid_wall
		// is later matched against the end of the full-screen image URL.
		carlaPost = call("managementItemPost", null, "uuid", carla, "name", c, "uuid_post", "0", "text", "Carla+qui", "date", "0", "tipo", "1",
				"image", PNG)
				.getJSONObject("object").getJSONObject("post").getString("uuid_wall");	// Carla's score: 2
		react(carla, c, brunoPost1, "love");	// Bruno: 2*2 + 3 = 7
		react(bruno, b, annaPost1, "like");	// Anna: 2*2 + 2 = 6
		// The login must be saved before startLoggedIn so that the app opens as Anna.
		saveLogin(a, "pw", anna);
		main = startLoggedIn();
		// Tab index 2 is the Ranking fragment. It is looked up first and the tab is shown
		// afterwards.
		ranking = (RankingFragment) MainActivity.findTabFragment(2, main.getSupportFragmentManager());
		main.getActionBar().setSelectedNavigationItem(2);
	}

	/** The stand-in lives for the whole class and ranks every other user: the next test starts without these. */
	@After
	public void deleteUsers() throws Exception {
		// Each row holds a uuid and its e-mail, which go into the query string together with the
		// shared password.
		for(String[] u : new String[][] {{anna, a}, {bruno, b}, {carla, c}})
			call("deleteUser", "uuid=" + u[0] + "&name=" + u[1] + "&password=pw");
	}

	@Test
	public void ownRankingAndLastPosts() throws Exception {
		// Anna's own ranking lists the other two users, and her last posts are her two posts. Both
		// loads are waited for together.
		waitUntil("the ranking", () -> table().getChildCount() == 2 && ranking.wallAdapter.getCount() == 2);
		assertEquals("Anna Rossi", text(main.findViewById(R.id.rankNameTextView)));
		assertEquals(main.getString(R.string.female), text(main.findViewById(R.id.rankPersonalTextView)));
		assertEquals("Apr 12, 1990", text(main.findViewById(R.id.rankInfosTextView)));
		// The position text is the rank followed by a degree sign. Bruno is first with 7, ahead of
		// Carla with 2, as the scores from the setup give.
		assertEquals("1\u00b0", text(table().getChildAt(0).findViewById(R.id.rankTablePositionTextView)));
		assertEquals("Bruno Verdi", text(table().getChildAt(0).findViewById(R.id.rankTableNameTextView)));
		assertEquals("7", text(table().getChildAt(0).findViewById(R.id.rankTableScoreTextView)));
		assertEquals("Carla Neri", text(table().getChildAt(1).findViewById(R.id.rankTableNameTextView)));
		assertEquals("2", text(table().getChildAt(1).findViewById(R.id.rankTableScoreTextView)));
		// last posts, newest first, with the like Bruno gave
		View first = row(1), second = row(2);
		assertEquals("Secondo post di Anna", text(first.findViewById(R.id.rankMessage)));
		assertEquals("Primo post di Anna", text(second.findViewById(R.id.rankMessage)));
		// Row 2 is Anna's older post, the one Bruno liked. Row 0 is the list header, so posts
		// start at 1.
		assertEquals("1", text(second.findViewById(R.id.likeCountTextView)));
		// The title is the label string followed by the first name only.
		assertEquals(main.getString(R.string.last_posts_label) + "Anna", text(main.findViewById(R.id.rankPostsTitle)));
		// trusted friends: counter and its list
		TextView friends = main.findViewById(R.id.rankFriendsTextView);
		// The friends counter appears only after its own load, so it gets its own wait after the
		// ranking.
		waitUntil("the friends counter", () -> friends.getVisibility() == View.VISIBLE);
		// The counter text is the label followed by the count, and the dialog it opens has that
		// many entries.
		assertEquals(main.getString(R.string.ranking_friends_counter) + "2", text(friends));
		friends.performClick();
		// ShadowAlertDialog keeps the most recent dialog, here the one the counter click opened.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getListView().getAdapter().getCount());
		list.dismiss();
		// the avatar opens full screen
		main.findViewById(R.id.rankImageView).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so later checks see only
		// newer starts.
		assertEquals(FullscreenImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the menu's refresh shows a post made meanwhile
		post(anna, a, "Terzo");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitUntil("the new post", () -> ranking.wallAdapter.getCount() == 3);
		assertEquals("Terzo", text(row(1).findViewById(R.id.rankMessage)));
		// The test does not end until the refresh spinner has stopped.
		waitUntil("the end of the refresh", () -> !ranking.swipeRefresh.isRefreshing());
	}

	@Test
	public void openFriendFromRankingAndGoBack() throws Exception {
		// Walks Anna, then Bruno, then Carla through ranking rows, then presses back through the
		// same profiles in reverse; the third back finishes the activity.
		waitUntil("the ranking", () -> table().getChildCount() == 2);
		table().getChildAt(0).performClick();	// Bruno
		// The header, the posts and the ranking load separately, so all three are waited for in
		// one condition.
		waitUntil("Bruno's profile", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Bruno Verdi")
				&& text(row(1).findViewById(R.id.rankMessage)).equals("Bruno ancora") && text(table().getChildAt(0).findViewById(R.id.rankTableNameTextView)).equals("Anna Rossi"));
		assertEquals(2, ranking.wallAdapter.getCount());
		// Row 2 is Bruno's older post, the one Carla loved in the setup.
		assertEquals("1", text(row(2).findViewById(R.id.loveCountTextView)));
		assertEquals(main.getString(R.string.last_posts_label) + "Bruno", text(main.findViewById(R.id.rankPostsTitle)));
		// Bruno was given no birth date, so the info line is empty.
		assertEquals("", text(main.findViewById(R.id.rankInfosTextView)));	// no birthday given
		// then Carla from Bruno's ranking
		table().getChildAt(1).performClick();
		waitUntil("Carla's profile", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Carla Neri") && ranking.wallAdapter.getCount() == 1);
		// her image post opens full screen
		row(1).findViewById(R.id.rankPostViewSwitcher).performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());
		// The image URL ends with the post's uuid_wall after /multimediaFilePic/ and a final "/1".
		assertTrue(full.getStringExtra("imageUrl").endsWith("/multimediaFilePic/" + carlaPost + "/1"));

		// Each back returns to the profile shown before, not straight to the previous tab or
		// activity.
		main.onBackPressed();
		waitUntil("back to Bruno", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Bruno Verdi") && ranking.wallAdapter.getCount() == 2);
		main.onBackPressed();
		waitUntil("back to Anna", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Anna Rossi")
				&& text(row(1).findViewById(R.id.rankMessage)).equals("Secondo post di Anna"));
		// Back on Anna's own profile the activity is still open. Only the next back finishes it.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void reactToLastPost() throws Exception {
		// Opens Bruno's profile directly, without going through the ranking.
		MainActivity.selectProfileTab(bruno, 0, main);
		waitUntil("Bruno's posts", () -> ranking.wallAdapter.getCount() == 2 && text(main.findViewById(R.id.rankNameTextView)).equals("Bruno Verdi")
				&& text(row(1).findViewById(R.id.rankMessage)).equals("Bruno ancora"));	// his header and his posts come apart
		// Anna loves the post Carla already loved, so its love count goes from 1 to 2.
		row(2).findViewById(R.id.love).performClick();
		waitUntil("the love", () -> text(row(2).findViewById(R.id.loveCountTextView)).equals("2"));
		// Index 1 is brunoPost1. mLDL is the viewer's own reaction: "3" after a love, "1" after a
		// like, "0" after none, as these assertions and WallTest's show.
		assertEquals("3", lastPosts(anna, bruno).getJSONObject(1).getJSONObject("post").getString("mLDL"));
		// a like instead of the love moves the reaction
		row(2).findViewById(R.id.like).performClick();
		// The like replaces Anna's love, so love falls back to Carla's 1 and like becomes 1.
		waitUntil("the like", () -> text(row(2).findViewById(R.id.likeCountTextView)).equals("1")
				&& text(row(2).findViewById(R.id.loveCountTextView)).equals("1"));
		assertEquals("1", lastPosts(anna, bruno).getJSONObject(1).getJSONObject("post").getString("mLDL"));
		// the comments of the post
		row(2).findViewById(R.id.showComments).performClick();
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		// The comments intent carries the post as a serialized WallObject under "referredPost".
		assertEquals(brunoPost1, ((WallObject) comments.getSerializableExtra("referredPost")).getPost().getUuid_wall());
		// long press on the count lists who reacted
		row(2).findViewById(R.id.like).performLongClick();
		waitUntil("who reacted", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog who = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, who.getListView().getAdapter().getCount());
		assertEquals("Anna Rossi", who.getListView().getAdapter().getItem(0));
	}

	@Test
	public void deleteOwnPostFromHere() throws Exception {
		waitUntil("the last posts", () -> ranking.wallAdapter.getCount() == 2);
		ListView list = ranking.getListView();
		// a cancelled confirmation keeps the post
		longPress(list, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button leaves both posts on the server.
		assertEquals(2, lastPosts(anna, anna).length());

		longPress(list, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button only one row stays, and it is the newer post.
		waitUntil("the post gone", () -> ranking.wallAdapter.getCount() == 1);
		assertEquals("Secondo post di Anna", text(row(1).findViewById(R.id.rankMessage)));
		JSONArray left = lastPosts(anna, anna);
		assertEquals(1, left.length());
		assertEquals(annaPost2, left.getJSONObject(0).getJSONObject("post").getString("uuid_wall"));

		// another user's post has no menu
		MainActivity.selectProfileTab(bruno, 0, main);
		waitUntil("Bruno's posts", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Bruno Verdi") && ranking.wallAdapter.getCount() == 2);
		// On another user's profile the long-click listener returns false, so it does not consume
		// the press.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 0));
	}

	@Test
	public void editOwnPostThroughTheComposer() throws Exception {
		waitUntil("the last posts", () -> ranking.wallAdapter.getCount() == 2);
		// Position 1 is the newest post. Menu item 0 opens the composer filled with its text.
		longPress(ranking.getListView(), 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = composer.findViewById(R.id.composerText);
		assertEquals("Secondo post di Anna", input.getText().toString());
		input.setText("Secondo post, corretto");
		composer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the edited post", () -> text(row(1).findViewById(R.id.rankMessage)).equals("Secondo post, corretto"));
		assertEquals(2, ranking.wallAdapter.getCount());
		// The server stores the text form-encoded: spaces as '+', the comma as %2C.
		assertEquals("Secondo+post%2C+corretto", lastPosts(anna, anna).getJSONObject(0).getJSONObject("post").getString("message"));
	}

	/** An audio post among the last posts plays, once downloaded, from the folder it was saved in. */
	@Test
	public void audioPostPlays() throws Exception {
		waitUntil("the last posts", () -> ranking.wallAdapter.getCount() == 2);
		// An audio post is tipo 3. Its "image" is a media type, a semicolon and Base64 data. The
		// app only sees it after the refresh below.
		call("managementItemPost", null, "uuid_post", "0", "uuid", anna, "name", a, "text", "", "tipo", "3", "image", "audio/mpeg;SUQzBAAA");
		playExistingFilesOnly();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitUntil("the audio post", () -> ranking.wallAdapter.getCount() == 3);
		row(1).findViewById(R.id.rankPostViewSwitcher).performClick();
		// The check is on the shared AppState.mediaPlayer, not on the row.
		waitUntil("the audio playing", () -> AppState.mediaPlayer.isPlaying());
	}

	/** A header reloaded with the picture unchanged keeps it: the own one after a profile change, then a friend's, the same picture. */
	@Test
	public void unchangedPictureStaysShown() throws Exception {
		// Anna and Bruno get the same picture, so the later switch to Bruno's header loads an
		// unchanged picture.
		for(String[] u : new String[][] {{anna, a}, {bruno, b}})
			call("User", null, "uuid", u[0], "name", u[1], "ProfilePicImg", PNG);
		saveLogin(a, "pw", anna);	// the account as a change of the profile leaves it
		ImageView avatar = main.findViewById(R.id.rankImageView);
		// True when the avatar has a drawable that was not made from the default_avatar resource.
		BooleanSupplier picture = () -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar;
		// The flag is set around the two own-profile loads and cleared before the friend's profile
		// is opened.
		AppState.mustUpdateRankProfile = true;
		ranking.loadRanking(false, false);
		waitUntil("the own picture", picture);
		ranking.loadRanking(false, false);
		// The second load is not waited for. The picture must still be there right after the call.
		assertTrue(picture.getAsBoolean());
		AppState.mustUpdateRankProfile = false;
		MainActivity.selectProfileTab(bruno, 0, main);
		waitUntil("Bruno's header", () -> text(main.findViewById(R.id.rankNameTextView)).equals("Bruno Verdi"));
		assertTrue(picture.getAsBoolean());
	}

	/**
	 * Looked up on every call instead of being kept in a field.
	 */
	TableLayout table() {
		return main.findViewById(R.id.rankTableLayout);
	}

	/** The list's row at the position (0 is the header), laid out as the list shows it, once it has the adapter's rows. */
	View row(int position) {
		// Returns the laid-out child for an adapter position, where 0 is the header.
		ListView list = ranking.getListView();
		// Waits until the ListView counts the adapter's rows plus the header, e.g. 2 posts give 3.
		waitUntil("the list told of the adapter's change", () -> list.getCount() == ranking.wallAdapter.getCount() + 1);
		// Lays the rows out so that getChildAt has children to return.
		shadowOf(list).populateItems();
		// getChildAt indexes visible children, so the first visible position is subtracted:
		// position 2 with 0 visible first gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	void longPress(ListView list, int position) {
		// The position is also passed as the item id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
	}

	static String text(View v) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	static void react(String uuid, String email, String post, String reaction) throws Exception {
		// like and love are sent as "1" or "0" flags and dislike is always "0". Any other reaction
		// string sends all zeros.
		call("modifyLDL", null, "uuid_item", post, "uuid", uuid, "name", email, "type", "POST", "like", reaction.equals("like") ? "1" : "0",
				"dislike", "0", "love", reaction.equals("love") ? "1" : "0");
	}

	static JSONArray lastPosts(String viewer, String of) throws Exception {
		// Returns the "object" array of the answer. The viewer goes as uuid and the other user as
		// viewerUuid.
		return call("getLastPosts", "uuid=" + viewer + "&viewerUuid=" + of).getJSONArray("object");
	}
}
