/*
 * Tests the Wall tab (index 0): paging, refresh, the composer, reactions, editing and deleting own
 * posts, audio and long-text rows. start registers Anna and Bruno, posts Bruno's texts oldest
 * first, logs Anna in and waits for the first page of at most 10 posts. deleteUsers removes both
 * users after each test. Rows are built through the adapter by row, and wallOf reads the server's
 * first page for comparison.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.FullscreenImageActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.fragments.WallFragment;
import eu.lanvezo.droid.objects.WallObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the Wall tab, the post composer, reactions, editing and deleting own posts. */
public class WallTest extends AppTestBase {

	/**
	 * Set by start or by shareFromAnotherApp, and read by deleteUsers.
	 */
	String me, friend;

	/** Anna (logged in) and Bruno, Bruno with the given posts, oldest first; returns Anna's wall. */
	WallFragment start(String... brunoPosts) throws Exception {
		me = register("anna@example.org", "secret1", "Anna", "Rossi");
		friend = register("bruno@example.org", "pwd123", "Bruno", "Verdi");
		for(String text : brunoPosts)
			post(friend, "bruno@example.org", text);
		saveLogin("anna@example.org", "secret1", me);
		MainActivity main = startLoggedIn();
		WallFragment wall = (WallFragment) MainActivity.findTabFragment(0, main.getSupportFragmentManager());
		// With no posts there is nothing to wait for; the empty-state test checks that itself.
		if(brunoPosts.length > 0)
			waitUntil("the first page", () -> wall.adapter != null && wall.adapter.getCount() == Math.min(10, brunoPosts.length));
		return wall;
	}

	/** The stand-in lives as long as the JVM: each test takes its users and their posts away. */
	@After
	public void deleteUsers() throws Exception {
		call("deleteUser", "uuid=" + me + "&name=anna@example.org&password=secret1");
		call("deleteUser", "uuid=" + friend + "&name=bruno@example.org&password=pwd123");
	}

	static JSONArray wallOf(String uuid) throws Exception {
		JSONObject answer = call("wall", "uuid=" + uuid + "&page=1");
		// Any returncode other than "0" yields an empty array.
		return answer.getString("returncode").equals("0") ? answer.getJSONArray("object") : new JSONArray();
	}

	/** A row of the wall as the list shows it (bound by the adapter, which handles its clicks). */
	View row(WallFragment wall, int position) {
		// A new row from the adapter on each call, so clicks reach the adapter's own listeners.
		return keep(wall.adapter.getView(position, null, wall.getListView()));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String message(WallFragment wall, int position) {
		// The message as stored, with '+' for spaces.
		return wall.adapter.getItem(position).getPost().getMessage();
	}

	@Test
	public void wallPagingRefreshAndEmptyState() throws Exception {
		WallFragment wall = start();
		View empty = wall.getView().findViewById(R.id.noPostsTextView);
		waitUntil("the empty state", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, wall.getView().findViewById(R.id.postsProgressBar).getVisibility());

		for(int i = 1; i <= 12; i++)
			post(i % 2 == 0 ? me : friend, i % 2 == 0 ? "anna@example.org" : "bruno@example.org", "post " + i);
		MainActivity main = (MainActivity) wall.getActivity();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		waitUntil("page 1", () -> wall.adapter != null && wall.adapter.getCount() == 10);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("post 12", message(wall, 0));
		assertEquals("Anna Rossi", text(row(wall, 0), R.id.username));
		assertEquals("Bruno Verdi", text(row(wall, 1), R.id.username));

		// scrolling to the end loads page 2
		ListView list = wall.getListView();
		// Selecting the last row of page 1 loads page 2.
		list.setSelection(9);
		waitUntil("page 2", () -> wall.adapter.getCount() == 12);
		assertEquals("post 1", message(wall, 11));
		// Items keep the page they came from: post 1, the oldest, is on page 2.
		assertEquals(2, wall.adapter.getItem(11).getPage());

		// pull to refresh shows a new post at the top
		post(friend, "bruno@example.org", "post 13");
		wall.onRefresh();
		// The refresh puts the new post at the top, ahead of post 12.
		waitUntil("the new post", () -> message(wall, 0).equals("post 13"));
		assertEquals("post 12", message(wall, 1));

		// a pull to refresh that cannot reach the server stops its spinner
		withoutServer(() -> {
			// refresh() is called directly, the way the other tests reload.
			wall.refresh();
			waitUntil("the spinner stopped", () -> !wall.swipeRefresh.isRefreshing());
		});
	}

	/** The last page reloaded (as on resume): a post new to that page is added, posts gone from it are dropped. */
	@Test
	public void reloadedLastPageGrowsAndShrinks() throws Exception {
		// 13 posts fill page 1 with 10 and leave 3 for page 2.
		String[] texts = new String[13];
		for(int i = 0; i < 13; i++)
			texts[i] = "post " + (i + 1);
		WallFragment wall = start(texts);
		wall.getListView().setSelection(9);
		waitUntil("page 2", () -> wall.adapter.getCount() == 13);
		post(friend, "bruno@example.org", "post 14");	// page 2 now holds 4 posts
		// Post 14 pushes post 4 onto page 2, which then holds 4 posts: 10 + 4 = 14.
		wall.loadPage(me, 2);
		waitUntil("the post added to page 2", () -> wall.adapter.getCount() == 14);
		assertEquals("post 1", message(wall, 13));
		// Each round removes the current newest post, index 0 of Anna's wall. 12 posts are left,
		// page 2 holds 2, and the adapter has 10 + 2.
		for(int i = 0; i < 2; i++)	// then 2 posts again
			call("managementItemPost", null, "uuid_post", wallOf(me).getJSONObject(0).getJSONObject("post").getString("uuid_wall"),
					"uuid", friend, "name", "bruno@example.org", "event", "REMOVE", "date", "0");
		wall.loadPage(me, 2);
		waitUntil("the posts dropped from page 2", () -> wall.adapter.getCount() == 12);
		assertEquals("post 1", message(wall, 11));
	}

	@Test
	public void reactionToggleAndWhoReacted() throws Exception {
		WallFragment wall = start("first", "second");
		String postId = wall.adapter.getItem(0).getPost().getUuid_wall();
		row(wall, 0).findViewById(R.id.love).performClick();
		waitUntil("the love", () -> text(row(wall, 0), R.id.loveCountTextView).equals("1"));
		// mLDL is "3" after a love.
		assertEquals("3", wall.adapter.getItem(0).getPost().getMLDL());
		// Anna's wall on the server shows the same reaction code.
		assertEquals("3", wallOf(me).getJSONObject(0).getJSONObject("post").getString("mLDL"));

		// long press on the count: who loved it
		row(wall, 0).findViewById(R.id.love).performLongClick();
		waitUntil("the list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog who = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title names the reaction and its items list who gave it.
		assertEquals(wall.getString(R.string.reactions_love_title), shadowOf(who).getTitle().toString());
		assertEquals("Anna Rossi", shadowOf(who).getItems()[0].toString());
		who.dismiss();

		// another reaction replaces it, the same again takes it back
		row(wall, 0).findViewById(R.id.like).performClick();
		waitUntil("the like", () -> text(row(wall, 0), R.id.likeCountTextView).equals("1"));
		// The like replaces the love, so the love count is 0 again.
		assertEquals("0", text(row(wall, 0), R.id.loveCountTextView));
		row(wall, 0).findViewById(R.id.like).performClick();
		waitUntil("the like taken back", () -> text(row(wall, 0), R.id.likeCountTextView).equals("0"));
		// The same reaction tapped again takes it back, and mLDL returns to "0".
		assertEquals("0", wall.adapter.getItem(0).getPost().getMLDL());
		// Bruno's wall lists the same post first, with no like or love left.
		JSONObject onServer = wallOf(friend).getJSONObject(0).getJSONObject("post");
		assertEquals(postId, onServer.getString("uuid_wall"));
		assertEquals("0", onServer.getString("like"));
		assertEquals("0", onServer.getString("love"));
		// The other post's counts are untouched.
		assertEquals("0", text(row(wall, 1), R.id.loveCountTextView));
	}

	@Test
	public void newPostWithImageAndEmptyPostRefused() throws Exception {
		WallFragment wall = start("first", "second");
		MainActivity main = (MainActivity) wall.getActivity();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_newmessage));
		AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();

		// nothing written, nothing attached: refused, the composer stays open
		composer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An empty post shows a toast and keeps the composer open.
		assertEquals(main.getString(R.string.post_empty_error), ShadowToast.getTextOfLatestToast());
		assertTrue(composer.isShowing());

		((EditText) composer.findViewById(R.id.composerText)).setText("al mare");
		composer.findViewById(R.id.composerAttachImage).performClick();
		// The attach button asks for an image with ACTION_GET_CONTENT through
		// startActivityForResult.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = File.createTempFile("photo", ".png");
		// A real 40x30 PNG file, so the app can read the picked image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		// Delivers the pick result to the activity as if the picker had answered.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(View.VISIBLE, composer.findViewById(R.id.composerAttachmentName).getVisibility());
		composer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The adapter holds the stored message with '+'.
		waitUntil("the new post on the wall", () -> wall.adapter.getCount() == 3 && message(wall, 0).equals("al+mare"));
		JSONObject onServer = wallOf(me).getJSONObject(0).getJSONObject("post");
		assertEquals(me, onServer.getString("uuid"));
		// multimedia_type "1" marks the image post.
		assertEquals("1", onServer.getString("multimedia_type"));
		// The row shows the message with spaces.
		assertEquals("al mare", text(row(wall, 0), R.id.message));

		// a tap on the image opens it full screen
		WallObject mine = wall.adapter.getItem(0);
		// The tap is only made once the image is recorded in postMultimediaFiles under the post's
		// uuid_wall.
		waitUntil("the image", () -> AppState.postMultimediaFiles.containsKey(mine.getPost().getUuid_wall()));
		row(wall, 0).findViewById(R.id.postViewSwitcher).performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(mine.getPost().getMultimedia(), full.getStringExtra("imageUrl"));
		assertTrue(mine.getPost().getMultimedia().endsWith("/multimediaFilePic/" + mine.getPost().getUuid_wall() + "/1"));
	}

	/** A long text is shown cut, with a link that expands and collapses it. */
	@Test
	public void longTextExpandsAndCollapses() throws Exception {
		// Sixty lines make a long text. It is posted last, so it is row 0.
		WallFragment wall = start("corto", "riga\n".repeat(60));
		View row = row(wall, 0);
		TextView toggle = (TextView) row.findViewById(R.id.expandCollapseTextView);
		assertEquals(View.GONE, row(wall, 1).findViewById(R.id.expandCollapseTextView).getVisibility());
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// The collapsed text is 200 pixels high, and WRAP_CONTENT once expanded.
		assertEquals(200, row.findViewById(R.id.message).getLayoutParams().height);
		toggle.performClick();
		assertEquals(wall.getString(R.string.collapse_post), toggle.getText().toString());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.message).getLayoutParams().height);
		toggle.performClick();
		assertEquals(wall.getString(R.string.expand_post), toggle.getText().toString());
		assertEquals(200, row.findViewById(R.id.message).getLayoutParams().height);
	}

	/** An audio post: a tap on it downloads and plays it (from the folder it was saved in); pause, seek and play again. */
	@Test
	public void audioPostPlayPauseSeek() throws Exception {
		WallFragment wall = start("first");
		// An audio post is tipo 3. Its "image" is a media type, a semicolon and Base64 data.
		String id = call("managementItemPost", null, "uuid_post", "0", "uuid", friend, "name", "bruno@example.org", "text", "",
				"tipo", "3", "image", "audio/mpeg;" + java.util.Base64.getEncoder().encodeToString(new byte[] {73, 68, 51, 4, 0, 0}))
				.getJSONObject("object").getJSONObject("post").getString("uuid_wall");
		wall.refresh();
		waitUntil("the audio post", () -> wall.adapter.getCount() == 2);
		playExistingFilesOnly();
		View row = row(wall, 0);
		row.findViewById(R.id.postViewSwitcher).performClick();
		waitUntil("the audio playing", () -> AppState.mediaPlayer.isPlaying());
		// The post's entry in postMultimediaFiles has "done" as its second element once
		// downloaded.
		assertEquals("done", AppState.postMultimediaFiles.get(id)[1]);

		row.findViewById(R.id.postPlayPause).performClick();
		assertFalse(AppState.mediaPlayer.isPlaying());
		SeekBar seek = (SeekBar) row.findViewById(R.id.postAudioProgressBar);
		seek.setProgress(50);
		// The seek is made through the listener's touch start and stop, as a drag would.
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitUntil("the seek", () -> AppState.mediaPlayer.getCurrentPosition() == 2000);
		row.findViewById(R.id.postPlayPause).performClick();
		assertTrue(AppState.mediaPlayer.isPlaying());
	}

	/** A text shared from another app opens the composer as MainActivity starts; sent, it is on the wall. */
	@Test
	public void shareFromAnotherApp() throws Exception {
		me = register("anna@example.org", "secret1", "Anna", "Rossi");
		friend = register("bruno@example.org", "pwd123", "Bruno", "Verdi");
		post(friend, "bruno@example.org", "first");
		saveLogin("anna@example.org", "secret1", me);
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "guarda qui");
		// Built with an ACTION_SEND intent instead of startLoggedIn, so MainActivity opens the
		// composer with the shared text.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		waitUntil("the composer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("guarda qui", ((EditText) composer.findViewById(R.id.composerText)).getText().toString());
		composer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WallFragment wall = (WallFragment) MainActivity.findTabFragment(0, main.getSupportFragmentManager());
		waitUntil("the shared post", () -> wall.adapter != null && wall.adapter.getCount() == 2 && message(wall, 0).equals("guarda+qui"));
		// The shared post is Anna's and comes first on Bruno's wall as well.
		assertEquals(me, wallOf(friend).getJSONObject(0).getJSONObject("post").getString("uuid"));
	}

	/** Long press on an own post: Edit opens the composer with its text; a friend's post has no menu. */
	@Test
	public void editOwnPost() throws Exception {
		WallFragment wall = start("first");
		post(me, "anna@example.org", "prima versione");
		wall.refresh();
		waitUntil("both posts", () -> wall.adapter.getCount() == 2);
		ListView list = wall.getListView();
		// Bruno's post at position 1 gets no menu, so the listener returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(wall, 1), 1, 1));
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(wall, 0), 0, 0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 0 is Edit.
		shadowOf(menu).clickOnItem(0);

		AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) composer.findViewById(R.id.composerText);
		assertEquals("prima versione", text.getText().toString());
		text.setText("seconda versione");
		composer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the edited post", () -> message(wall, 0).equals("seconda+versione"));
		assertEquals(2, wall.adapter.getCount());
		// Editing changes the post in place: Anna's wall still has 2 posts.
		assertEquals(2, wallOf(me).length());
		assertEquals("seconda+versione", wallOf(me).getJSONObject(0).getJSONObject("post").getString("message"));
	}

	@Test
	public void deleteOwnPostAfterConfirmation() throws Exception {
		WallFragment wall = start("first");
		post(me, "anna@example.org", "da cancellare");
		wall.refresh();
		waitUntil("both posts", () -> wall.adapter.getCount() == 2);
		ListView list = wall.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, row(wall, 0), 0, 0);
		// Menu item 1 is Delete, which asks for confirmation first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(wall.getString(R.string.post_delete_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling keeps both posts on the server.
		assertEquals(2, wallOf(me).length());

		list.getOnItemLongClickListener().onItemLongClick(list, row(wall, 0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the post gone", () -> wall.adapter.getCount() == 1);
		assertEquals("first", message(wall, 0));
		assertEquals(1, wallOf(me).length());
	}

	@Test
	public void tapsOnPostOpenCommentsAndAuthor() throws Exception {
		WallFragment wall = start("first", "second");
		MainActivity main = (MainActivity) wall.getActivity();
		WallObject second = wall.adapter.getItem(0);
		call("managementItemComment", null, "uuid_comment", "0", "uuid_post", second.getPost().getUuid_wall(), "uuid", friend,
				"name", "bruno@example.org", "text", "bel post", "tipo", "", "image", "");
		row(wall, 0).findViewById(R.id.showComments).performClick();
		// CommentsActivity is started for a result, with the post under "referredPost".
		Intent comments = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		WallObject referred = (WallObject) comments.getSerializableExtra("referredPost");
		assertEquals(second.getPost().getUuid_wall(), referred.getPost().getUuid_wall());
		assertEquals("second", referred.getPost().getMessage());

		// Building CommentsActivity loads the comments into the static
		// MainActivity.commentsAdapter.
		Robolectric.buildActivity(CommentsActivity.class, comments).setup();
		waitUntil("the comment", () -> MainActivity.commentsAdapter != null && MainActivity.commentsAdapter.comments.size() == 1);
		assertEquals("bel post", MainActivity.commentsAdapter.comments.get(0).getMessage());

		// a tap on the author's name opens him in the Ranking tab
		row(wall, 0).findViewById(R.id.username).performClick();
		// A tap on the author's name selects him in AppState.currentUuid and moves the pager to
		// page 2.
		assertEquals(friend, AppState.currentUuid);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}
}
