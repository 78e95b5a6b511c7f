package eu.lanvezo.droid.activities;

import android.content.DialogInterface;

class CommentsActivity$11$1 implements DialogInterface.OnClickListener {
    final CommentsActivity$11 owner;

    CommentsActivity$11$1(CommentsActivity$11 parent) {
        owner = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
