/*
 * Fills the RankingFragment profile header from a getUser response, used when the viewed profile
 * is not the user's own; loadRanking fills the same views locally for the user's account. The
 * response is mapped with Gson to GetUserResult, and on return code "0" its user becomes the
 * fragment's currentUser, which clicks and saved state later use.
 */
package eu.lanvezo.droid.fragments;

import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.objects.GetUserResult;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.ParseException;

class GetUserHandler extends JsonHttpResponseHandler {

	final RankingFragment fragment;
	
	GetUserHandler(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			GetUserResult currentUserResult = new Gson().fromJson(response.toString(), GetUserResult.class);
			if (currentUserResult.getReturncode().equals("0")) {
				fragment.currentUser = currentUserResult.getObject();
				// The avatar's tag holds the md5 of the picture last shown, so a picture is
				// downloaded only when the md5 differs. The md5 appended to the address gives the
				// loader a new address whenever the picture changes, and an empty picture name
				// shows the bundled default.
				if (fragment.currentUser.getProfilePicImg().length() > 0 && (fragment.avatarImage.getTag() == null || !((String)fragment.avatarImage.getTag()).equals(fragment.currentUser.getMd5ProfileImage()))) {
					ImageLoader.getInstance().displayImage(fragment.currentUser.getProfilePicImg() + "?md5=" + fragment.currentUser.getMd5ProfileImage(), fragment.avatarImage, AppState.argbImageOptions, fragment.imageListener);
				} else if (fragment.currentUser.getProfilePicImg().length() == 0) {
					fragment.avatarImage.setImageResource(R.drawable.default_avatar);
				}
				fragment.avatarImage.setTag(fragment.currentUser.getMd5ProfileImage());
				
				fragment.nameText.setText(fragment.currentUser.getFirstName() + " " + fragment.currentUser.getLastName());
				if (AppState.friendsList.contains(fragment.currentUser.getUuid())) {
					fragment.friendIcon.setVisibility(View.VISIBLE);
				} else {
					fragment.friendIcon.setVisibility(View.GONE);
				}
				// onlineMap holds Boolean values, so the null check avoids an unboxing
				// NullPointerException; ids not yet seen count as offline.
				if (AppState.onlineMap.get(AppState.currentUuid) != null && AppState.onlineMap.get(AppState.currentUuid)) {
					fragment.nameText.setTextColor(AppState.onlineColorStateList);
				} else {
					fragment.nameText.setTextColor(AppState.offlineColorStateList);
				}
				
				if (fragment.currentUser.getSex().equals("M")) {
					fragment.personalText.setText(R.string.male);
				} else if (fragment.currentUser.getSex().equals("F")) {
					fragment.personalText.setText(R.string.female);
				} else {
					fragment.personalText.setText(R.string.other_gender);
				}
				
				// Birth dates arrive as yyyy-MM-dd and are shown as a relative span from now; a
				// date that fails to parse is shown as the raw string.
				try {
					fragment.infosText.setText(DateUtils.getRelativeTimeSpanString(RankingFragment.dateFormat.parse(fragment.currentUser.getDataBirth()).getTime()));
				} catch (ParseException e) {
					Log.e("RANKINGS_FRAGMENT", "Exception nel parsare una data nel ranking.", e);
					fragment.infosText.setText(fragment.currentUser.getDataBirth());
				}
				fragment.postsTitle.setText(fragment.getResources().getString(R.string.last_posts_label) + fragment.currentUser.getFirstName());
			} else {
				Log.i("RANKINGS_FRAGMENT", "Il returncode del getUser nel ranking non era 1.");
			}
		} catch (Exception e) {
			Log.e("RANKINGS_FRAGMENT", "Errore nel download o nella preparazione dei dati del profilo nel ranking", e);
		}
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {}
	
}
