/*
 * Drives the account flows under Robolectric against the test server set up in AppTestBase. The
 * flows are: the launcher handing over to the log-in screen, log-in with special characters and
 * with spaces, plain and Google registration, automatic log-in from saved credentials, and
 * log-out. Each test builds activities and fills the log-in form through submit. It then pumps the
 * main looper with waitUntil or waitForStart until the asynchronous answer appears as message text
 * or as a started Intent. Outcomes are checked in AppState and by calling the server's endpoints
 * directly.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import eu.lanvezo.droid.activities.LoginActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.activities.ProfileActivity;
import eu.lanvezo.droid.tasks.GetProfileInfoTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 3: log in, register, register with Google, automatic log-in, log out. */
public class AccountTest extends AppTestBase {

	/** The launcher with no saved credentials hands over to the log-in screen. */
	@Test
	public void startWithoutCredentialsOpensLogin() {
		// setup() runs the whole create/start/resume cycle. With nothing saved, MainActivity must
		// start LoginActivity with loggedout=true and finish itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("loggedout", false));
		assertTrue(main.isFinishing());
	}

	/** "+", "&", "#" and "%" in the e-mail and password reach the server as typed. */
	@Test
	public void loginWithRightAndWrongPassword() throws Exception {
		// The password and e-mail contain characters that mean something in a URL-encoded form
		// body. If they were not encoded, the correct-password log-in below would be refused.
		String uuid = register("anna+1@example.org", "Mare+Sole7&#%", "Anna", "Rossi");
		LoginActivity login = openLogin();

		submit(login, R.id.loginButton, "anna+1@example.org", "wrong");
		waitUntil("the refusal", () -> text(login).equals(login.getString(R.string.login_error)));
		// A refused log-in must leave no credentials saved.
		assertNull(AppState.getCredentials());

		submit(login, R.id.loginButton, "anna+1@example.org", "Mare+Sole7&#%");
		Intent main = waitForStart(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Index 2 of getCredentials is the uuid, the third argument that saveCredentials takes.
		assertEquals(uuid, AppState.getCredentials()[2]);
		assertEquals(uuid, AppState.getAccount().getUuid());
		assertEquals("Anna", AppState.getAccount().getFirstName());
		assertEquals("true", AppState.loggedInUser);
	}

	/** A password with spaces, saved by the log-in, serves the next start's automatic log-in. */
	@Test
	public void loginWithSpacesInPassword() throws Exception {
		String uuid = register("fiona@example.org", "mare e sole", "Fiona", "Blu");
		LoginActivity login = openLogin();
		submit(login, R.id.loginButton, "fiona@example.org", "mare e sole");
		waitForStart(login);
		// With the flag reset, startLoggedIn runs the automatic log-in with what the log-in screen
		// saved. Getting the right uuid back shows the spaced password was stored intact.
		AppState.loggedInUser = "false";
		startLoggedIn();
		assertEquals(uuid, AppState.userUuid);
	}

	/** No profile for the uuid is told as a failure (3), not as a profile. */
	@Test
	public void profileFetchFailureIsReported() {
		int[] code = {0};
		// The callback writes into a one-element array because a lambda cannot assign a local
		// variable. 0 means no answer yet, so the wait loops until the task reports.
		new GetProfileInfoTask((resultCode, message) -> code[0] = resultCode).execute("unknown-uuid");
		waitUntil("the result", () -> code[0] != 0);
		assertEquals(3, code[0]);
	}

	/**
	 * Registers through the form, follows the justRegistered hand-over to the new user's profile,
	 * then checks that the same e-mail is refused.
	 */
	@Test
	public void registerOpensTheProfile() throws Exception {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.loginFirstNameEditText)).setText("Bruno");
		((EditText) login.findViewById(R.id.loginLastNameEditText)).setText("Verdi");
		submit(login, R.id.registerButton, "bruno@example.org", "pwd123");
		Intent next = waitForStart(login);
		assertTrue(next.getBooleanExtra("justRegistered", false));
		String uuid = AppState.getAccount().getUuid();
		// The server's check endpoint, called with the entered name and password, must return the
		// same uuid the app stored.
		assertEquals(uuid, call("check", "name=bruno@example.org&pwd=pwd123").getJSONObject("object").getString("uuid"));
		assertEquals("Verdi", AppState.getAccount().getLastName());

		// The intent from the log-in screen is replayed into a fresh MainActivity. The profile
		// start is found with peek so it stays queued for the getNextStartedActivity below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitUntil("the profile", () -> {
			Intent profile = shadowOf(main).peekNextStartedActivity();
			return profile != null && profile.getComponent().getClassName().equals(ProfileActivity.class.getName());
		});
		assertEquals(uuid, shadowOf(main).getNextStartedActivity().getStringExtra("User"));

		// the same email again is refused
		LoginActivity again = openLogin();
		((EditText) again.findViewById(R.id.loginFirstNameEditText)).setText("Bruno");
		submit(again, R.id.registerButton, "bruno@example.org", "other");
		waitUntil("the refusal", () -> text(again).equals(again.getString(R.string.registration_error)));
	}

	/**
	 * Google registration: the first and last name are expected from the e-mail's local part, and
	 * a profile image hash must be set.
	 */
	@Test
	public void registerWithGoogle() throws Exception {
		LoginActivity login = openLogin();
		submit(login, R.id.registerGoogleButton, "carla.bianchi@gmail.com", "pwd456");
		Intent next = waitForStart(login);
		assertTrue(next.getBooleanExtra("justRegistered", false));
		assertEquals("Carla", AppState.getAccount().getFirstName());
		assertEquals("Bianchi", AppState.getAccount().getLastName());
		assertTrue(AppState.getAccount().getMd5ProfileImage().length() > 0);
		// The server must accept the entered e-mail and password, answering returncode "0".
		assertEquals("0", call("check", "name=carla.bianchi@gmail.com&pwd=pwd456").getString("returncode"));
	}

	@Test
	public void automaticLoginShowsTheTabs() throws Exception {
		String uuid = register("dario+1@example.org", "Mare+Sole7&#%", "Dario", "Neri");
		saveLogin("dario+1@example.org", "Mare+Sole7&#%", uuid);
		MainActivity main = startLoggedIn();
		assertEquals(uuid, AppState.userUuid);
		// Three action-bar tabs show that the automatic log-in finished.
		assertEquals(3, main.getActionBar().getTabCount());
		// a new intent without an action, as the log-in screen sends, reaches the running screen
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(main, MainActivity.class));
		assertEquals(3, main.getActionBar().getTabCount());

		// a refused check hands over to the log-in screen
		AppState.loggedInUser = "false";
		// Saved credentials with a changed password make the next launcher start's check fail,
		// which must lead back to LoginActivity.
		AppState.saveCredentials("dario+1@example.org", "changed", uuid);
		MainActivity refused = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = waitForStart(refused);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheAccount() throws Exception {
		String uuid = register("elena@example.org", "pw", "Elena", "Gialli");
		saveLogin("elena@example.org", "pw", uuid);
		MainActivity main = startLoggedIn();
		// Waits for the account's avatar so that the log-out has a drawable to clear.
		waitUntil("the own avatar", () -> AppState.placeholderDrawable != null);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// LoginActivity is created from the log-out's intent before the asserts, so they cover
		// whatever either screen clears.
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		assertNull(AppState.getCredentials());
		assertEquals("", AppState.getAccount().getUuid());
		assertNull(AppState.placeholderDrawable);	// the next account loads its own
	}

	/**
	 * The log-in screen as a log-out leaves it, with loggedout=true.
	 */
	LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("loggedout", true)).setup().get();
	}

	/**
	 * Sets name and password, then clicks the given button (log-in, register or Google register).
	 * Any other field is set by the caller beforehand.
	 */
	static void submit(LoginActivity login, int button, String name, String pwd) {
		((EditText) login.findViewById(R.id.loginNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(pwd);
		login.findViewById(button).performClick();
	}

	static String text(LoginActivity login) {
		return ((TextView) login.findViewById(R.id.loginMessageTextView)).getText().toString();
	}

	/**
	 * Peeks while polling so the intent is not consumed, then takes it. A timeout fails the test
	 * inside waitUntil.
	 */
	static Intent waitForStart(Activity from) {
		waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
