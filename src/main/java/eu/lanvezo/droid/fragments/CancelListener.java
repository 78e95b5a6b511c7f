/*
 * Cancels the dialog when the user declines the post-delete confirmation; nothing is sent and
 * selectedPost keeps its value.
 */
package eu.lanvezo.droid.fragments;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	
	final PostMenuListener menu;
	
	CancelListener(PostMenuListener menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
	
}
