/*
 * Robolectric tests drive the profile screen and check each change in three places: on screen, on
 * the server through call(), and in AppState. Each test first runs start(), which registers and
 * logs in a user and keeps the resulting MainActivity in main. The profile is then opened from the
 * main menu or from the Ranking tab, so start must come before either open helper. Edits fill the
 * EditTexts with set(), and actualProfileButton both enters edit mode and submits. save() clicks
 * it and waits until the read-only nameValue view shows again.
 */
package eu.lanvezo.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.lanvezo.droid.activities.LoginActivity;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.activities.ProfileActivity;

import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the profile screen (own data, edit, password, avatar, block and unblock, delete the account). */
public class ProfileTest extends AppTestBase {

	/**
	 * Set by start() and null until then; the open helpers start activities from it, and
	 * deleteAccount feeds the profile's result back into it.
	 */
	MainActivity main;

	@Test
	public void editNameGenderAndBirthday() throws Exception {
		// The password is always secret123 and the last name Rossi, so the tests below can check
		// against those values.
		String uuid = start("fabio@example.org", "Fabio");
		ProfileActivity p = openOwnProfile();
		assertEquals("Fabio", text(p, R.id.nameValue));
		assertEquals("fabio@example.org", text(p, R.id.emailValue));

		// The first click switches the screen into edit mode; a later click on the same button
		// submits the edits.
		p.findViewById(R.id.actualProfileButton).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.nameEditText).getVisibility());
		set(p, R.id.nameEditText, "Fabrizio");
		set(p, R.id.surnameEditText, "Azzurri");
		p.findViewById(R.id.genderFemaleRadio).performClick();
		// Tapping the birthday field opens a DatePickerDialog; idling the main looper lets it be
		// shown before getLatestDialog reads it.
		p.findViewById(R.id.birthdayEditText).performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 4, 17);		// 17 May (months from 0)
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled again so the dialog's listener has run. The tag then holds the ISO date: month
		// index 4 plus one gives 05, so the tag reads "1990-05-17".
		ShadowLooper.idleMainLooper();
		assertEquals("1990-05-17", p.findViewById(R.id.birthdayEditText).getTag());

		save(p);
		assertEquals("Fabrizio", text(p, R.id.nameValue));
		assertEquals(p.getString(R.string.profile_update_successful), ShadowToast.getTextOfLatestToast());
		// Read back from the server. The female radio button maps to sex "F", and the cached
		// account in AppState must carry the same values.
		JSONObject u = call("getUser", "uuid=" + uuid).getJSONObject("object");
		assertEquals("Fabrizio", u.getString("firstName"));
		assertEquals("Azzurri", u.getString("lastName"));
		assertEquals("F", u.getString("sex"));
		assertEquals("1990-05-17", u.getString("dataBirth"));
		assertEquals("1990-05-17", AppState.getAccount().getDataBirth());
		assertEquals("Fabrizio", AppState.getAccount().getFirstName());
	}

	@Test
	public void changePassword() throws Exception {
		start("gina@example.org", "Gina");
		ProfileActivity p = openOwnProfile();
		p.findViewById(R.id.actualProfileButton).performClick();
		// The old password must equal the secret123 that start registered; new and confirmation
		// match and pass the length check.
		passwords(p, "secret123", "newsecret9", "newsecret9");
		save(p);
		// A returncode of "0" from check with the new password shows the server took it. Index 1
		// of the stored credentials is the password.
		assertEquals("0", call("check", "name=gina@example.org&pwd=newsecret9").getString("returncode"));
		assertEquals("newsecret9", AppState.getCredentials()[1]);
	}

	/** Each check of the screen refuses its case with its message and sends nothing. */
	@Test
	public void refusedChanges() throws Exception {
		start("ugo@example.org", "Ugo");
		ProfileActivity p = openOwnProfile();
		p.findViewById(R.id.actualProfileButton).performClick();
		// Each row holds the old, new and confirmation passwords, the field expected to carry the
		// error, and the message id. For example, "short1" has six characters and fails the length
		// check, "new secret" has a space, and "secret123" equals the current password.
		Object[][] cases = {
				{"", "newsecret9", "newsecret9", R.id.oldPasswordEditText, R.string.password_edit_current_required_error},
				{"secret12", "newsecret9", "newsecret9", R.id.oldPasswordEditText, R.string.password_edit_current_wrong_error},
				{"secret123", " ", "", R.id.newPasswordEditText, R.string.password_edit_new_required_error},
				{"secret123", "short1", "short1", R.id.newPasswordEditText, R.string.password_length_error},
				{"secret123", "new secret", "new secret", R.id.newPasswordEditText, R.string.password_whitespace_error},
				{"secret123", "secret123", "secret123", R.id.newPasswordEditText, R.string.password_edit_new_same_error},
				{"secret123", "newsecret9", "", R.id.newPasswordConfirmEditText, R.string.password_must_confirm_error},
				{"secret123", "newsecret9", "newsecret8", R.id.newPasswordConfirmEditText, R.string.password_confirm_error}};
		for(Object[] c : cases) {
			// set() clears any earlier error, so only the error raised by this case's click can
			// satisfy the assertion.
			passwords(p, (String) c[0], (String) c[1], (String) c[2]);
			p.findViewById(R.id.actualProfileButton).performClick();
			assertEquals(p.getString((Integer) c[4]), String.valueOf(((EditText) p.findViewById((Integer) c[3])).getError()));
		}
		// With all three password fields empty, the test expects the blank name (a single space)
		// to be the check that refuses.
		passwords(p, "", "", "");
		set(p, R.id.nameEditText, " ");
		p.findViewById(R.id.actualProfileButton).performClick();
		assertEquals(p.getString(R.string.profile_name_required_error), String.valueOf(((EditText) p.findViewById(R.id.nameEditText)).getError()));
		// The server still accepts the old password and still has the old first name, so none of
		// the refused cases was sent.
		assertEquals("0", call("check", "name=ugo@example.org&pwd=secret123").getString("returncode"));
		assertEquals("Ugo", call("getUser", "uuid=" + AppState.userUuid).getJSONObject("object").getString("firstName"));

		// the menu's cancel leaves the edit mode with the data as it was
		p.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile_cancel));
		assertEquals(View.GONE, p.findViewById(R.id.nameEditText).getVisibility());
		assertEquals("Ugo", text(p, R.id.nameValue));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeAvatar() throws Exception {
		String uuid = start("ilaria@example.org", "Ilaria");
		ProfileActivity p = openOwnProfile();
		p.findViewById(R.id.actualProfileButton).performClick();
		// Tapping the image button starts an activity for result. The test answers it with a
		// 300x200 PNG filled with 0xCC2020, written to the cache dir.
		p.findViewById(R.id.imageChangeButton).performClick();
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(9162, pick.requestCode);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < 300; x++) for(int y = 0; y < 200; y++) img.setRGB(x, y, 0xCC2020);
		ImageIO.write(img, "png", photo);
		// Delivering RESULT_OK with the file's Uri makes the screen start the crop library's
		// activity for result.
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// the crop library's screen: its square selection, then Done
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(6709, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
		// waitUntil polls this lambda, clicking Done until the cropper finishes.
		waitUntil("the cropped picture", () -> {	// Done waits for the selection to be made
			if(!cropper.isFinishing()) done.performClick();
			return cropper.isFinishing();
		});
		// The cropper's result code and intent are passed back to the profile as if the crop
		// screen had returned.
		shadowOf(p).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.avatarImageView)).getDrawable()).getBitmap();
		assertEquals(107, shown.getWidth());
		// The fill 0xCC2020 has red 0xCC (204) and green 0x20 (32). The bounds 0xB0 and 0x40
		// accept that colour after scaling.
		assertTrue(Color.red(shown.getPixel(50, 50)) > 0xB0 && Color.green(shown.getPixel(50, 50)) < 0x40);

		// Saving uploads the picture. The server then reports a non-empty md5, and it must match
		// the cached account's.
		save(p);
		JSONObject u = call("getUser", "uuid=" + uuid).getJSONObject("object");
		assertNotEquals("", u.getString("md5ProfileImage"));
		assertEquals(u.getString("md5ProfileImage"), AppState.getAccount().getMd5ProfileImage());
		// The served image is fetched with its md5 as a query parameter. It must be square, since
		// the crop selection is square, and keep the red fill.
		try(InputStream in = new URL(u.getString("profilePicImg") + "?md5=" + u.getString("md5ProfileImage")).openStream()) {
			BufferedImage served = ImageIO.read(in);
			assertEquals(served.getWidth(), served.getHeight());
			assertTrue(Color.red(served.getRGB(10, 10)) > 0xB0 && Color.green(served.getRGB(10, 10)) < 0x40);
		}
		// AppState.md5 can be null until the small avatar is loaded, so the null test guards
		// equals while polling.
		waitUntil("the new small avatar", () -> AppState.md5(AppState.getSmallAvatar()) != null
				&& AppState.md5(AppState.getSmallAvatar()).equals(AppState.getAccount().getMd5ProfileImage()));
		assertTrue(Color.red(AppState.placeholderDrawable.getBitmap().getPixel(5, 5)) > 0xB0);	// the own avatar in the lists
		// The profileImagePic endpoint has to report the same md5 as the account.
		assertEquals(AppState.getAccount().getMd5ProfileImage(), call("profileImagePic/" + uuid, null).getJSONObject("object").getString("md5ProfileImage"));

		// shown from the server when the profile opens again
		p.finish();
		// On a fresh profile screen the avatar comes from the server asynchronously, so its
		// drawable is polled until it is a red bitmap.
		ImageView avatar = openOwnProfile().findViewById(R.id.avatarImageView);
		waitUntil("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5)) > 0xB0);
	}

	@Test
	public void blockAndUnblock() throws Exception {
		// Luca is only registered; Marta is the logged-in user who views his profile.
		String other = register("luca@example.org", "pw", "Luca", "Grigi");
		start("marta@example.org", "Marta");
		ProfileActivity p = openFromRanking(other, "Luca");
		// Another user's profile loads asynchronously. The block button appearing marks it ready,
		// while the delete button stays hidden because the profile is not her own.
		waitUntil("the profile", () -> p.findViewById(R.id.blockButton).getVisibility() == View.VISIBLE);
		assertEquals("Luca", text(p, R.id.nameValue));
		assertEquals(View.GONE, p.findViewById(R.id.deleteAccountButton).getVisibility());

		p.findViewById(R.id.blockButton).performClick();
		waitUntil("blocked", () -> p.findViewById(R.id.unblockButton).getVisibility() == View.VISIBLE);
		// After blocking, Luca's uuid is the first entry in Marta's bad-user list on the server.
		assertEquals(other, call("getBadUsers", "uuid=" + AppState.userUuid).getJSONArray("object").getString(0));
		// shown as blocked when opened again
		ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, p.getIntent()).setup().get();
		waitUntil("the blocked profile", () -> again.findViewById(R.id.unblockButton).getVisibility() == View.VISIBLE);

		again.findViewById(R.id.unblockButton).performClick();
		waitUntil("unblocked", () -> again.findViewById(R.id.blockButton).getVisibility() == View.VISIBLE);
		// Unblocking empties the list again.
		assertEquals(0, call("getBadUsers", "uuid=" + AppState.userUuid).getJSONArray("object").length());
	}

	/** Another user's profile whose request fails (no connection) closes with its message. */
	@Test
	public void otherProfileWithoutConnection() throws Exception {
		String uuid = register("olga@example.org", "secret123", "Olga", "Rossi");
		// The login is stored and userUuid is set directly, without starting MainActivity.
		saveLogin("olga@example.org", "secret123", uuid);
		AppState.userUuid = uuid;
		withoutServer(() -> {
			// The "User" extra names another user's uuid, so the screen requests that profile.
			// Inside withoutServer the request fails, the screen toasts profile_fetch_error and
			// finishes.
			ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("User", "other-uuid")).setup().get();
			waitUntil("the profile to close", p::isFinishing);
			assertEquals(p.getString(R.string.profile_fetch_error), ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void deleteAccount() throws Exception {
		String uuid = start("nora@example.org", "Nora");
		ProfileActivity p = openOwnProfile();
		// The confirmation dialog keeps Proceed disabled until the checkbox row is clicked.
		p.findViewById(R.id.deleteAccountButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View proceed = dialog.findViewById(R.id.deleteAccountProceedButton);
		assertFalse(proceed.isEnabled());
		dialog.findViewById(R.id.deleteAccountCheckboxContainer).performClick();
		assertTrue(proceed.isEnabled());
		dialog.findViewById(R.id.deleteAccountCancelButton).performClick();
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog; getUser still answers "0", so the account exists.
		assertEquals("0", call("getUser", "uuid=" + uuid).getString("returncode"));

		p.findViewById(R.id.deleteAccountButton).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.deleteAccountCheckboxContainer).performClick();
		confirm.findViewById(R.id.deleteAccountProceedButton).performClick();
		waitUntil("the profile to close", p::isFinishing);
		// After Proceed the profile finishes and getUser answers "-1" for the deleted uuid.
		assertEquals("-1", call("getUser", "uuid=" + uuid).getString("returncode"));

		// Handing the profile's result to main makes it start LoginActivity and finish itself.
		shadowOf(main).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Once LoginActivity is set up, the stored credentials are gone and the cached account has
		// an empty uuid.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals(null, AppState.getCredentials());
		assertEquals("", AppState.getAccount().getUuid());
	}

	/** A user registered with password secret123, logged in, the app started; returns the uuid. */
	String start(String email, String firstName) throws Exception {
		String uuid = register(email, "secret123", firstName, "Rossi");
		saveLogin(email, "secret123", uuid);
		// Stored as main, which later helpers use.
		main = startLoggedIn();
		return uuid;
	}

	ProfileActivity openOwnProfile() {
		// The Profile menu item starts ProfileActivity for result; the test checks the request
		// code, then builds the activity from that very intent.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(67, started.requestCode);
		return Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
	}

	/** The Ranking tab: the user's row, then the name in the header opens the profile. */
	ProfileActivity openFromRanking(String uuid, String firstName) {
		// Navigation item 2 is the Ranking tab; rows are tagged with the user's uuid plus "-row".
		main.getActionBar().setSelectedNavigationItem(2);
		waitUntil("the ranking row", () -> main.findViewById(R.id.pager).findViewWithTag(uuid + "-row") != null);
		main.findViewById(R.id.pager).findViewWithTag(uuid + "-row").performClick();
		// The header is polled until it starts with the first name, so the click below opens this
		// user's profile and not an earlier one.
		waitUntil("the user's ranking", () -> text(main, R.id.rankNameTextView).startsWith(firstName));
		main.findViewById(R.id.rankNameTextView).performClick();
		// Unlike the own profile, this one is started without a request code.
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
	}

	static void passwords(ProfileActivity p, String old, String pwd, String confirm) {
		set(p, R.id.oldPasswordEditText, old);
		set(p, R.id.newPasswordEditText, pwd);
		set(p, R.id.newPasswordConfirmEditText, confirm);
	}

	/** Saves and waits for the screen to leave the edit mode. */
	static void save(ProfileActivity p) {
		// Clicking while in edit mode submits. The wait ends when nameValue is visible again; if
		// the save is refused, the wait does not end.
		p.findViewById(R.id.actualProfileButton).performClick();
		waitUntil("the saved profile", () -> p.findViewById(R.id.nameValue).getVisibility() == View.VISIBLE);
	}

	/**
	 * The error is cleared after each text change, so an error left by an earlier attempt cannot
	 * be mistaken for the next one.
	 */
	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		((EditText) a.findViewById(id)).setError(null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
