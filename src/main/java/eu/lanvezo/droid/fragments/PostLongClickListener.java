/*
 * Opens the edit/delete menu when a post in the ranking's list is long-pressed, but only for posts
 * written by the user.
 */
package eu.lanvezo.droid.fragments;

import android.view.View;
import android.widget.AdapterView;

import eu.lanvezo.droid.AppState;

class PostLongClickListener implements AdapterView.OnItemLongClickListener {

	final RankingFragment fragment;
	
	PostLongClickListener(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean consumed = false;
		// Position 0 is the list header; only the user's own posts open the menu
		if (position > 0) {
			// List positions run one ahead of wallPosts indices because of the header: position 3
			// is wallPosts[2].
			if (fragment.wallPosts.get(position - 1).getUuid().equals(AppState.userUuid)) {
				fragment.selectedPost = fragment.wallPosts.get(position - 1);
				fragment.postMenu.show();
				
				consumed = true;
			}
		}
		return consumed;
	}
	
}
