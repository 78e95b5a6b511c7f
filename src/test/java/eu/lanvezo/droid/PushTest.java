/*
 * Robolectric tests check how the app turns comment pushes into Android notifications. Before each
 * test, makeUsers registers Anna and Bruno and logs Anna in. Bruno then comments on Anna's posts
 * through server calls, and commentPush copies Anna's newest server notification into a Bundle,
 * which PushStandIn.push hands to the app. The app posts to NotificationManager and keeps an entry
 * per post uuid in the static AppState.notifications map, which it also writes to the
 * "notifications" preference. Tests read the shadow NotificationManager, fire notifications'
 * PendingIntents by starting LanveZoIntentsCatcherService directly, and change settings through
 * PreferencesActivity.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.activities.PreferencesActivity;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.services.LanveZoIntentsCatcherService;

import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.PushStandIn;

/** Issue 9: push notifications (through the push stand-in) and their settings. */
public class PushTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Static so that every test in the class gets a new number, and with it new e-mail addresses,
	 * on the same server.
	 */
	private static int users;
	/**
	 * The uuids of the two users registered for the current test.
	 */
	private String anna, bruno;

	@Before
	public void makeUsers() throws Exception {
		AppState.notifications.clear();	// static, kept from the previous test
		String n = String.valueOf(++users);	// one stand-in for the whole class
		anna = register("anna" + n + "@example.org", "pw1", "Anna", "Rossi");
		bruno = register("bruno" + n + "@example.org", "pw2", "Bruno", "Verdi");
		saveLogin("anna" + n + "@example.org", "pw1", anna);
	}

	@Test
	public void firstPushPostsNotificationWithTitleAndText() throws Exception {
		String post = post("Primo");
		// The text goes in URL-encoded as "Bel%20post" and is shown as "Bel post". The title is
		// the sender's first name joined to the title string.
		PushStandIn.push(commentPush(post, "Bel%20post"));

		Notification n = only();
		assertEquals("Bruno" + app.getString(R.string.notification_new_comment_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Bel post", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_stat_lanvezo, n.icon);
		// The map entry counts one comment, and the post uuid is also written into the
		// "notifications" preference.
		assertEquals(1, AppState.notifications.get(post).getNumber());
		assertTrue(AppState.getPreferences().getString("notifications", "").contains(post));
	}

	/** A second comment on the same post folds into the first notification; a later post's push has its own text only. */
	@Test
	public void secondPushForSamePostMergesWithCount() throws Exception {
		String post = post("Primo");
		PushStandIn.push(commentPush(post, "Uno"));
		PushStandIn.push(commentPush(post, "Due"));

		// Both pushes share one notification. The title turns into the multi-comment string, the
		// text is the count followed by the comments word, and the big text lists each comment
		// with its sender.
		Notification n = only();
		assertEquals(app.getString(R.string.notification_new_comment_multi_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("2" + app.getString(R.string.notification_comments_word), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		String big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
		assertTrue(big, big.contains("Bruno: Due") && big.contains("Bruno: Uno"));
		assertEquals(2, AppState.notifications.get(post).getNumber());

		String other = post("Secondo");
		PushStandIn.push(commentPush(other, "Tre"));
		// A push for a different post gets its own notification, looked up through that post's map
		// entry, with plain text and no big text.
		Notification single = notificationOf(other);
		assertEquals("Tre", single.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(single.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));

		// a third comment on the first post keeps its own title, not the one the other post's push left
		PushStandIn.push(commentPush(post, "Quattro"));
		n = notificationOf(post);
		assertEquals(app.getString(R.string.notification_new_comment_multi_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("3" + app.getString(R.string.notification_comments_word), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// reposted with a changed setting, the merged one keeps its title too
		((CheckBoxPreference) Robolectric.setupActivity(PreferencesActivity.class).findPreference("notifications_vibration")).setChecked(false);
		assertEquals(app.getString(R.string.notification_new_comment_multi_title), String.valueOf(notificationOf(post).extras.getCharSequence(Notification.EXTRA_TITLE)));
	}

	/** The sender's avatar is fetched into the disk cache on a push, so his next notification shows it. */
	@Test
	public void avatarIsFetchedForTheNextNotification() throws Exception {
		// Gives Bruno a profile picture on the server, so later pushes carry a profileImage URL
		// and its md5.
		call("User", null, "uuid", bruno, "ProfilePicImg", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		Bundle push = commentPush(post("Primo"), "Uno");
		// The cache key is the image URL plus its md5 query, the same form the app is expected to
		// use.
		String avatar = push.getString("profileImage") + "?md5=" + push.getString("md5ProfileImage");
		PushStandIn.push(push);
		// The avatar is downloaded asynchronously into the image loader's disk cache, so the
		// cached file is polled until it has content.
		waitUntil("the avatar in the cache", () -> ImageLoader.getInstance().getDiskCache().get(avatar).length() > 0);

		String second = post("Secondo");
		PushStandIn.push(commentPush(second, "Due"));
		// A later push by the same sender records the avatar URL in its map entry.
		assertEquals(avatar, AppState.notifications.get(second).getAvatarUrl());
	}

	/** Tapping a merged notification opens the post and marks it read, as a single one's tap does. */
	@Test
	public void tapOpensThePostAndMarksItRead() throws Exception {
		// MainActivity is set up with ACTION_MAIN, and the pager is awaited before any push
		// arrives.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		waitUntil("the tabs", () -> main.get().findViewById(R.id.pager) != null);
		String post = post("Primo");
		Bundle push = commentPush(post, "Ciao");
		PushStandIn.push(push);
		PushStandIn.push(commentPush(post, "Ancora"));

		// The content intent makes the service start MainActivity, which shows up as the
		// application's next started activity.
		startService(only().contentIntent);
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());
		// Delivered as a new intent to the running main screen, which then starts CommentsActivity
		// for the post.
		main.newIntent(show);
		waitUntil("the comments", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent comments = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(post, ((WallObject) comments.getSerializableExtra("referredPost")).getPost().getUuid_wall());
		// The server status of the notification is polled until it reads "1", and the post's map
		// entry must be gone.
		waitUntil("the notification read", () -> status(push.getString("uuidNotification")).equals("1"));
		assertFalse(AppState.notifications.containsKey(post));
	}

	/** Clearing forgets the entry, so the next comment on that post starts a fresh notification. */
	@Test
	public void clearingForgetsTheNotification() throws Exception {
		String post = post("Primo");
		PushStandIn.push(commentPush(post, "Uno"));
		// The delete intent fires when the notification is cleared. It empties the map and leaves
		// an empty preference string.
		startService(only().deleteIntent);
		assertTrue(AppState.notifications.isEmpty());
		assertEquals("", AppState.getPreferences().getString("notifications", ""));

		PushStandIn.push(commentPush(post, "Due"));
		// With the entry forgotten, the count starts again at 1 and the text is only the new
		// comment.
		assertEquals(1, AppState.notifications.get(post).getNumber());
		assertEquals("Due", notificationOf(post).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void notificationsSwitchedOffPostNothing() throws Exception {
		PreferencesActivity prefs = Robolectric.setupActivity(PreferencesActivity.class);
		((CheckBoxPreference) prefs.findPreference("notifications_active")).setChecked(false);
		PushStandIn.push(commentPush(post("Primo"), "Ciao"));
		assertTrue(manager().getActiveNotifications().length == 0);
		assertTrue(AppState.notifications.isEmpty());
	}

	/** LED colour and vibration changed in the settings: the shown notification is reposted with them and the next push uses them. */
	@Test
	public void changedSettingIsUsedByNextNotification() throws Exception {
		String first = post("Primo");
		PushStandIn.push(commentPush(first, "Uno"));
		// By default the vibrate flag is set and no LED colour is given.
		assertNotEquals(0, only().defaults & Notification.DEFAULT_VIBRATE);
		assertEquals(0, only().ledARGB);

		PreferencesActivity prefs = Robolectric.setupActivity(PreferencesActivity.class);
		((ListPreference) prefs.findPreference("notifications_ledcolor")).setValue("-65536");
		((CheckBoxPreference) prefs.findPreference("notifications_vibration")).setChecked(false);
		// The notification already shown is reposted at once with the new colour.
		assertEquals(0xFFFF0000, only().ledARGB);

		String second = post("Secondo");
		PushStandIn.push(commentPush(second, "Due"));
		Notification n = notificationOf(second);
		assertEquals(0xFFFF0000, n.ledARGB);
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		// The new push keeps its sound; only vibration was switched off.
		assertNotNull(n.sound);
	}

	// ---------------------------------------------------------------- helpers

	private String post(String text) throws Exception {
		// Anna writes the post; the post's uuid_wall is what comments and map entries refer to.
		return call("managementItemPost", null, "uuid", anna, "text", text).getJSONObject("object").getJSONObject("post").getString("uuid_wall");
	}

	/** Bruno comments on Anna's post; the push carries the notification the stand-in made for Anna. */
	private Bundle commentPush(String post, String text) throws Exception {
		// Bruno comments, which makes the server add a notification for Anna.
		call("managementItemComment", null, "uuid", bruno, "uuid_post", post, "text", text);
		// The first entry of Anna's list is taken as the push payload.
		JSONObject notif = call("listNotifications", "uuid=" + anna).getJSONArray("object").getJSONObject(0);
		Bundle data = new Bundle();
		// Every field is copied as a string extra.
		for(Iterator<String> keys = notif.keys(); keys.hasNext(); ) {
			String key = keys.next();
			data.putString(key, notif.getString(key));
		}
		return data;
	}

	/**
	 * Checked exceptions are wrapped so this can run inside a waitUntil lambda. It returns "" when
	 * the uuid is not in the list.
	 */
	private String status(String notificationUuid) {
		try {
			JSONArray list = call("listNotifications", "uuid=" + anna).getJSONArray("object");
			for(int i = 0; i < list.length(); i++)
				if(list.getJSONObject(i).getString("uuidNotification").equals(notificationUuid))
					return list.getJSONObject(i).getString("status");
			return "";
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the service as Android does when a notification's PendingIntent fires. */
	private void startService(PendingIntent pending) {
		// The saved intent must target the service. The service then runs through create, one
		// start command with startId 1, and destroy, as if the PendingIntent had fired.
		Intent intent = shadowOf(pending).getSavedIntent();
		assertEquals(LanveZoIntentsCatcherService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(LanveZoIntentsCatcherService.class, intent).create().startCommand(0, 1).destroy();
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification only() {
		// Fails unless exactly one notification is posted, then returns it.
		List<Notification> all = shadowOf(manager()).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	private Notification notificationOf(String post) {
		// Finds the post's notification by the notification id stored in its map entry; this fails
		// if the post has no entry.
		return shadowOf(manager()).getNotification(AppState.notifications.get(post).getNotifId());
	}
}
