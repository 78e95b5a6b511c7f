/*
 * Exercises the comments screen under Robolectric against the test server. It covers listing with
 * paging and pull-to-refresh; sending text, image and recorded voice comments; playing voice
 * notes; editing and deleting your own comments; reactions; and going to the author. Before each
 * test, two new users are registered, olga writes a post, and me is logged in automatically. open
 * goes through MainActivity.openPost, so CommentsActivity gets the intent the app builds. Rows are
 * read from the ListView after scrolling them into view, and counts come from the shared
 * MainActivity.commentsAdapter. Server-side effects are checked through listComment and getPost.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.adapters.WallPagerSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the comments screen (list with paging, add text / image / voice comments, edit and delete, reactions). */
public class CommentsTest extends AppTestBase {

	/**
	 * Static so it keeps counting across tests. JUnit makes a new instance for every test, so an
	 * instance field would start at 0 each time.
	 */
	static int run;
	String me, olga, meMail, olgaMail, post;
	MainActivity main;
	/**
	 * Kept so the screen's result can be handed back to main.
	 */
	Intent commentsIntent;
	/**
	 * The controller that open builds, used to drive lifecycle steps such as pause and resume.
	 */
	ActivityController<CommentsActivity> screen;

	@Before
	public void postWithComments() throws Exception {
		run++;	// one stand-in for all the tests of the class: new users each time
		meMail = "marco" + run + "@example.org";
		olgaMail = "olga" + run + "@example.org";
		me = register(meMail, "pw", "Marco", "Blu");
		olga = register(olgaMail, "pw", "Olga", "Viola");
		post = post(olga, olgaMail, "Gita");
		// The logged-in user is me and the post is olga's, so olga's comments count as another's
		// and me's as own.
		saveLogin(meMail, "pw", me);
		main = startLoggedIn();
	}

	@Test
	public void listWithPagingRefreshAndSecondPost() throws Exception {
		for(int i = 1; i <= 12; i++)
			comment(olga, olgaMail, post, "c" + i);
		CommentsActivity ca = open(post, olga);
		assertEquals("Gita", text(ca, R.id.commentsHeaderLinearLayout, R.id.commentMessage));
		// The first page shows 10 of the 12 comments, in the order they were written.
		assertEquals(10, rows(ca));
		assertEquals("c1", rowText(ca, 0, R.id.commentMessage));

		// scrolling to the end loads page 2 (debounced)
		ListView list = ca.findViewById(R.id.commentsListView);
		// Selecting the last row makes the screen fetch the next page. The wait covers the
		// debounce and the request.
		list.setSelection(list.getCount() - 1);
		waitUntil("page 2", () -> rows(ca) == 12);
		assertEquals("c12", rowText(ca, 11, R.id.commentMessage));

		// pull-to-refresh reloads the current page, and the online statuses
		comment(olga, olgaMail, post, "c13");
		// Marking olga offline first means the wait below only passes if the refresh fetched the
		// statuses again.
		AppState.onlineMap.put(olga, false);
		ca.onRefresh();
		waitUntil("the new comment", () -> rows(ca) == 13);
		waitUntil("the online statuses", () -> Boolean.TRUE.equals(AppState.onlineMap.get(olga)));

		// a second post's comments, after the first, show that post and work
		String second = post(me, meMail, "Mare");
		comment(olga, olgaMail, second, "s1");
		comment(me, meMail, second, "s2");
		// The first screen is finished before the second opens, so the shared commentsAdapter must
		// now hold the second post's comments.
		ca.finish();
		CommentsActivity ca2 = open(second, me);
		assertEquals("Mare", text(ca2, R.id.commentsHeaderLinearLayout, R.id.commentMessage));
		assertEquals(2, rows(ca2));
		assertEquals("s2", rowText(ca2, 1, R.id.commentMessage));
		// Row 0 is olga's s1. A like from me must raise its count to 1.
		row(ca2, 0).findViewById(R.id.like).performClick();
		waitUntil("the like", () -> "1".equals(rowText(ca2, 0, R.id.likeCountTextView)));
	}

	@Test
	public void addTextCommentNotEmpty() throws Exception {
		comment(olga, olgaMail, post, "prima");
		comment(olga, olgaMail, post, "seconda");
		CommentsActivity ca = open(post, olga);
		EditText input = ca.findViewById(R.id.commentText);

		// an empty comment is not sent
		input.setText("   ");
		// Blank text must be refused before any request: no progress dialog, and the server still
		// has 2 comments.
		ca.findViewById(R.id.sendCommentButton).performClick();
		assertFalse(ca.progressDialog.isShowing());
		assertEquals(2, call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").length());

		// an image attached and taken away again; the text is sent without it
		attachImage(ca);
		TextView attachment = ca.findViewById(R.id.commentAttachmentNameTextView);
		assertEquals(View.VISIBLE, attachment.getVisibility());
		// A tap on the attachment name takes the attachment away.
		attachment.performClick();
		assertEquals(View.GONE, attachment.getVisibility());

		// the emoji keyboard puts an emoji in the text
		ca.findViewById(R.id.commentEmoticonsButton).performClick();
		// The emoji keyboard is a popup whose content is a GridView. Item 0 must insert its emoji
		// at the cursor, which is set to the end of the text.
		GridView emoji = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		input.setText("Bella gita ");
		input.setSelection(input.length());
		emoji.performItemClick(null, 0, 0);
		assertEquals("Bella gita \uD83D\uDE00", input.getText().toString());

		View send = ca.findViewById(R.id.sendCommentButton);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		waitUntil("the sent comment", () -> rows(ca) == 3);
		assertEquals("Bella gita \uD83D\uDE00", rowText(ca, 2, R.id.commentMessage));
		// After sending, the input is cleared, and the server lists the comment as me's with an
		// empty multimedia type.
		assertEquals("", input.getText().toString());
		JSONObject sent = call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(2);
		assertEquals(me, sent.getString("uuid"));
		assertEquals("", sent.getString("multimedia_type"));
		// The post's nComment counter on the server follows the new comment: 2 + 1 = 3.
		assertEquals("3", call("getPost", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(0).getJSONObject("post").getString("nComment"));
	}

	/** Real image decoding and PNG encoding (native graphics), as CommentsActivity compresses and sends it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addImageComment() throws Exception {
		comment(olga, olgaMail, post, "prima");
		comment(olga, olgaMail, post, "seconda");
		CommentsActivity ca = open(post, olga);
		// attachImage supplies a 40 x 30 PNG. In native graphics mode the app really decodes and
		// re-encodes it.
		attachImage(ca);
		ca.findViewById(R.id.sendCommentButton).performClick();
		waitUntil("the image comment", () -> rows(ca) == 3);
		JSONObject sent = call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(2);
		assertEquals("1", sent.getString("multimedia_type"));
		// The multimedia field is a URL on the test server, and the image is fetched through it.
		HttpURLConnection c = (HttpURLConnection) new URL(sent.getString("multimedia")).openConnection();
		ByteBuffer png = ByteBuffer.wrap(c.getInputStream().readAllBytes());
		// Bytes 0-3 start the PNG signature. Bytes 16 and 20 are the IHDR width and height as
		// big-endian ints, which is ByteBuffer's default order. So the image kept its 40 x 30
		// size.
		assertEquals(0x89504E47, png.getInt(0));	// a PNG of the picked 40 x 30 image
		assertEquals(40, png.getInt(16));
		assertEquals(30, png.getInt(20));
		assertEquals(View.VISIBLE, row(ca, 2).findViewById(R.id.commentViewSwitcher).getVisibility());
		assertEquals(View.GONE, ca.findViewById(R.id.commentAttachmentNameTextView).getVisibility());
	}

	/** Push to talk: too short a recording is refused with a hint; a real one goes out as a 3GP voice note. */
	@Test
	public void addRecordedAudioComment() throws Exception {
		comment(olga, olgaMail, post, "prima");
		comment(olga, olgaMail, post, "seconda");
		CommentsActivity ca = open(post, olga);
		View mic = ca.findViewById(R.id.commentRecordAudioButton);
		// The path where the app keeps its recording. press writes the bytes here between touch
		// down and touch up.
		File recording = new File(AppState.cacheDir, "recorded_audio.3gp");

		// A 100-byte recording must only raise the hint toast, with no mini player shown.
		press(mic, new byte[100]);
		assertEquals(ca.getString(R.string.voicemail_usage_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ca.findViewById(R.id.newCommentAudioPlayer).getVisibility());

		// a recording taken away before sending: the file and its mini player go
		press(mic, new byte[5000]);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.newCommentAudioPlayer).getVisibility());
		// Tapping the attachment name discards the recording: the file is deleted and the player
		// hidden.
		ca.findViewById(R.id.commentAttachmentNameTextView).performClick();
		assertFalse(recording.exists());
		assertEquals(View.GONE, ca.findViewById(R.id.newCommentAudioPlayer).getVisibility());

		press(mic, new byte[6000]);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.newCommentAudioPlayer).getVisibility());
		screen.pause().stop().restart().resume();	// another app for a while: the recording waits to be sent
		ca.findViewById(R.id.sendCommentButton).performClick();
		waitUntil("the voice note", () -> rows(ca) == 3);
		JSONObject sent = call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(2);
		assertEquals("3", sent.getString("multimedia_type"));
		JSONObject audio = call("multimediaFilePic/" + sent.getString("uuid_comment") + "/3", null).getJSONObject("object");
		// The server returns the audio Base64-encoded in the image field. The MIME decoder
		// tolerates line breaks, and all 6000 bytes must arrive.
		assertEquals(6000, Base64.getMimeDecoder().decode(audio.getString("image")).length);
		// The recording file is deleted once it has been sent.
		assertFalse(recording.exists());
	}

	/**
	 * Two voice comments, both played: the first plays from the folder it was saved in, the other's bar does not move it,
	 * and shown in another row it is paused by that row's button.
	 */
	@Test
	public void voiceCommentsPlaySeekAndPause() throws Exception {
		// Two voice comments with tipo "3" whose payloads differ in the last byte. Each is sent as
		// a type prefix followed by Base64.
		for(int i = 0; i < 2; i++)
			call("managementItemComment", null, "uuid_comment", "0", "uuid_post", post, "uuid", olga, "name", olgaMail, "text", "",
					"tipo", "3", "image", "audio/3gpp;" + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3, (byte) i}));
		CommentsActivity ca = open(post, olga);
		// From here the media player plays only files that exist, so playback shows the first note
		// was saved to disk.
		playExistingFilesOnly();
		WallPagerSource comments = MainActivity.commentsAdapter;
		ListView list = ca.findViewById(R.id.commentsListView);
		// The rows are built straight from the adapter and kept, so the image loader's weak
		// references do not lose them.
		View first = keep(comments.getView(0, null, list)), second = keep(comments.getView(1, null, list));
		second.findViewById(R.id.commentViewSwitcher).performClick();
		waitUntil("the second playing", () -> AppState.mediaPlayer.isPlaying());
		first.findViewById(R.id.commentViewSwitcher).performClick();
		String id = comments.getItem(0).getUuid_comment();
		// The first note must be downloaded ("done" at index 1 of its postMultimediaFiles entry)
		// and then playing.
		waitUntil("the first playing", () -> "done".equals(AppState.postMultimediaFiles.get(id)[1]) && AppState.mediaPlayer.isPlaying());

		SeekBar bar = second.findViewById(R.id.commentAudioProgressBar);
		// The second row's bar moves to 50 while the first note plays. 50% of a 4000 ms file would
		// be 2000 ms, so a position under 2000 shows the seek did not reach the playing note.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();	// a seek ends there
		assertTrue(AppState.mediaPlayer.getCurrentPosition() < 2000);

		// Rebinding swaps the views: first now shows comment 1 and second shows comment 0, the one
		// playing. Its button must pause playback and switch to the play icon.
		comments.getView(1, first, list);
		ImageView button = comments.getView(0, second, list).findViewById(R.id.commentPlayPause);
		button.performClick();
		assertFalse(AppState.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_action_play, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/** Holds the microphone button while the "microphone" writes the recording. */
	static void press(View mic, byte[] recorded) throws Exception {
		// Nothing is really recorded, so the number of bytes written decides how the app judges
		// the recording: 100 is too short, while 5000 and 6000 are accepted.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Files.write(new File(AppState.cacheDir, "recorded_audio.3gp").toPath(), recorded);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void editAndDeleteOwnComment() throws Exception {
		comment(olga, olgaMail, post, "di Olga");
		comment(me, meMail, post, "mio");
		CommentsActivity ca = open(post, olga);
		ListView list = ca.findViewById(R.id.commentsListView);

		// another's comment has no edit/delete dialog
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(ca, 0), 1, 1));

		// List positions are comment index + 1 because the post header is position 0. The own
		// comment at index 1 gets the dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(ca, 1), 2, 2));
		// Item 0 of the dialog edits. It opens a composer holding the current text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		EditText edited = editor.findViewById(R.id.composerText);
		assertEquals("mio", edited.getText().toString());
		edited.setText("mio, corretto");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the edited comment", () -> "mio, corretto".equals(rowText(ca, 1, R.id.commentMessage)));

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(ca, 1), 2, 2));
		// Item 1 deletes, confirmed with the positive button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the deleted comment", () -> rows(ca) == 1);
		JSONArray left = call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object");
		assertEquals(1, left.length());
		assertEquals("di Olga", left.getJSONObject(0).getString("message"));
		// On the server, both the comment list and the post's nComment counter drop to 1.
		assertEquals("1", call("getPost", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(0).getJSONObject("post").getString("nComment"));
	}

	@Test
	public void reactToCommentAndPostAndOpenAuthor() throws Exception {
		comment(olga, olgaMail, post, "uno");
		comment(olga, olgaMail, post, "due");
		CommentsActivity ca = open(post, olga);

		// me sends a love on olga's second comment, and its count must show 1.
		row(ca, 1).findViewById(R.id.love).performClick();
		waitUntil("the love", () -> "1".equals(rowText(ca, 1, R.id.loveCountTextView)));
		String commentUuid = call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(1).getString("uuid_comment");
		assertEquals("3", call("listComment", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(1).getString("mLDL"));
		// A long press opens a dialog titled for love reactions. Its only entry is the logged-in
		// user's full name.
		row(ca, 1).findViewById(R.id.love).performLongClick();
		waitUntil("who loved it", () -> ca.getString(R.string.reactions_love_title).equals(latestTitle()));
		assertEquals("Marco Blu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

		// the post in the header
		View header = ca.findViewById(R.id.commentsHeaderLinearLayout);
		// The header shows the post with the same reaction views, and their reactions go to the
		// post.
		header.findViewById(R.id.like).performClick();
		waitUntil("the post's like", () -> "1".equals(((TextView) header.findViewById(R.id.likeCountTextView)).getText().toString()));
		assertEquals("1", call("getPost", "uuid_post=" + post + "&uuid=" + me).getJSONArray("object").getJSONObject(0).getJSONObject("post").getString("like"));
		header.findViewById(R.id.like).performLongClick();
		waitUntil("who liked the post", () -> ca.getString(R.string.reactions_like_title).equals(latestTitle()));
		assertEquals("Marco Blu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

		// a tap on the author's name goes back to the Ranking tab with that user
		row(ca, 0).findViewById(R.id.commentUsername).performClick();
		assertTrue(ca.isFinishing());
		shadowOf(main).receiveResult(commentsIntent, Activity.RESULT_OK, shadowOf(ca).getResultIntent());
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
		assertEquals(olga, AppState.currentUuid);
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the post as the app does (MainActivity.openPost fetches it), then the comments screen it starts. */
	CommentsActivity open(String postUuid, String author) {
		// openPost takes "postUuid;authorUuid", fetches the post, and starts the comments screen
		// for a result with request code 53.
		main.openPost(postUuid + ";" + author, null);
		waitUntil("the comments screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(53, started.requestCode);
		commentsIntent = started.intent;
		screen = Robolectric.buildActivity(CommentsActivity.class, commentsIntent).setup();
		CommentsActivity ca = screen.get();
		// Waits for firstLoad to turn false, so callers see the loaded rows.
		waitUntil("the comments", () -> !ca.firstLoad);
		return ca;
	}

	/** Picks an image from the menu (request 9162) and gives it back as the picker does. */
	static void attachImage(CommentsActivity ca) throws Exception {
		ca.onOptionsItemSelected(new RoboMenuItem(R.id.action_comments_attach));
		ShadowActivity.IntentForResult pick = shadowOf(ca).getNextStartedActivityForResult();
		assertEquals(9162, pick.requestCode);
		// A real 40 x 30 PNG is written to the cache dir and returned as a file Uri, as a picker's
		// result would carry it.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
		try(FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(ca).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The picked file's name without its extension must show as the attachment name.
		assertEquals("foto", ((TextView) ca.findViewById(R.id.commentAttachmentNameTextView)).getText().toString());
	}

	static String latestTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown or it has no title, so waits can poll before
		// a dialog appears.
		return d == null || shadowOf(d).getTitle() == null ? null : shadowOf(d).getTitle().toString();
	}

	static int rows(CommentsActivity ca) {
		// Counts from the shared adapter rather than the visible list, so rows scrolled off screen
		// still count. The post header is not counted: 10 comments give 10.
		return MainActivity.commentsAdapter.getCount();
	}

	/** The list's row of comment i (the post is row 0), as on the screen. */
	static View row(CommentsActivity ca, int i) {
		ListView list = ca.findViewById(R.id.commentsListView);
		// Scrolls position i + 1 into view and waits until it is laid out. getChildAt takes an
		// index among visible children, hence the subtraction: i = 11 with first visible position
		// 5 gives child 7.
		list.setSelection(i + 1);
		waitUntil("row " + i, () -> list.getFirstVisiblePosition() <= i + 1 && list.getLastVisiblePosition() >= i + 1);
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	static String rowText(CommentsActivity ca, int i, int id) {
		return ((TextView) row(ca, i).findViewById(id)).getText().toString();
	}

	static String text(Activity a, int parent, int id) {
		return ((TextView) a.findViewById(parent).findViewById(id)).getText().toString();
	}
}
