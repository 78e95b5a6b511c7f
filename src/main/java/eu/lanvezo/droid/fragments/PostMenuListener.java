/*
 * Handles a choice in the post menu built in RankingFragment, whose items are edit then delete, so
 * item 0 edits and item 1 deletes selectedPost. Editing opens the activity's composer filled with
 * the post's text, media and id. Deleting first asks for confirmation, with DeletePostListener on
 * yes and CancelListener on no.
 */
package eu.lanvezo.droid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;

class PostMenuListener implements DialogInterface.OnClickListener {

	final RankingFragment fragment;
	
	PostMenuListener(RankingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
			((MainActivity) fragment.getActivity()).startComposer(fragment.getActivity(), fragment.selectedPost.getPost().getMessage(), fragment.selectedPost.getPost().getMultimedia(), 10, 5, fragment.selectedPost.getPost().getUuid_wall(), "", "");
			dialog.dismiss();
			break;
		case 1:
			new AlertDialog.Builder(fragment.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(fragment.getResources().getString(R.string.post_delete_confirm)).setPositiveButton(fragment.getResources().getString(R.string.yes), new DeletePostListener(this)).setNegativeButton(fragment.getResources().getString(R.string.no), new CancelListener(this)).show();
			dialog.dismiss();
			break;
		}
	}
	
}
