/*
 * Rebuilds the RankingFragment ranking table from a getRanking response, reusing existing rows by
 * index, and stores the ranked uuids and entries on the fragment. When there are entries it then
 * requests the profile's friends for FriendsHandler, which reads rankEntries, so the entries must
 * be stored first. The table is hidden while rows change and shown again on both return-code
 * paths; after an exception it stays hidden.
 */
package eu.lanvezo.droid.fragments;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.objects.RankObject;

import org.apache.http.Header;
import org.json.JSONObject;

class RankingHandler extends JsonHttpResponseHandler {
	
	final RankingFragment fragment;

	RankingHandler(RankingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			RankObject rankObject = new Gson().fromJson(response.toString(), RankObject.class);
			fragment.rankTable.setVisibility(View.GONE);
			if (rankObject.getReturncode().equals("0")) {
				fragment.rankedUuids.clear();
				fragment.rankEntries = rankObject.getObject();
				View rankRow;
				// currentRows is counted before any row is inflated, so it tells which indexes can
				// be reused.
				int currentRows = fragment.rankTable.getChildCount();
				for (int i = 0; i < fragment.rankEntries.length; i++) {
					// Existing rows are reused, missing ones are inflated
					if (currentRows >= i+1) {
						rankRow = fragment.rankTable.getChildAt(i);
					} else {
						rankRow = fragment.inflater.inflate(R.layout.rank_single, null);
					}
					
					TextView score, position, nick;
					ImageView avatar, star;
					position = (TextView)rankRow.findViewById(R.id.rankTablePositionTextView);
					score = (TextView)rankRow.findViewById(R.id.rankTableScoreTextView);
					star = (ImageView)rankRow.findViewById(R.id.rankTableFriendIcon);
					// The "<uuid>-star" and "<uuid>-name" tags let setStarVisibility and
					// setNameColor find these views later.
					star.setTag(fragment.rankEntries[i].getUuid() + "-star");
					nick = (TextView)rankRow.findViewById(R.id.rankTableNameTextView);
					nick.setTag(fragment.rankEntries[i].getUuid() + "-name");
					avatar = (ImageView)rankRow.findViewById(R.id.rankTableImageView);
					
					// Uuids never seen before are entered as offline and added to uuidsList, which
					// also makes the onlineMap unboxing below safe.
					if (!AppState.onlineMap.containsKey(fragment.rankEntries[i].getUuid())) {
						AppState.onlineMap.put(fragment.rankEntries[i].getUuid(), false);
						AppState.uuidsList.add(fragment.rankEntries[i].getUuid());
					}
					
					// The avatar is redrawn only when the row is new, now shows a different user,
					// or its stored md5 differs from the entry's. A null tag counts as a match
					// only for a null md5.
					if ((rankRow.getTag() == null) || !rankRow.getTag().equals(fragment.rankEntries[i].getUuid() + "-row") || (avatar.getTag() == null ? fragment.rankEntries[i].getMd5ProfileImage() != null : !avatar.getTag().equals(fragment.rankEntries[i].getMd5ProfileImage()))) {
						if (AppState.profileImagesMap.containsKey(fragment.rankEntries[i].getUuid()) && AppState.profileImagesMap.get(fragment.rankEntries[i].getUuid()).equals("error")) {
							avatar.setImageResource(R.drawable.default_avatar);
						} else if (fragment.rankEntries[i].getUuid().equals(AppState.userUuid)) {
							avatar.setImageDrawable(AppState.placeholderDrawable);
						} else if (!AppState.profileImagesMap.containsKey(fragment.rankEntries[i].getUuid())) {
							AppState.profileImagesMap.put(fragment.rankEntries[i].getUuid(), "todo");
							ImageLoader.getInstance().displayImage(fragment.rankEntries[i].getProfileImage() + "?md5=" + fragment.rankEntries[i].getMd5ProfileImage(), avatar, AppState.defaultImageOptions, fragment.imageListener);
							avatar.setImageResource(R.drawable.default_avatar);
						} else if (avatar.getTag() == null || !avatar.getTag().equals(fragment.rankEntries[i].getMd5ProfileImage())) {
							ImageLoader.getInstance().displayImage(fragment.rankEntries[i].getProfileImage() + "?md5=" + fragment.rankEntries[i].getMd5ProfileImage(), avatar, AppState.defaultImageOptions, fragment.imageListener);
						}
					}
					avatar.setTag(fragment.rankEntries[i].getMd5ProfileImage());
					// Positions are 1-based with a degree sign, so index 0 shows "1°".
					position.setText(String.valueOf(i+1) + "\u00b0");
					score.setText(String.valueOf(fragment.rankEntries[i].getScore()));
					nick.setText(fragment.rankEntries[i].getFirstName() + " " + fragment.rankEntries[i].getLastName());
					
					if (AppState.friendsList.contains(fragment.rankEntries[i].getUuid())) {
						star.setVisibility(View.VISIBLE);
					} else {
						star.setVisibility(View.GONE);
					}
					
					if (AppState.onlineMap.get(fragment.rankEntries[i].getUuid())) {
						nick.setTextColor(AppState.onlineColorStateList);
					} else {
						nick.setTextColor(AppState.offlineColorStateList);
					}
					
					fragment.rankedUuids.add(fragment.rankEntries[i].getUuid());
					// Only freshly inflated rows have no tag yet, so only they are added; reused
					// rows are already children of the table.
					if (rankRow.getTag() == null)
						fragment.rankTable.addView(rankRow);
					rankRow.setTag(fragment.rankEntries[i].getUuid() + "-row");
					rankRow.setOnClickListener(fragment);
				}
				// Surplus rows are removed from the end: with 5 rows and 3 entries, index 4 goes
				// first, then index 3.
				if (fragment.rankEntries.length == 0)
					fragment.rankTable.removeAllViews();
				else if (currentRows > fragment.rankEntries.length) {
					for (int i = currentRows; i > fragment.rankEntries.length; i--)
						fragment.rankTable.removeViewAt(i - 1);
				}
				
				if (fragment.rankEntries.length > 0) {
					fragment.topDivider.setVisibility(View.VISIBLE);
					fragment.emptyHint.setVisibility(View.GONE);
				} else {
					fragment.topDivider.setVisibility(View.GONE);
					// The empty-ranking hint appears only on the user's own profile.
					if (AppState.currentUuid.equals(AppState.userUuid))
						fragment.emptyHint.setVisibility(View.VISIBLE);
				}
				
				// With no entries FriendsHandler is never reached, so the counter is set to a grey
				// "0" here.
				if (fragment.rankEntries.length > 0) {
					AppState.sendGet("http://203.0.113.1:80/Server/v1/getTrustedFriends", new RequestParams("uuid", AppState.currentUuid), fragment.friendsHandler);
				} else {
					fragment.friendsText.setText(fragment.getResources().getString(R.string.ranking_friends_counter) + "0");
					fragment.friendsText.setTextColor(fragment.getResources().getColor(R.color.names_grey));
					fragment.friendsText.setVisibility(View.VISIBLE);
				}
				
				fragment.rankTable.setVisibility(View.VISIBLE);
			} else {
				Log.i("RANKINGS_FRAGMENT", "Il returncode del getRanking non era 1.");
				fragment.topDivider.setVisibility(View.GONE);
				if (AppState.currentUuid.equals(AppState.userUuid))
					fragment.emptyHint.setVisibility(View.VISIBLE);
				fragment.rankTable.removeAllViews();
				fragment.rankTable.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure empties the table and rankedUuids and hides both the hint and the
			// divider.
			Log.e("RANKINGS_FRAGMENT", "Errore nel download o preparazione del ranking.", e);
			fragment.rankedUuids.clear();
			fragment.rankTable.removeAllViews();
			fragment.topDivider.setVisibility(View.GONE);
			fragment.emptyHint.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {}
	
}
