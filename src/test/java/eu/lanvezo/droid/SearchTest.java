/*
 * Tests the Search tab (index 1), which shares one ListView between the notifications
 * (NotificationAdapter) and user search results (WallAdapter). Users get new e-mails from a static
 * counter, since server accounts outlive each test. makeNotifications gives Anna one new_comment
 * and one new_reply notification. Each test starts MainActivity logged in, drives the search
 * field, the list and the dialogs, and checks read marks on the server through notifications and
 * status.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.adapters.NotificationAdapter;
import eu.lanvezo.droid.adapters.WallAdapter;
import eu.lanvezo.droid.fragments.SearchFragment;
import eu.lanvezo.droid.objects.WallObject;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.loopj.android.http.AsyncHttpClient;

/** Issue 6: the Search tab, user search and the notifications list with its badge and read marks. */
public class SearchTest extends AppTestBase {

	String me, bruno, carla, myPost, carlaPost;
	/**
	 * Static and never reset, so e-mails stay unique across all tests in the JVM.
	 */
	static int users;

	/** Registers a user with a new e-mail (the stand-in lives as long as the test JVM). */
	static String user(String firstName, String lastName) throws Exception {
		// Pre-increment: the first call uses u1, the next u2.
		return register("u" + ++users + "@example.org", "pw", firstName, lastName);
	}

	@Before
	public void newRunOfTheApp() {
		AppState.notifsOverlayShown = false;	// the badge is shown once per run of the app
	}

	/** Anna Rossi, the user the app starts with. */
	void logIn() throws Exception {
		me = user("Anna", "Rossi");
		// Rebuilds the e-mail from the counter, so it must run right after user() with no other
		// registration in between.
		saveLogin("u" + users + "@example.org", "pw", me);
	}

	/** Anna (logged in), Bruno and Carla; Bruno comments on Anna's post (new_comment) and on Carla's, where Anna commented (new_reply). */
	void makeNotifications() throws Exception {
		logIn();
		bruno = user("Bruno", "Verdi");
		carla = user("Carla", "Bianchi");
		// Text-only posts: tipo and image are sent empty and no "name" is given.
		myPost = post(me, "Ciao a tutti");
		carlaPost = post(carla, "Buongiorno");
		comment(bruno, myPost, "Bel post");
		// Anna's comment on Carla's post is what makes Bruno's later comment there a new_reply for
		// her.
		comment(me, carlaPost, "Grazie");
		comment(bruno, carlaPost, "Anche a te");
	}

	static String post(String uuid, String text) throws Exception {
		// Returns the uuid_wall of the new post.
		return call("managementItemPost", null, "uuid_post", "0", "uuid", uuid, "text", text, "tipo", "", "image", "")
				.getJSONObject("object").getJSONObject("post").getString("uuid_wall");
	}

	static void comment(String uuid, String post, String text) throws Exception {
		call("managementItemComment", null, "uuid_comment", "0", "uuid_post", post, "uuid", uuid, "text", text, "tipo", "", "image", "");
	}

	static JSONArray notifications(String uuid) throws Exception {
		return call("listNotifications", "uuid=" + uuid).getJSONArray("object");
	}

	static SearchFragment searchTab(MainActivity main) {
		return (SearchFragment) MainActivity.findTabFragment(1, main.getSupportFragmentManager());
	}

	static ListView list(MainActivity main) {
		// The same ListView holds notifications and search results, so tests tell them apart by
		// the adapter's class.
		return (ListView) searchTab(main).getView().findViewById(R.id.notificationsAndSearchListView);
	}

	static void showSearchTab(MainActivity main) {
		main.getActionBar().getTabAt(1).select();
		// The tab switch counts as done once the ViewPager is on page 1.
		waitUntil("the search tab", () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 1);
	}

	/**
	 * Setting the text is what starts a search, or clears it when empty.
	 */
	static void type(MainActivity main, String text) {
		((EditText) searchTab(main).getView().findViewById(R.id.searchEditText)).setText(text);
	}

	String rowText(ListView list, int position, int textView) {
		// Builds a new row from the adapter for that position, not the list's laid-out child.
		View row = keep(list.getAdapter().getView(position, null, list));
		return ((TextView) row.findViewById(textView)).getText().toString();
	}

	@Test
	public void searchWithResultsPagingAndNone() throws Exception {
		logIn();
		String dario = user("Dario", "Gialli");
		// Twelve users named Neri give more results than fit on one page.
		for(int i = 1; i <= 12; i++)
			user("Utente" + i, "Neri");
		MainActivity main = startLoggedIn();
		showSearchTab(main);
		ListView list = list(main);
		View hint = searchTab(main).getView().findViewById(R.id.emptySearchHint);
		// Before any search the list shows notifications, and with none the hint is visible.
		waitUntil("the empty notifications hint", () -> hint.getVisibility() == View.VISIBLE);

		// the field emptied before the first answer is handled: the answer is dropped, the hint stays
		finishLeftoverWork();
		// Reads AppState's private httpClient by reflection to reach its request pool.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) field(AppState.class, null, "httpClient")).getThreadPool();
		long answered = requests.getCompletedTaskCount();
		type(main, "gialli");
		// Polls every 20 ms, up to 1000 times (20 s), until the "gialli" request completes, so its
		// answer is still unhandled when the field is emptied.
		for(int i = 0; i < 1000 && requests.getCompletedTaskCount() == answered; i++)
			Thread.sleep(20);
		type(main, "");
		finishLeftoverWork();
		assertEquals(View.VISIBLE, hint.getVisibility());

		type(main, "gialli");
		// Search results come through a WallAdapter. Dario is the only Gialli user at this point.
		waitUntil("the found user", () -> list.getAdapter() instanceof WallAdapter && list.getCount() == 1);
		assertEquals("Dario Gialli", rowText(list, 0, R.id.searchTextView));
		assertEquals(View.GONE, hint.getVisibility());

		// text with '&' is searched as typed, not cut there
		user("Ezio", "Gialli & Figli");
		// The '&' must be encoded in the request, or the search would stop at "gialli ".
		type(main, "gialli & figli");
		waitUntil("the one user", () -> list.getCount() == 1 && rowText(list, 0, R.id.searchTextView).equals("Ezio Gialli & Figli"));

		// a second page comes when the list is scrolled to its end
		type(main, "neri");
		// The first page holds 10 rows.
		waitUntil("the first page", () -> list.getCount() == 10 && rowText(list, 0, R.id.searchTextView).endsWith("Neri"));
		// Selecting row 9, the last row, asks for the next page: 12 Neri users make 12 rows.
		list.setSelection(9);
		waitUntil("the second page", () -> list.getCount() == 12);

		// a tap on a user opens his profile in the Ranking tab
		type(main, "dario");
		waitUntil("the found user", () -> list.getCount() == 1);
		// The tap sets AppState.currentUuid and switches to tab 2.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		assertEquals(dario, AppState.currentUuid);
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());

		// nothing found: no rows and the hint
		showSearchTab(main);
		type(main, "zzz");
		// Checked with getChildCount, so no stale row stays laid out.
		waitUntil("the hint and no rows", () -> hint.getVisibility() == View.VISIBLE && list.getChildCount() == 0);
	}

	@Test
	public void notificationsListAndBadge() throws Exception {
		makeNotifications();
		MainActivity main = startLoggedIn();
		ListView list = list(main);
		// Newest first: Bruno's reply on Carla's post comes before his comment on Anna's.
		waitUntil("the notifications", () -> list.getAdapter() instanceof NotificationAdapter && list.getCount() == 2);
		assertEquals("Bruno Verdi " + main.getString(R.string.notification_new_reply_title), rowText(list, 0, R.id.notificationTitleTextView));
		assertEquals("Anche a te", rowText(list, 0, R.id.notificationMessageTextView));
		assertEquals("Bruno Verdi " + main.getString(R.string.notification_new_comment_title), rowText(list, 1, R.id.notificationTitleTextView));

		// the unread count on the tab, hidden once the tab is shown
		TextView badge = (TextView) ((ViewGroup) main.getActionBar().getTabAt(1).getCustomView()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		showSearchTab(main);
		// Showing the tab hides the badge.
		assertEquals(View.GONE, badge.getVisibility());

		// pull-to-refresh brings a new one
		comment(carla, myPost, "Bello davvero");
		// onRefresh is the pull-to-refresh callback.
		searchTab(main).onRefresh();
		waitUntil("the new notification", () -> list.getCount() == 3);
		// Carla's new comment on Anna's post becomes row 0.
		assertEquals("Carla Bianchi " + main.getString(R.string.notification_new_comment_title), rowText(list, 0, R.id.notificationTitleTextView));

		// a search that finds nothing while users are listed: the list is told, no row stays
		type(main, "verdi");
		// "verdi" finds Bruno, so the adapter switches to search results.
		waitUntil("the found users", () -> list.getAdapter() instanceof WallAdapter && list.getCount() > 0);
		type(main, "zzz");
		// The search that finds nothing must empty the list.
		waitUntil("no rows", () -> list.getCount() == 0);

		// a refresh that cannot reach the server stops its spinner
		withoutServer(() -> {
			// refresh runs inside withoutServer, so its request cannot reach the server.
			searchTab(main).refresh();
			waitUntil("the spinner stopped", () -> !searchTab(main).refreshLayout.isRefreshing());
		});
	}

	@Test
	public void openNotification() throws Exception {
		makeNotifications();
		MainActivity main = startLoggedIn();
		showSearchTab(main);
		ListView list = list(main);
		waitUntil("the notifications", () -> list.getCount() == 2);
		// Position 1 is Bruno's comment on Anna's own post.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		waitUntil("the comments", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(myPost, ((WallObject) comments.getSerializableExtra("referredPost")).getPost().getUuid_wall());
		// AppState.postRefUuids[1] holds the post's author, Anna.
		assertEquals(me, AppState.postRefUuids[1]);	// the post's author, not Bruno who commented
		// Opening the notification marks it read on the server ("1"). The other one stays "0".
		waitUntil("the read mark", () -> status(1).equals("1"));
		assertEquals("0", status(0));
	}

	String status(int i) {
		// Wraps checked exceptions so status can be called inside waitUntil lambdas.
		try {
			return notifications(me).getJSONObject(i).getString("status");
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void markOneRead() throws Exception {
		makeNotifications();
		MainActivity main = startLoggedIn();
		showSearchTab(main);
		ListView list = list(main);
		waitUntil("the notifications", () -> list.getCount() == 2);
		// A long click on an unread notification returns true and shows a dialog. Its item 0 marks
		// that notification read.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the read mark", () -> status(0).equals("1"));
		assertEquals("0", status(1));
		// The adapter's item gets the new status as well, not only the server.
		waitUntil("the row redrawn", () -> ((NotificationAdapter) list.getAdapter()).getItem(0).getStatus().equals("1"));

		// a read one offers nothing
		ShadowAlertDialog.reset();
		// For a notification already read the listener returns false and shows no dialog, checked
		// after ShadowAlertDialog.reset().
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void markAllRead() throws Exception {
		makeNotifications();
		MainActivity main = startLoggedIn();
		showSearchTab(main);
		ListView list = list(main);
		waitUntil("the notifications", () -> list.getCount() == 2);
		// Sent through onMenuItemSelected with the options-panel feature, which returns true for
		// this item.
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_mark_all_as_read)));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirmation leaves the notifications unread.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("0", status(0));

		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_mark_all_as_read)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("all read", () -> status(0).equals("1") && status(1).equals("1"));
		NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
		assertEquals("1", adapter.getItem(0).getStatus());
		assertEquals("1", adapter.getItem(1).getStatus());
	}
}
