/*
 * Turns the server's list of a profile's friend ids into WallObject entries and shows the friend
 * counter. RankingHandler sends this request only after filling rankEntries with at least one
 * entry, so ids found in the ranking are converted locally. Only ids missing from the ranking go
 * to WallUsersTask, with the fragment passed in, and in that case the counter is not touched here.
 */
package eu.lanvezo.droid.fragments;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.objects.RankEntry;
import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.tasks.WallUsersTask;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FriendsHandler extends JsonHttpResponseHandler {

	final RankingFragment fragment;
	
	FriendsHandler(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			// The list is replaced on every response, so friends restored from saved state or kept
			// from an earlier profile are dropped.
			fragment.friends = new ArrayList<>();
			// true when the remaining friends are fetched in background and the counter is updated there
			boolean fetchingInBackground = false;
			if (response.getString("returncode").equals("0")) {
				JSONArray array = response.getJSONArray("object");
				ArrayList<String> uuids = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++)
					uuids.add((String)array.get(i));
				if (uuids.size() > 0) {
					// Example: ids [a, b, c] with a and c ranked give friends [a, c] and leave [b]
					// for the background fetch; the loop runs over rankEntries, so removing from
					// uuids is allowed.
					for (RankEntry rank : fragment.rankEntries) {
						if (uuids.contains(rank.getUuid())) {
							fragment.friends.add(new WallObject(rank));
							uuids.remove(rank.getUuid());
						}
					}
					if (uuids.size() > 0) {
						new WallUsersTask(fragment).execute(uuids);
						fetchingInBackground = true;
					}
				}
				
				if (!fetchingInBackground) {
					if (fragment.friends.size() > 0) {
						String friendsString = fragment.getResources().getString(R.string.ranking_friends_counter) + String.valueOf(fragment.friends.size());
						SpannableString content = new SpannableString(friendsString);
						content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						fragment.friendsText.setText(content);
						fragment.friendsText.setTextColor(AppState.onlineColorStateList);
					} else {
						fragment.friendsText.setText(fragment.getResources().getString(R.string.ranking_friends_counter) + "0");
						fragment.friendsText.setTextColor(fragment.getResources().getColor(R.color.names_grey));
					}
				}
			} else {
				fragment.friendsText.setText(fragment.getResources().getString(R.string.ranking_friends_counter) + "0");
				fragment.friendsText.setTextColor(fragment.getResources().getColor(R.color.names_grey));
			}
			
			if (!fetchingInBackground)
				fragment.friendsText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e("RANKINGS_FRAGMENT", "Errore nel download o nella preparazione della lista degli amici nel ranking", e);
		}
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {}
	
}
