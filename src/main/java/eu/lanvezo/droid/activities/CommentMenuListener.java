/*
 * Handles the choice made in the long-press menu of one of the user's own comments, which the
 * activity holds in selectedComment. Edit hands the comment to a new PostActionHelper. Delete
 * opens a confirmation dialog, and the listeners of its two buttons reach the activity through
 * this object.
 */
package eu.lanvezo.droid.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import eu.lanvezo.droid.R;
import eu.lanvezo.droid.c.PostActionHelper;

/**
 * Voci del long-press su un proprio commento: 0 modifica, 1 cancella (con conferma, DeleteCommentListener / DeleteCancelListener).
 */
class CommentMenuListener implements DialogInterface.OnClickListener {
    final CommentsActivity activity;

    CommentMenuListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0: // Edit
                // A new helper is created for each edit and kept in the activity's actionHelper
                // field.
                activity.actionHelper = new PostActionHelper(activity);
                activity.actionHelper.edit(activity.selectedComment);
                dialog.dismiss();
                break;
            case 1: // Delete
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(activity.getResources().getString(R.string.post_delete_confirm))
                        .setPositiveButton(activity.getResources().getString(R.string.yes), new DeleteCommentListener(this))
                        .setNegativeButton(activity.getResources().getString(R.string.no), new DeleteCancelListener(this))
                        .show();
                // The menu closes as soon as the confirmation appears. The confirmation's
                // listeners hold this listener, so they still reach the activity.
                dialog.dismiss();
                break;
        }
    }
}
