/*
 * Sends the remove request for the post the user picked by long press, once the delete
 * confirmation is accepted. It reads the post id and author from RankingFragment.selectedPost,
 * shows the activity's progress message and posts the form with the fragment's postCallback as the
 * response handler.
 */
package eu.lanvezo.droid.fragments;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;

class DeletePostListener implements DialogInterface.OnClickListener {
	
	final PostMenuListener menu;
	
	DeletePostListener(PostMenuListener menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RequestParams params = new RequestParams();
		params.add("uuid_post", menu.fragment.selectedPost.getPost().getUuid_wall());
		params.add("uuid", menu.fragment.selectedPost.getUuid());
		params.add("name", AppState.getCredentials()[0]);
		params.add("event", "REMOVE");
		params.add("date", "0");
		
		((MainActivity) menu.fragment.getActivity()).setProgressMessage(menu.fragment.getResources().getString(R.string.delete_in_progress));
		((MainActivity) menu.fragment.getActivity()).showProgress();
		
		// selectedPost must stay set until the response is handled, because onPostEvent's removal
		// branch finds the post to drop through it.
		AppState.sendPost("http://203.0.113.1:80/Server/v1/managementItemPost", params, menu.fragment.postCallback);
		
		dialog.dismiss();
	}
	
}
