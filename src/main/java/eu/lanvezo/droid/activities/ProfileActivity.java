/*
 * Shows a user's profile and, for the signed-in user's own profile, lets them edit it. onCreate
 * reads the target uuid from the launching intent or the saved bundle. The own profile comes from
 * the cached account. Any other profile is fetched over HTTP, followed by the signed-in user's
 * blocked list, and only then does showProfile fill the views. showProfile wires one of two button
 * sets: edit, save, change picture and delete account for the own profile, or block and unblock
 * for another user. A save hands positional string arguments to UpdateProfileTask. onResult then
 * copies the edited fields back into the read-only views and persists the account JSON. Picture
 * changes go through pick, compress, crop and Base64 encode, shared through newImageBase64,
 * photoPath, croppedPath and the cropping flag.
 */
package eu.lanvezo.droid.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.WorkerThread;
import eu.lanvezo.droid.fragments.DatePickerFragment;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.objects.GetUserResult;
import eu.lanvezo.droid.objects.UserObject;
import eu.lanvezo.droid.requests.ProfileImageRequest;
import eu.lanvezo.droid.tasks.UpdateProfileTask;
import eu.lanvezo.droid.utils.BitmapSaver;
import eu.lanvezo.droid.utils.ImageResizer;
import eu.lanvezo.droid.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ProfileActivity extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, OnClickListener, ResultCallback {
/**
 * Shared by showProfile and onDateSet to turn the stored yyyy-MM-dd birthday string into a Date
 * for relative display, and by the save path through an equivalent local format.
 */
private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static int requestCode = 213;
	/**
	 * True only while the own profile is in edit mode; onCreateOptionsMenu reads it to show the
	 * cancel item, so every change to it is followed by supportInvalidateOptionsMenu.
	 */
	boolean editing;
	UserObject user;
	Button deleteAccountButton, proceedButton, blockButton, unblockButton;
	TextView imageChangeButton;
	private Button actualProfileButton;
	LinearLayout editProfileButtonLayout, saveProfileButtonLayout;
	TextView nameValue, surnameValue, genderValue, birthdayValue;
	private TextView emailValue, emailLabel;
	TextView oldPasswordLabel, newPasswordLabel, newPasswordConfirmLabel;
	EditText nameEdit, surnameEdit, birthdayEdit, oldPasswordEdit, newPasswordEdit, newPasswordConfirmEdit;
	RadioGroup genderRadioGroup;
	RadioButton genderMaleRadio, genderFemaleRadio, genderNoneRadio;
	ProgressDialog progressDialog;
	UpdateProfileTask updateTask;
	Dialog deleteDialog;
	/**
	 * Base64 of a newly cropped picture waiting to be sent; null or empty both mean no new
	 * picture, since every reader checks null and length greater than zero.
	 */
	String newImageBase64, userUuid;
	/**
	 * Uuids the signed-in user has blocked; filled from the server for foreign profiles and kept
	 * in step by the block and unblock callbacks, so it decides which of the two buttons is shown.
	 */
	List<String> blockedUsers;
	/**
	 * Built only for foreign profiles, holding the signed-in uuid, credentials[0] and the viewed
	 * uuid; the block and unblock clicks both send exactly these parameters.
	 */
	RequestParams badUserRequest;
	private ProfileImageLoadingListener avatarLoadingListener;
	private ImageView avatarView;
	/**
	 * photoPath is the file path of the picked image, passed later to BitmapSaver.prepareBitmap;
	 * croppedPath is the compressed temporary copy, deleted once cropping finishes or when state
	 * is saved outside a crop.
	 */
	private String photoPath, croppedPath;
	/**
	 * Set when a pick or crop result arrives and cleared at the end of handleCropResult, so
	 * onSaveInstanceState keeps the compressed file while the crop screen may still need it.
	 */
	private boolean cropping;
	/**
	 * Password validation outcome: 0 means valid or no password change, 1 to 8 name the first
	 * failing rule and select which field gets an error message.
	 */
	int validationResult;
	/**
	 * Password sent with the update: the new one after a valid change, otherwise the stored
	 * password credentials[1]; onResult compares it with the stored one to decide whether to save
	 * new credentials.
	 */
	String newPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_profile);

		editing = false;
		newImageBase64 = null;
		cropping = false;
		validationResult = 0;
		newPassword = null;

		// On recreation AppState is initialised and restored from the bundle before anything reads
		// AppState.userUuid, and the viewed uuid comes from the "uuid" key written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			AppState.initialize(this);
			AppState.restoreState(savedInstanceState);
			userUuid = savedInstanceState.getString("uuid");
		}
		else {
			// First launch: the caller passes the uuid of the profile to show as the "User" extra;
			// the comparison with AppState.userUuid below assumes it is present.
			userUuid = getIntent().getStringExtra("User");
		}

		avatarLoadingListener = new ProfileImageLoadingListener();

		proceedButton = null;
		updateTask = null;
		progressDialog = null;

		avatarView = (ImageView) findViewById(R.id.avatarImageView);
		avatarView.setOnClickListener(this);
		imageChangeButton = (Button) findViewById(R.id.imageChangeButton);
		deleteAccountButton = (Button) findViewById(R.id.deleteAccountButton);
		blockButton = (Button) findViewById(R.id.blockButton);
		unblockButton = (Button) findViewById(R.id.unblockButton);
		emailValue = (TextView) findViewById(R.id.emailValue);
		emailLabel = (TextView) findViewById(R.id.emailLabel);
		nameValue = (TextView) findViewById(R.id.nameValue);
		nameEdit = (EditText) findViewById(R.id.nameEditText);
		surnameValue = (TextView) findViewById(R.id.surnameValue);
		surnameEdit = (EditText) findViewById(R.id.surnameEditText);
		birthdayValue = (TextView) findViewById(R.id.birthdayValue);
		birthdayEdit = (EditText) findViewById(R.id.birthdayEditText);
		genderValue = (TextView) findViewById(R.id.genderValue);
		genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
		genderMaleRadio = (RadioButton) findViewById(R.id.genderMaleRadio);
		genderFemaleRadio = (RadioButton) findViewById(R.id.genderFemaleRadio);
		genderNoneRadio = (RadioButton) findViewById(R.id.genderNoneRadio);
		oldPasswordLabel = (TextView) findViewById(R.id.oldPasswordLabel);
		oldPasswordEdit = (EditText) findViewById(R.id.oldPasswordEditText);
		newPasswordLabel = (TextView) findViewById(R.id.newPasswordLabel);
		newPasswordEdit = (EditText) findViewById(R.id.newPasswordEditText);
		newPasswordConfirmLabel = (TextView) findViewById(R.id.newPasswordConfirmLabel);
		newPasswordConfirmEdit = (EditText) findViewById(R.id.newPasswordConfirmEditText);
		editProfileButtonLayout = (LinearLayout) findViewById(R.id.editProfileButtonLinearLayout);
		saveProfileButtonLayout = (LinearLayout) findViewById(R.id.saveProfileButtonLinearLayout);
		actualProfileButton = (Button) findViewById(R.id.actualProfileButton);


		// Preferences are loaded lazily here because the credential and account lookups below go
		// through AppState.
		if (AppState.isPreferencesNull())
			AppState.initPreferences(this);

		// Non-cancellable progress dialog covering the load; showProfile or a failure callback
		// dismisses it, and the save path reuses it with a different message.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.profile_loading));
		progressDialog.show();

		blockedUsers = new ArrayList<>();

		// Own profile: the cached account is shown at once with no network calls; any other uuid
		// takes the two-step fetch below.
		if (userUuid.equals(AppState.userUuid)) {
			user = AppState.getAccount();
			showProfile(this);
		}
		else {
			// First step fetches the viewed user; only on returncode "0" does the second step
			// start, so showProfile never runs with a null user on this path.
			AppState.sendGet("http://203.0.113.10:80/AppServer/v1/getUser?uuid=" + userUuid, null, new JsonHttpResponseHandler() {
				@Override
				public void onProgress(int progress, int total) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// The response is re-serialised and mapped by Gson onto GetUserResult, whose
					// getObject supplies the UserObject used by every later view update.
					GetUserResult result = new Gson().fromJson(response.toString(), GetUserResult.class);
					if (result.getReturncode().equals("0")) {
						user = result.getObject();

						// Second step loads the blocked list of the signed-in user, not the viewed
						// one, so showProfile can choose between the block and unblock buttons.
						AppState.sendGet("http://203.0.113.10:80/AppServer/v1/getBadUsers?uuid=" + AppState.userUuid, null, new JsonHttpResponseHandler() {
							@Override
							public void onProgress(int progress, int total) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									// Both "0" and "-1" are accepted here and read the "object"
									// array; any other code, or a missing key, closes the screen
									// with an error toast.
									if (response.getString("returncode").equals("0") || response.getString("returncode").equals("-1")) {
										JSONArray bulkBlockedUsers = response.getJSONArray("object");
										for (int i = 0; i < bulkBlockedUsers.length(); i++) {
											blockedUsers.add(bulkBlockedUsers.getString(i));
										}
										showProfile(ProfileActivity.this);
									}
									else {
										AppState.showToast(ProfileActivity.this, getResources().getString(R.string.profile_fetch_error), "L");
										if (progressDialog.isShowing())
											progressDialog.dismiss();
										finish();
									}
								}
								catch (JSONException e) {
									Log.e("PROFILE_ACTIVITY", "Exception nell'onSuccess", e);
									AppState.showToast(ProfileActivity.this, getResources().getString(R.string.profile_fetch_error), "L");
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									finish();
								}
							}

							// A failed blocked-list request still shows the profile, with
							// blockedUsers left empty, so the block button appears.
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								Log.e("PROFILE_ACTIVITY", "Errore nel recupero del profilo di un utente.", throwable);
								showProfile(ProfileActivity.this);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								Log.e("PROFILE_ACTIVITY", "Errore nel recupero del profilo di un utente: " + responseString, throwable);
								showProfile(ProfileActivity.this);
							}
						});
					}
					else {
						AppState.showToast(ProfileActivity.this, getResources().getString(R.string.profile_fetch_error), "L");
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// JSON-bodied failures are forwarded to the string overload with a null body,
					// so both failure kinds log, toast, dismiss the dialog and finish.
					onFailure(statusCode, headers, (String) null, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e("PROFILE_ACTIVITY", "Errore nel recupero del profilo di un utente: " + responseString, throwable);
					AppState.showToast(ProfileActivity.this, getResources().getString(R.string.profile_fetch_error), "L");
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					finish();
				}
			});

			// Prepared once here; credentials[0] is the account name that showProfile also
			// displays as the email.
			badUserRequest = new RequestParams();
			badUserRequest.add("uuid", AppState.userUuid);
			badUserRequest.add("name", AppState.getCredentials()[0]);
			badUserRequest.add("uuid_bad", userUuid);
		}

	}

	/**
	 * Fills the views from user and attaches all click handlers, so it must run after user is set
	 * and, for foreign profiles, after blockedUsers is filled. It ends by dismissing the loading
	 * dialog.
	 */
	void showProfile(final Activity activity) {
		if (userUuid.equals(AppState.userUuid)) {
			// Adding the md5 as a query parameter gives the image loader a different URL whenever
			// the picture changes, so a cached old picture is not reused.
			ImageLoader.getInstance().displayImage(user.getProfilePicImg() + "?md5=" + user.getMd5ProfileImage(), avatarView, AppState.argbImageOptions, avatarLoadingListener);
			emailValue.setText(AppState.getCredentials()[0]);
			deleteAccountButton.setVisibility(View.VISIBLE);
		}
		else {

			// Foreign profiles build the picture URL from the user's uuid and hide the email and
			// the delete button; the block state comes from blockedUsers.
			ImageLoader.getInstance().displayImage("http://203.0.113.10:80/AppServer/v1/profileImagePic/" + user.getUuid() + "?md5=" + user.getMd5ProfileImage(), avatarView, AppState.argbImageOptions, avatarLoadingListener);
			emailValue.setVisibility(View.GONE);
			emailLabel.setVisibility(View.GONE);
			deleteAccountButton.setVisibility(View.GONE);
			if (blockedUsers.contains(userUuid))
				unblockButton.setVisibility(View.VISIBLE);
			else
				blockButton.setVisibility(View.VISIBLE);
		}
		nameValue.setText(user.getFirstName());
		surnameValue.setText(user.getLastName());
		try {
			// The display shows a relative time span, while the tag below keeps the raw yyyy-MM-dd
			// string that the date picker and the save path parse later. If parsing fails, the raw
			// string is shown instead.
			Date bdate = dateFormat.parse(user.getDataBirth());
			birthdayValue.setText(DateUtils.getRelativeTimeSpanString(bdate.getTime()));
		}
		catch (ParseException e) {
			Log.e("PROFILE_ACTIVITY", "Exception nel parsare una data nel profilo.", e);
			birthdayValue.setText(user.getDataBirth());
		}
		// birthdayValue's tag is the canonical birthday and is copied into birthdayEdit's tag
		// whenever edit mode starts.
		birthdayValue.setTag(user.getDataBirth());

		// An empty sex string shows the none label and checks the none radio; any value other than
		// M or F also shows the none label.
		if (user.getSex().length() > 0) {
			if (user.getSex().equals("M"))
				genderValue.setText(genderMaleRadio.getText());
			else if (user.getSex().equals("F"))
				genderValue.setText(genderFemaleRadio.getText());
			else
				genderValue.setText(genderNoneRadio.getText());
		}
		else {
			genderValue.setText(genderNoneRadio.getText());
			genderNoneRadio.setChecked(true);
		}

		// A freshly registered own profile opens straight in edit mode with the proceed button in
		// place of the edit layout. Because proceedButton becomes non-null, onResult later
		// finishes the screen after a successful save.
		if (userUuid.equals(AppState.userUuid) && getIntent().hasExtra("justRegistered")) {
			deleteAccountButton.setVisibility(View.GONE);
			proceedButton = (Button) findViewById(R.id.proceedButton);
			proceedButton.setVisibility(View.VISIBLE);

			editProfileButtonLayout.setVisibility(View.GONE);
			imageChangeButton.setVisibility(View.VISIBLE);
			nameEdit.setText(nameValue.getText());
			surnameEdit.setText(surnameValue.getText());
			birthdayEdit.setText(birthdayValue.getText());
			birthdayEdit.setTag(birthdayValue.getTag());
			if (user.getSex().equals("M"))
				genderMaleRadio.setChecked(true);
			else if (user.getSex().equals("F"))
				genderFemaleRadio.setChecked(true);
			else
				genderNoneRadio.setChecked(true);

			nameValue.setVisibility(View.GONE);
			nameEdit.setVisibility(View.VISIBLE);
			surnameValue.setVisibility(View.GONE);
			surnameEdit.setVisibility(View.VISIBLE);
			birthdayEdit.setVisibility(View.VISIBLE);
			genderValue.setVisibility(View.GONE);
			genderRadioGroup.setVisibility(View.VISIBLE);
			oldPasswordLabel.setVisibility(View.VISIBLE);
			oldPasswordEdit.setVisibility(View.VISIBLE);
			newPasswordLabel.setVisibility(View.VISIBLE);
			newPasswordEdit.setVisibility(View.VISIBLE);
			newPasswordConfirmLabel.setVisibility(View.VISIBLE);
			newPasswordConfirmEdit.setVisibility(View.VISIBLE);
			nameEdit.requestFocus();
		}

		// Own-profile handlers: the edit, save and proceed buttons share actualProfileButton's
		// listener, and the birthday, picture and delete handlers are only attached here.
		if (userUuid.equals(AppState.userUuid)) {
			actualProfileButton.setOnClickListener(new OnClickListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("SetTextI18n")
				@Override
				public void onClick(View v) {
					// One button toggles modes: with the save layout or proceed button visible a
					// click saves, otherwise a click with the edit layout visible enters edit
					// mode.
					if (saveProfileButtonLayout.getVisibility() == View.VISIBLE || (proceedButton != null && proceedButton.getVisibility() == View.VISIBLE)) {
						if (nameEdit.getText().toString().trim().length() <= 0)
							nameEdit.setError(getResources().getString(R.string.profile_name_required_error));
						else {
							// The gender sent is the checked radio's tag; if no radio is checked,
							// it stays the empty string.
							String gender = "";
							switch (genderRadioGroup.getCheckedRadioButtonId()) {
								case R.id.genderMaleRadio:
									gender = (String) genderMaleRadio.getTag();
									break;
								case R.id.genderFemaleRadio:
									gender = (String) genderFemaleRadio.getTag();
									break;
								case R.id.genderNoneRadio:
									gender = (String) genderNoneRadio.getTag();
									break;
							}
							String[] credentials = AppState.getCredentials();

							// Validation
							if (!(oldPasswordEdit.getText().toString().trim().isEmpty() &&
									newPasswordEdit.getText().toString().trim().isEmpty() &&
									newPasswordConfirmEdit.getText().toString().trim().isEmpty())) {
								// Rules are checked in order and the first failure wins. For
								// example, old password correct, new "abc12" gives 4 because it is
								// shorter than 8 characters, even if the confirmation also
								// differs. The old password is compared untrimmed against the
								// stored credentials[1].
								if (oldPasswordEdit.getText().toString().trim().isEmpty())
									validationResult = 1;
								else if (!oldPasswordEdit.getText().toString().equals(credentials[1]))
									validationResult = 2;
								else if (newPasswordEdit.getText().toString().trim().isEmpty())
									validationResult = 3;
								else if (newPasswordEdit.getText().toString().length() < 8)    // lunghezza della password
									validationResult = 4;
								else if (newPasswordEdit.getText().toString().contains(" "))    // check sullo spazio
									validationResult = 5;
								else if (newPasswordEdit.getText().toString().equals(oldPasswordEdit.getText().toString()))
									validationResult = 6;
								else if (newPasswordConfirmEdit.getText().toString().trim().isEmpty())
									validationResult = 7;
								else if (!newPasswordConfirmEdit.getText().toString().equals(newPasswordEdit.getText().toString()))
									validationResult = 8;
								else {
									validationResult = 0;
									newPassword = newPasswordEdit.getText().toString();
								}
							}
							else if (oldPasswordEdit.getText().toString().trim().isEmpty() &&
									newPasswordEdit.getText().toString().trim().isEmpty() &&
									newPasswordConfirmEdit.getText().toString().trim().isEmpty()) {
								// All three password fields empty means no password change, so the
								// stored password is resent and validation passes.
								validationResult = 0;
								newPassword = credentials[1];
							}

							// Validation has already run, but errors are only shown, and the
							// update only sent, when the network is available; offline, a short
							// toast appears instead.
							if (AppState.isNetworkAvailable(activity)) {
								switch (validationResult) {
									case 0: {
										progressDialog.setMessage(getResources().getString(R.string.profile_updating));
										progressDialog.show();

										// dateTS is the birthday tag parsed as yyyy-MM-dd and sent
										// as epoch milliseconds; if parsing fails, it is sent as
										// the empty string.
										String dateTS = "";
										try {
											@SuppressWarnings("deprecation")
											Date d = new SimpleDateFormat("yyyy-MM-dd").parse((String) birthdayEdit.getTag());
											dateTS = String.valueOf(d.getTime());

										}

										catch (ParseException e) {
											Log.e("PROFILE_ACTIVITY", "Exception nel parsing della data di nascita", e);
										}
										// With a new picture, the task gets the Base64 and its
										// md5; otherwise it gets AppState.getSmallAvatar() with
										// the current picture md5. The remaining positional
										// arguments match in both calls.
										if (newImageBase64 != null && newImageBase64.length() > 0) {
											updateTask = new UpdateProfileTask(ProfileActivity.this);
											updateTask.execute(credentials[0], newPassword, nameEdit.getText().toString().trim(), surnameEdit.getText().toString().trim(), gender, dateTS, "", "1", newImageBase64, AppState.md5(newImageBase64), "11", credentials[2]);
										}
										else {
											updateTask = new UpdateProfileTask(ProfileActivity.this);
											updateTask.execute(credentials[0], newPassword, nameEdit.getText().toString(), surnameEdit.getText().toString(), gender, dateTS, "", "1", AppState.getSmallAvatar(), user.getMd5ProfileImage(), "11", credentials[2]);
										}
										break;
									}
									case 1:
										oldPasswordEdit.setError(getResources().getString(R.string.password_edit_current_required_error));
										break;
									case 2:
										oldPasswordEdit.setError(getResources().getString(R.string.password_edit_current_wrong_error));
										break;
									case 3:
										newPasswordEdit.setError(getResources().getString(R.string.password_edit_new_required_error));
										break;
									case 4:
										newPasswordEdit.setError(getResources().getString(R.string.password_length_error));
										break;
									case 5:
										newPasswordEdit.setError(getResources().getString(R.string.password_whitespace_error));
										break;
									case 6:
										newPasswordEdit.setError(getResources().getString(R.string.password_edit_new_same_error));
										break;
									case 7:
										newPasswordConfirmEdit.setError(getResources().getString(R.string.password_must_confirm_error));
										break;
									case 8:
										newPasswordConfirmEdit.setError(getResources().getString(R.string.password_confirm_error));
										break;
								}
							}
							else
								AppState.showToast(activity, getResources().getString(R.string.no_connection), "S");
						}
					}
					else {
						// Entering edit mode copies the displayed values and birthday tag into the
						// edit fields, checks the radio matching user.getSex(), and swaps the
						// value views for the editors.
						if (editProfileButtonLayout.getVisibility() == View.VISIBLE) {
							deleteAccountButton.setVisibility(View.GONE);
							editProfileButtonLayout.setVisibility(View.GONE);
							saveProfileButtonLayout.setVisibility(View.VISIBLE);
							editing = true;
							supportInvalidateOptionsMenu();

							imageChangeButton.setVisibility(View.VISIBLE);
							nameEdit.setText(nameValue.getText());
							surnameEdit.setText(surnameValue.getText());
							birthdayEdit.setText(birthdayValue.getText());
							birthdayEdit.setTag(birthdayValue.getTag());
							if (user.getSex().equals("M"))
								genderMaleRadio.setChecked(true);
							else if (user.getSex().equals("F"))
								genderFemaleRadio.setChecked(true);
							else
								genderNoneRadio.setChecked(true);

							nameValue.setVisibility(View.GONE);
							nameEdit.setVisibility(View.VISIBLE);
							surnameValue.setVisibility(View.GONE);
							surnameEdit.setVisibility(View.VISIBLE);
							birthdayValue.setVisibility(View.GONE);
							birthdayEdit.setVisibility(View.VISIBLE);
							genderValue.setVisibility(View.GONE);
							genderRadioGroup.setVisibility(View.VISIBLE);
							oldPasswordLabel.setVisibility(View.VISIBLE);
							oldPasswordEdit.setVisibility(View.VISIBLE);
							newPasswordLabel.setVisibility(View.VISIBLE);
							newPasswordEdit.setVisibility(View.VISIBLE);
							newPasswordConfirmLabel.setVisibility(View.VISIBLE);
							newPasswordConfirmEdit.setVisibility(View.VISIBLE);
							nameEdit.requestFocus();
						}
					}
				}
			});

			birthdayEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePickerDialog(birthdayEdit);
				}
			});

			imageChangeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a picture only starts in edit mode or first-time setup; outside
					// those it is ignored.
					if (saveProfileButtonLayout.getVisibility() == View.VISIBLE || (proceedButton != null && proceedButton.getVisibility() == View.VISIBLE))
						Crop.pickImage(activity);
				}
			});

			deleteAccountButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog = new Dialog(activity);
					deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					deleteDialog.setContentView(R.layout.dialog_delete_account);
					deleteDialog.setCanceledOnTouchOutside(true);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(deleteDialog.getWindow().getAttributes());
					// The delete dialog fills the screen width except on extra-large screens; the
					// attributes are applied after show, at the end of this handler.
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
					}
					final Button cancelButton = (Button) deleteDialog.findViewById(R.id.deleteAccountCancelButton);
					final Button confirmButton = (Button) deleteDialog.findViewById(R.id.deleteAccountProceedButton);
					final CheckBox checkBox = (CheckBox) deleteDialog.findViewById(R.id.deleteAccountConfirmCheckbox);
					LinearLayout checkboxContainer = (LinearLayout) deleteDialog.findViewById(R.id.deleteAccountCheckboxContainer);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});

					// Tapping the checkbox row toggles the checkbox, and the confirm button's
					// enabled state follows it, so deletion needs an explicit tick.
					checkboxContainer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!checkBox.isChecked()) {
								checkBox.setChecked(true);
								confirmButton.setEnabled(true);
							}
							else {
								checkBox.setChecked(false);
								confirmButton.setEnabled(false);
							}
						}
					});

					confirmButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							RequestParams params = new RequestParams();
							String[] credentials = AppState.getCredentials();
							// credentials[2] holds the signed-in uuid, sent along with the account
							// name and password to authorise the deletion.
							params.add("uuid", credentials[2]);
							params.add("name", credentials[0]);
							params.add("password", credentials[1]);
							AppState.sendGet("http://203.0.113.10:80/AppServer/v1/deleteUser", params, new JsonHttpResponseHandler() {

								@Override
								public void onProgress(int progress, int total) {

								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										if (response.getString("returncode").equals("0")) {
											// On success the result intent tells the login screen
											// the user was logged out because the account was
											// deleted; it is set on the parent activity when this
											// one is embedded.
											Intent result = new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("loggedout", true).putExtra("account_deleted", true);
											if (getParent() == null)
												setResult(Activity.RESULT_OK, result);
											else
												getParent().setResult(Activity.RESULT_OK, result);
											deleteDialog.dismiss();

											AppState.showToast(ProfileActivity.this, getResources().getString(R.string.account_deleted), "L");

											finish();
										}
										else {
											Log.i("PROFILE_ACTIVITY", "Eliminazione account: errore. Returncode: " + response.getString("returncode") + "; Returnmessage: " + response.getString("returnmessage"));
											AppState.showToast(ProfileActivity.this, getResources().getString(R.string.account_deletion_error), "L");
										}
									}
									catch (Exception e) {
										Log.e("PROFILE_ACTIVITY", "Eliminazione account: errore nell'onSuccess", e);
										AppState.showToast(ProfileActivity.this, getResources().getString(R.string.account_deletion_error), "L");
									}
								}
							});
						}
					});

					deleteDialog.show();
					deleteDialog.getWindow().setAttributes(params);
				}

			});
		}
		else {
			editProfileButtonLayout.setVisibility(View.GONE);
			actualProfileButton.setVisibility(View.GONE);
			// Blocking and unblocking post the same badUserRequest to the same endpoint and differ
			// only in how they update the buttons and blockedUsers on returncode "0".
			blockButton.setOnClickListener(new OnClickListener()          //OnClickListener per il pulsante blocca utente

			{

				@Override
				public void onClick(View v) {
					//Facciamo la sendGet utilizzando il parametro badUserRequest in cui abbiamo salvato i dati necessari per il block
					AppState.sendGet("http://203.0.113.10:80/AppServer/v1/managementBadUser", badUserRequest, new JsonHttpResponseHandler() {

						@Override
						public void onProgress(int progress, int total) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {        //nell'onSuccess controlliamo il returncode, se zero, la chiamata è andata a buon fine quindi rendiamo visibile il pulsante "sblocca" e invisibile il pulsante "blocca"
								if (response.getString("returncode").equals("0")) {
									unblockButton.setVisibility(View.VISIBLE);
									blockButton.setVisibility(View.GONE);
									// The list is updated so it matches the visible button; other
									// return codes leave both unchanged without a message.
									blockedUsers.add(userUuid);
								}
							}
							catch (JSONException e1) {
								Log.e("PROFILE_ACTIVITY", "Exception nell'onSuccess", e1);
								AppState.showToast(ProfileActivity.this, getResources().getString(R.string.user_block_error), "L");
							}
						}
					});
				}
			});
			unblockButton.setOnClickListener(new OnClickListener()  //OnClickListener per il pulsante sblocca utente
			{

				@Override
				public void onClick(View v) {
					//Facciamo la sendGet utilizzando il parametro badUserRequest
					AppState.sendGet("http://203.0.113.10:80/AppServer/v1/managementBadUser", badUserRequest, new JsonHttpResponseHandler() {

						@Override
						public void onProgress(int progress, int total) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {	                    //nell'onSuccess controlliamo il returncode, se zero, la chiamata è andata a buon fine quindi rendiamo invisibile il pulsante "sblocca" e visibile il pulsante "blocca"
								if (response.getString("returncode").equals("0")) {
									blockButton.setVisibility(View.VISIBLE);
									unblockButton.setVisibility(View.GONE);
									// Unblocking removes the uuid from the list, mirroring the
									// block handler.
									blockedUsers.remove(userUuid);
								}
							}
							catch (JSONException e1) {
								Log.e("PROFILE_ACTIVITY", "Exception nell'onSuccess", e1);
								AppState.showToast(ProfileActivity.this, getResources().getString(R.string.user_unblock_error), "L");
							}
						}
					});
				}
			});
		}

		// This closes the loading dialog shown in onCreate on both the own and the foreign path.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// AppState's state goes into the bundle together with the viewed uuid, so onCreate can
		// restore both after recreation.
		savedInstanceState = AppState.saveState(savedInstanceState);
		savedInstanceState.putString("uuid", userUuid);

		// The compressed temporary file is deleted here unless a crop is under way, because the
		// crop screen may still be reading it.
		if (croppedPath != null && !cropping)
			new File(croppedPath).delete();

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Crop.REQUEST_PICK: immagine scelta dalla galleria, Crop.REQUEST_CROP: risultato del ritaglio
		if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			// cropping is raised as soon as a pick or crop result arrives, and stays up until
			// handleCropResult finishes.
			cropping = true;
			startCrop(result.getData());
		}
		else if (requestCode == Crop.REQUEST_CROP) {
			cropping = true;
			handleCropResult(resultCode, result);
		}
	}

	/**
	 * Before cropping, the picked image is compressed to a temporary file and cropped square into
	 * a fixed cache file named "cropped", which each crop overwrites.
	 */
	private void startCrop(Uri input) {
		Uri output = Uri.fromFile(new File(getCacheDir(), "cropped"));

		photoPath = PathUtils.getPath(this, input);
		croppedPath = null;
		try {
			// If compression throws or returns null, croppedPath stays null and the crop works on
			// the picked URI directly.
			croppedPath = ImageResizer.compressToFile(1048576, photoPath);
		}
		catch (Exception e) {
			Log.e("PROFILE_ACTIVITY", "Errore nel ridimensionamento dell'immagine scelta", e);
		}
		if (croppedPath != null)
			new Crop(Uri.parse("file://" + croppedPath)).output(output).asSquare().start(this);
		else
			new Crop(input).output(output).asSquare().start(this);
	}

	/**
	 * Decodes the crop output, passes it through BitmapSaver.prepareBitmap with the original
	 * photoPath, and keeps its Base64 for the next save while showing a 107 by 107 preview.
	 */
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				Uri croppedUri = Crop.getOutput(result);
				// The stream is read from the file path of the crop output URI, and is closed
				// before any further processing.
				FileInputStream croppedStream = new FileInputStream(croppedUri.getPath());
				Bitmap bitmap = BitmapFactory.decodeStream(croppedStream, null, null);
				croppedStream.close();
				if (bitmap != null) {
					bitmap = BitmapSaver.prepareBitmap(photoPath, bitmap);
					newImageBase64 = AppState.encodeBitmapToBase64(bitmap);
					avatarView.setImageBitmap(AppState.decodeScaledBitmap(newImageBase64, 107, 107));
				}
				else
					AppState.showToast(this, getResources().getString(R.string.crop_image_after_error), "L");
			}
			catch (Exception e) {
				AppState.showToast(this, getResources().getString(R.string.crop_image_fetch_after_error), "L");
			}
			finally {
				if (croppedPath != null)
					new File(croppedPath).delete();
			}
		}
		else if (resultCode == Crop.RESULT_ERROR) {    // errore durante il ritaglio
			AppState.showToast(this, getResources().getString(R.string.crop_image_before_error), "L");
		}
		// Cleared on every outcome, including cancel, so the next onSaveInstanceState may delete
		// the temporary file.
		cropping = false;
	}

	//metodo che riceve i dati di risposta in seguito all'aggiornamento del profilo
	@SuppressLint("UseSparseArrays")
	@Override
	public void onResult(int returnCode, String resultString) {
		// 0 means the update succeeded and 1 means it failed; other codes fall through with no
		// action.
		switch (returnCode) {
			case 0: {         //aggiornamento riuscito
				String gender = "";
				// The gender is read again from the radio group so that both the displayed label
				// and the stored user value match what was sent.
				switch (genderRadioGroup.getCheckedRadioButtonId()) {    							//controlliamo quale gender è stato scelto
					case R.id.genderMaleRadio:
						gender = (String) genderMaleRadio.getTag();
						genderValue.setText(genderMaleRadio.getText().toString());
						break;
					case R.id.genderFemaleRadio:
						gender = (String) genderFemaleRadio.getTag();
						genderValue.setText(genderFemaleRadio.getText().toString());
						break;
					case R.id.genderNoneRadio:
						gender = (String) genderNoneRadio.getTag();
						genderValue.setText(genderNoneRadio.getText().toString());
						break;
				}
				nameValue.setText(nameEdit.getText());
				surnameValue.setText(surnameEdit.getText());
				birthdayValue.setText(birthdayEdit.getText());
				birthdayValue.setTag(birthdayEdit.getTag());

				imageChangeButton.setVisibility(View.GONE);
				nameEdit.setVisibility(View.GONE);
				nameValue.setVisibility(View.VISIBLE);
				surnameEdit.setVisibility(View.GONE);
				surnameValue.setVisibility(View.VISIBLE);
				birthdayEdit.setVisibility(View.GONE);
				birthdayValue.setVisibility(View.VISIBLE);
				genderRadioGroup.setVisibility(View.GONE);
				genderValue.setVisibility(View.VISIBLE);
				oldPasswordLabel.setVisibility(View.GONE);
				oldPasswordEdit.setVisibility(View.GONE);
				newPasswordLabel.setVisibility(View.GONE);
				newPasswordEdit.setVisibility(View.GONE);
				newPasswordConfirmLabel.setVisibility(View.GONE);
				newPasswordConfirmEdit.setVisibility(View.GONE);
				oldPasswordEdit.setText("");    //resettiamo le vecchie password
				newPasswordEdit.setText("");    //resettiamo le vecchie password
				newPasswordConfirmEdit.setText("");    //resettiamo le vecchie password
				saveProfileButtonLayout.setVisibility(View.GONE);
				editing = false;
				supportInvalidateOptionsMenu();
				editProfileButtonLayout.setVisibility(View.VISIBLE);
				deleteAccountButton.setVisibility(View.VISIBLE);

				// After a new picture is saved, the md5 is updated so the picture URL changes. A
				// user with no picture URL gets one built from the uuid, and a ProfileImageRequest
				// is posted on a new worker thread.
				if (newImageBase64 != null && newImageBase64.length() > 0) {
					user.setMd5ProfileImage(AppState.md5(newImageBase64));
					if (user.getProfilePicImg().length() == 0)
						user.setProfilePicImg("http://203.0.113.10:80/AppServer/v1/profileImagePic/" + user.getUuid());

					WorkerThread wt = new WorkerThread();
					wt.initHandler();
					wt.post(new ProfileImageRequest(user.getUuid(), this));

					// Reset to empty rather than null; both mean no pending picture, so the same
					// image is not sent again on the next save.
					newImageBase64 = "";
				}

				user.setFirstName(nameValue.getText().toString());
				user.setLastName(surnameValue.getText().toString());
				user.setDataBirth((String) birthdayValue.getTag());
				user.setSex(gender);
				// New credentials are saved only when the password actually changed; when all
				// password fields were empty, newPassword equals the stored one and nothing is
				// saved.
				if (validationResult == 0 && !newPassword.equals(AppState.getCredentials()[1]))    // se l'utente è stato aggiornato e ha cambiato la password
					AppState.saveCredentials(AppState.getCredentials()[0], newPassword, user.getUuid()); // salviamo le nuove credenziali nell'appstate
				AppState.mustUpdateRankProfile = true;
				Gson gson = new Gson();
				// The cached account JSON is replaced with the updated user, and that cache is
				// what onCreate shows for the own profile next time.
				AppState.removeString("account");
				AppState.saveString("account", gson.toJson(user));

				if (progressDialog.isShowing())    //chiudiamo il dialog
					progressDialog.dismiss();

				AppState.showToast(this, getResources().getString(R.string.profile_update_successful), "S");    // mostriamo all'utente che l'aggiornamento è andato a buon fine

				// proceedButton is set only on the just-registered path, so first-time setup
				// closes after the first successful save, while normal edits stay on the screen.
				if (proceedButton != null) {
					finish();
				}

				break;
			}
			case 1: {         //aggiornamento non riuscito
				if (progressDialog.isShowing())     //chiudiamo il dialog
					progressDialog.dismiss();
				AppState.showToast(this, getResources().getString(R.string.profile_update_error), "S");           	//toast che mostra all'utente che l'aggiornamento non è riuscito
				break;
			}
		}
	}

	/**
	 * Seeds the picker from the yyyy-MM-dd tag, subtracting one from the month. For example,
	 * "1990-03-07" gives Year 1990, Month 2, Day 7. An empty tag starts ten years before today.
	 */
	public void showDatePickerDialog(View v) {
		String birthday = (String) birthdayEdit.getTag();
		Bundle b = new Bundle();
		if (birthday.length() > 0) {
			b.putInt("Year", Integer.valueOf(birthday.substring(0, birthday.indexOf("-"))));
			b.putInt("Month", Integer.valueOf(birthday.substring(birthday.indexOf("-") + 1, birthday.lastIndexOf("-"))) - 1);
			b.putInt("Day", Integer.valueOf(birthday.substring(birthday.lastIndexOf("-") + 1, birthday.length())));
		}
		else {
			Calendar now = Calendar.getInstance();
			b.putInt("Year", now.get(Calendar.YEAR) - 10);
			b.putInt("Month", now.get(Calendar.MONTH));
			b.putInt("Day", now.get(Calendar.DAY_OF_MONTH));
		}
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.setArguments(b);
		newFragment.show(getSupportFragmentManager(), "frag_date_picker");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.avatarImageView:
				// An empty picture URL is passed as an empty string, without the md5 suffix.
				MainActivity.openFullscreenImage(this, user.getProfilePicImg().isEmpty() ? "" : user.getProfilePicImg() + "?md5=" + user.getMd5ProfileImage());
				break;
		}
	}

	/**
	 * Builds a zero-padded yyyy-MM-dd string from the values as received. For example, 1990, 3, 7
	 * gives "1990-03-07"; it is shown as a relative span, and it is stored raw in the tag used by
	 * the save path.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String d = String.valueOf(day);   //zero iniziale per giorni e mesi di una sola cifra
		if (d.length() == 1)
			d = "0" + d;
		String m = String.valueOf(month);
		if (m.length() == 1)
			m = "0" + m;
		try {
			Date date = dateFormat.parse(year + "-" + m + "-" + d);
			birthdayEdit.setText(DateUtils.getRelativeTimeSpanString(date.getTime()));
		}
		catch (ParseException e) {
			Log.e("PROFILE_ACTIVITY", "Exception nel parsare una data nel profilo.", e);
			birthdayEdit.setText(year + "-" + m + "-" + d);
		}
		// The tag, not the displayed text, is what the save path and the next picker seed read.
		birthdayEdit.setTag(year + "-" + m + "-" + d);    //mettiamo nel tag la data nel formato yyyy-MM-dd
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		// The cancel item exists in the menu at all times and is only made visible while editing
		// is true.
		if (editing)
			menu.findItem(R.id.action_profile_cancel).setVisible(true);    	//rendiamo visibile l'icona "annulla" se l'utente sta editando
		else
			menu.findItem(R.id.action_profile_cancel).setVisible(false);   //rendiamo invisibile l'icona "annulla" se l'utente NON sta editando
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

			case R.id.action_profile_cancel:
				// Cancel discards a pending picture and shows the placeholder drawable. It clears
				// the password fields, resets validation to "no change" with the stored password,
				// and returns to view mode. The other edit fields are refilled the next time edit
				// mode starts.
				if (newImageBase64 != null && newImageBase64.length() > 0) {
					newImageBase64 = "";
					avatarView.setImageDrawable(AppState.placeholderDrawable);
				}
				oldPasswordEdit.setText("");
				newPasswordEdit.setText("");
				newPasswordConfirmEdit.setText("");
				validationResult = 0;
				newPassword = AppState.getCredentials()[1];
				imageChangeButton.setVisibility(View.GONE);
				nameEdit.setVisibility(View.GONE);
				nameValue.setVisibility(View.VISIBLE);
				surnameEdit.setVisibility(View.GONE);
				surnameValue.setVisibility(View.VISIBLE);
				birthdayEdit.setVisibility(View.GONE);
				birthdayValue.setVisibility(View.VISIBLE);
				genderRadioGroup.setVisibility(View.GONE);
				genderValue.setVisibility(View.VISIBLE);
				oldPasswordLabel.setVisibility(View.GONE);
				oldPasswordEdit.setVisibility(View.GONE);
				newPasswordLabel.setVisibility(View.GONE);
				newPasswordEdit.setVisibility(View.GONE);
				newPasswordConfirmLabel.setVisibility(View.GONE);
				newPasswordConfirmEdit.setVisibility(View.GONE);
				saveProfileButtonLayout.setVisibility(View.GONE);
				editing = false;
				supportInvalidateOptionsMenu();
				editProfileButtonLayout.setVisibility(View.VISIBLE);
				deleteAccountButton.setVisibility(View.VISIBLE);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
