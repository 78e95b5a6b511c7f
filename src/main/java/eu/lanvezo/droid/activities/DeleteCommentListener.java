/*
 * Positive button of the delete confirmation. It posts a REMOVE event for the activity's
 * selectedComment to managementItemComment, reaching the activity through the CommentMenuListener
 * that created it, and leaves the answer to the activity's modifyHandler.
 */
package eu.lanvezo.droid.activities;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

class DeleteCommentListener implements DialogInterface.OnClickListener {
    final CommentMenuListener owner;

    DeleteCommentListener(CommentMenuListener parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestParams params = new RequestParams();
        params.add("uuid_comment", owner.activity.selectedComment.getUuid_comment());
        params.add("uuid_post", AppState.postRefUuids[0]);
        // uuid is the comment author's uuid, while name is the first element of the stored
        // credentials.
        params.add("uuid", owner.activity.selectedComment.getUuid());
        params.add("name", AppState.getCredentials()[0]);
        params.add("event", "REMOVE");
        params.add("date", "0");
        // The progress dialog is shown before the request is sent, so it is already on screen when
        // the answer arrives.
        owner.activity.showProgressDialog(owner.activity.getResources().getString(R.string.delete_in_progress));
        AppState.sendPost("http://203.0.113.10:80/AppServer/v1/managementItemComment", params, owner.activity.modifyHandler);
        dialog.dismiss();
    }
}
