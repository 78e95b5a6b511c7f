package eu.lanvezo.droid.activities;

import android.content.DialogInterface;

import com.a.a.a.t;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

class CommentsActivity$11$2 implements DialogInterface.OnClickListener {
    final CommentsActivity$11 owner;

    CommentsActivity$11$2(CommentsActivity$11 parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        t params = new t();
        params.b("uuid_comment", owner.activity.selectedComment.getUuid_comment());
        params.b("uuid_post", AppState.postRefUuids[0]);
        params.b("uuid", owner.activity.selectedComment.getUuid());
        params.b("name", AppState.getCredentials()[0]);
        params.b("event", "REMOVE");
        params.b("date", "0");
        owner.activity.showProgressDialog(owner.activity.getResources().getString(R.string.delete_in_progress));
        AppState.sendPost("http://203.0.113.10:80/AppServer/v1/managementItemComment", params, owner.activity.modifyHandler);
        dialog.dismiss();
    }
}
