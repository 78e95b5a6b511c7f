/*
 * Replaces the fragment's post list with the posts from a getLastPosts response. The
 * pull-to-refresh spinner is stopped whether the response succeeds, carries another return code or
 * fails while the list is rebuilt.
 */
package eu.lanvezo.droid.fragments;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.objects.WallObject;
import eu.lanvezo.droid.objects.WallResult;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class LastPostsHandler extends JsonHttpResponseHandler {

	final RankingFragment fragment;
	
	LastPostsHandler(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		WallResult wallResult = new Gson().fromJson(response.toString(), WallResult.class);
		if (wallResult.getReturncode().equals("0")) {
			try {
				// wallPosts is the list given to the adapter's constructor, so it is cleared and
				// refilled in place. A null post array makes Arrays.asList throw, and the catch
				// below then only stops the spinner.
				fragment.wallAdapter.setNotifyOnChange(false);
				List<WallObject> posts = Arrays.asList(wallResult.getObject());
				fragment.wallPosts.clear();
				fragment.wallPosts.addAll(posts);
				fragment.wallAdapter.onObject("other");
				fragment.postsTitle.setVisibility(View.VISIBLE);
				if (fragment.swipeRefresh.isRefreshing()) {
					fragment.swipeRefresh.setRefreshing(false);
				}
			} catch (Exception e) {
				Log.e("RANKINGS_FRAGMENT", "Errore nel download o preparazione degli ultimi post.", e);
				if (fragment.swipeRefresh.isRefreshing()) {
					fragment.swipeRefresh.setRefreshing(false);
				}
			}
		} else {
			// Any other return code empties the list and hides the posts title.
			if (fragment.wallPosts != null)
				fragment.wallPosts.clear();
			fragment.postsTitle.setVisibility(View.GONE);
			Log.i("RANKINGS_FRAGMENT", "Il returncode del getLastPosts non era 1.");
			if (fragment.swipeRefresh.isRefreshing()) {
				fragment.swipeRefresh.setRefreshing(false);
			}
		}
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {}
	
}
