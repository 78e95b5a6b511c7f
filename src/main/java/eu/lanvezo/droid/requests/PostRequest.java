/*
 * Fetches and shows, in a plain list dialog, the users who reacted to a post or a comment, and
 * shows a given list of trusted friends the same way. showReactions maps the action id to a
 * reaction code and a title, queries the server and passes a non-empty result to showUsers.
 * showFriends goes straight to showUsers. Every result and error appears on the activity given to
 * the constructor.
 */
package eu.lanvezo.droid.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.objects.SearchUsersResult;
import eu.lanvezo.droid.objects.WallObject;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Liste degli utenti che hanno reagito a un post o a un commento (31244 love, 98952 like,
 * 45644 dislike) e degli amici fidati di un utente.
 */
public class PostRequest {

	private final Activity activity;

	public PostRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param actionId 31244 love, 98952 like, 45644 dislike
	 * @param type "POST" o "COMMENT"
	 * @param itemUuid uuid_wall del post o uuid_comment del commento
	 */
	public void showReactions(int actionId, String type, final String itemUuid) {
		// Final because the anonymous response handler reads it after this method returns.
		final int title;
		String ldl;		// stessi codici di mLDL
		// An unknown id returns before any request is made. For example, 98952 sends ldl=1 and
		// uses the like title.
		switch(actionId) {
			case 31244: ldl = "3"; title = R.string.reactions_love_title; break;
			case 98952: ldl = "1"; title = R.string.reactions_like_title; break;
			case 45644: ldl = "2"; title = R.string.reactions_dislike_title; break;
			default: return;
		}
		// The query carries the item, its type, the reaction code and the current user's uuid; the
		// reply is parsed with Gson into SearchUsersResult.
		AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/listLDL?uuid_item=" + itemUuid + "&type=" + type + "&ldl=" + ldl + "&uuid=" + AppState.userUuid, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				SearchUsersResult result = new Gson().fromJson(response.toString(), SearchUsersResult.class);
				// "0" with at least one user shows the dialog. "0" with no users, or "-1", means
				// nobody reacted. Any other code is logged and shown as a retry error.
				if(result.getReturncode().equals("0") && result.getObject() != null && result.getObject().length > 0) {
					showUsers(activity.getResources().getString(title), result.getObject());
				} else if(result.getReturncode().equals("0") || result.getReturncode().equals("-1")) {
					AppState.showToast(activity, activity.getResources().getString(R.string.reactions_empty), "S");
				} else {
					Log.e("POST_REQUEST", "Lista delle reazioni a " + itemUuid + " non ricevuta: " + result.getReturnmessage());
					AppState.showToast(activity, activity.getResources().getString(R.string.error_please_retry), "S");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Passes on to the string variant so both failure paths log and show the same
				// toast.
				onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("POST_REQUEST", "Errore nella lista delle reazioni a " + itemUuid, throwable);
				AppState.showToast(activity, activity.getResources().getString(R.string.error_please_retry), "S");
			}
		});
	}

	public void showFriends(ArrayList<WallObject> friends, String firstName) {
		// The first name is appended directly to the resource string, with no separator added
		// here.
		showUsers(activity.getResources().getString(R.string.trusted_friends_title) + firstName, friends.toArray(new WallObject[friends.size()]));
	}

	/**
	 * Each item is the user's first and last name joined by a space; no click action is attached.
	 */
	void showUsers(String title, WallObject[] users) {
		String[] names = new String[users.length];
		for(int i = 0; i < users.length; i++)
			names[i] = users[i].getFirstName() + " " + users[i].getLastName();
		new AlertDialog.Builder(activity).setTitle(title).setItems(names, null).show();
	}
}
