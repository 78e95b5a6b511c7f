/*
 * Signs a user in, registers a new account, or registers from a Google account, and every path
 * ends by fetching the profile and opening MainActivity. Login is a direct GET of "check".
 * Registration and the Google steps run through tasks that report back through onResult with codes
 * 1 (Google profile), 2 (registration answer) and 4 (profile). The name and password are captured
 * into fields on each click and reused by every later step. onAccountReady is where login and
 * registration meet: it stores the credentials and starts the shared profile fetch.
 */
package eu.lanvezo.droid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.GetUserResult;
import eu.lanvezo.droid.objects.LoginResult;
import eu.lanvezo.droid.objects.ProfileData;
import eu.lanvezo.droid.objects.UserObject;
import eu.lanvezo.droid.tasks.GetProfileInfoTask;
import eu.lanvezo.droid.tasks.RegisterWithGoogleTask;
import eu.lanvezo.droid.tasks.RegistrationTask;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Login e registrazione (anche tramite Google) dell'utente.
 */
public class LoginActivity extends Activity implements View.OnClickListener, ResultCallback {

	/**
	 * OAuth2 scope string passed to GoogleAuthUtil.getToken, asking for the Google profile and
	 * email.
	 */
	private static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

	EditText nameEdit, passwordEdit, firstNameEdit, lastNameEdit;
	TextView messageView;
	String name, password;
	/**
	 * Set only after a successful registration, so that the MainActivity intent carries the
	 * justRegistered extra.
	 */
	boolean justRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initialize(this);
		// Dopo logout o cancellazione dell'account non deve restare nulla per il login automatico
		if(getIntent().getBooleanExtra("loggedout", false) || getIntent().getBooleanExtra("account_deleted", false)) {
			AppState.clearAccount();
			AppState.clearSession();
			AppState.loggedInUser = "false";
		}

		setContentView(R.layout.activity_login);
		nameEdit = (EditText) findViewById(R.id.loginNameEditText);
		passwordEdit = (EditText) findViewById(R.id.loginPasswordEditText);
		firstNameEdit = (EditText) findViewById(R.id.loginFirstNameEditText);
		lastNameEdit = (EditText) findViewById(R.id.loginLastNameEditText);
		messageView = (TextView) findViewById(R.id.loginMessageTextView);
		findViewById(R.id.loginButton).setOnClickListener(this);
		findViewById(R.id.registerButton).setOnClickListener(this);
		findViewById(R.id.registerGoogleButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed but the password is taken as typed. Both are required for all three
		// buttons, including Google registration, where the name field holds the Google account
		// name passed to getToken.
		name = nameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString();
		if(name.isEmpty() || password.isEmpty()) {
			showMessage(R.string.login_fields_required_error);
			return;
		}
		messageView.setText(R.string.login_in_progress);
		switch(v.getId()) {
			case R.id.loginButton:
				login();
				break;
			case R.id.registerButton:
				// Plain registration sends sex "X" and empty birthday, avatar and avatar md5.
				register(firstNameEdit.getText().toString().trim(), lastNameEdit.getText().toString().trim(), "X", "", "", "");
				break;
			case R.id.registerGoogleButton:
				registerWithGoogle();
				break;
		}
	}

	/**
	 * Stessa richiesta "check" del login automatico di MainActivity.
	 */
	void login() {
		String credentials;
		try {
			// Both values are URL-encoded because they are appended to the query string by hand; a
			// name "a b" is sent as "a+b".
			credentials = "name=" + URLEncoder.encode(name, "UTF-8") + "&pwd=" + URLEncoder.encode(password, "UTF-8");
		} catch(UnsupportedEncodingException uee) {
			Log.e("LOGIN_ACTIVITY", "Encoding non supportato.", uee);
			return;
		}
		AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/check?" + credentials, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Returncode "0" means the credentials matched, and object carries the user's
				// uuid.
				LoginResult result = new Gson().fromJson(response.toString(), LoginResult.class);
				if(result.getReturncode().equals("0")) {
					// The session is saved before onAccountReady, which then saves the credentials
					// and starts the profile fetch.
					AppState.saveSession(result.getObject().getUuid());
					onAccountReady(result.getObject().getUuid());
				} else {
					showMessage(R.string.login_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e("LOGIN_ACTIVITY", "Errore nel login.", throwable);
				// Both failure overloads show the no-connection message, whatever the status code.
				showMessage(R.string.no_connection);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("LOGIN_ACTIVITY", "Errore nel login.", throwable);
				showMessage(R.string.no_connection);
			}
		});
	}

	void register(String firstName, String lastName, String sex, String birthday, String avatar, String avatarMd5) {
		// First name is the only field checked here, so a Google profile without a first name also
		// stops here with the name-required message.
		if(firstName.isEmpty()) {
			showMessage(R.string.profile_name_required_error);
			return;
		}
		// Nine arguments in the order the task expects. The registration date is today's date
		// formatted as yyyy-MM-dd.
		new RegistrationTask(this).execute(name, password, firstName, lastName, sex, birthday,
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), avatar, avatarMd5);
	}

	/**
	 * Il token di Google per l'account indicato nel campo nome, poi i dati del profilo Google.
	 */
	void registerWithGoogle() {
		// getToken blocks, so it runs in doInBackground. Any exception becomes a null token, which
		// onPostExecute turns into the Google registration error; otherwise the token goes to
		// RegisterWithGoogleTask, whose answer comes back as code 1.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					return GoogleAuthUtil.getToken(LoginActivity.this, params[0], GOOGLE_SCOPE);
				} catch(Exception e) {
					Log.e("LOGIN_ACTIVITY", "Errore nel recupero del token di Google.", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String token) {
				if(token == null)
					showMessage(R.string.google_registration_error);
				else
					new RegisterWithGoogleTask(LoginActivity.this).execute(token);
			}
		}.execute(name);
	}

	/**
	 * Credentials are saved together with the uuid before the profile is requested, and the
	 * profile arrives in onResult as code 4.
	 */
	void onAccountReady(String uuid) {
		AppState.saveCredentials(name, password, uuid);
		new GetProfileInfoTask(this).execute(uuid);
	}

	@Override
	public void onResult(int resultCode, String resultMessage) {
		switch(resultCode) {
			// A non-error message is ProfileData JSON. It is wrapped in a UserObject and
			// normalized, and its fields then feed register() in the same order as a plain
			// registration.
			case 1:	// RegisterWithGoogleTask: ProfileData o "Errore"
				if(resultMessage == null || resultMessage.equals("Errore")) {
					showMessage(R.string.google_registration_error);
				} else {
					UserObject googleUser = new UserObject(new Gson().fromJson(resultMessage, ProfileData.class));
					googleUser.normalizeFields();
					register(googleUser.getFirstName(), googleUser.getLastName(), googleUser.getSex(), googleUser.getDataBirth(),
							googleUser.getProfileImageB64(), googleUser.getMd5ProfileImage());
				}
				break;
			case 2:	// RegistrationTask: risposta del server o null
				// A null message, a returncode other than "0" and a missing object all end in the
				// same registration error.
				GetUserResult registration = resultMessage == null ? null : new Gson().fromJson(resultMessage, GetUserResult.class);
				if(registration != null && registration.getReturncode().equals("0") && registration.getObject() != null) {
					justRegistered = true;
					onAccountReady(registration.getObject().getUuid());
				} else {
					showMessage(R.string.registration_error);
				}
				break;
			case 4:	// GetProfileInfoTask: UserObject in JSON
				// The literal text "null" counts as no profile, just like a null message.
				if(resultMessage != null && !resultMessage.equals("null")) {
					// The profile JSON is stored under "account" and loggedInUser is set to "true"
					// before MainActivity starts. CLEAR_TOP removes any activities above an
					// existing MainActivity, and finish() takes the login screen off the back
					// stack.
					AppState.saveString("account", resultMessage);
					AppState.loggedInUser = "true";
					Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if(justRegistered)
						intent.putExtra("justRegistered", true);
					startActivity(intent);
					finish();
					break;
				}
				// senza profilo si prosegue come per il codice 3
			default:	// 3 o profilo mancante
				// Reached for code 3, for any code other than 1, 2 and 4, and after a missing
				// profile. The stored account is cleared before the error is shown.
				AppState.clearAccount();
				showMessage(R.string.profile_fetch_error);
				break;
		}
	}

	void showMessage(int stringId) {
		messageView.setText(stringId);
	}
}
