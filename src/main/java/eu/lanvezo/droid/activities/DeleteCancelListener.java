/*
 * Negative button of the delete confirmation. It only cancels the dialog, so no request is sent
 * and the comment is left as it is.
 */
package eu.lanvezo.droid.activities;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final CommentMenuListener owner;

    DeleteCancelListener(CommentMenuListener parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
