/*
 * Receives the result of loading a picked image that has no local path. On success the bitmap is
 * written as a JPEG to a fixed file in the activity's cache directory, and that file becomes the
 * comment's attachment. On failure or cancellation the attachment is cleared. Every callback first
 * dismisses the progress dialog, and all results go straight into fields of the CommentsActivity
 * this listener was built with.
 */
package eu.lanvezo.droid.activities;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

import java.io.File;
import java.io.FileOutputStream;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Listener del caricamento di un'immagine scelta che non ha un percorso locale (es. cloud):
 * il bitmap viene salvato nella cache e diventa l'allegato del commento.
 */
class AttachedImageListener implements ImageLoadingListener {
    final CommentsActivity activity;

    AttachedImageListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) { }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.dismissProgressDialog();
        try {
            // The file name is fixed, so each new pick overwrites the file saved for the previous
            // one.
            File imageFile = new File(activity.getCacheDir(), "attached_image.jpg");
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // JPEG at quality 90. The stream is closed in the finally block even if compress
                // throws, and the outer catch then reports the error.
                loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            // Path and type "1" are set only after the file is fully written, so a failed write
            // never leaves a half-saved attachment selected.
            activity.attachmentPath = imageFile.getAbsolutePath();
            activity.attachmentType = "1";
            activity.showImageAttachment();
        } catch (Exception e) {
            Log.e("COMMENTS_ACTIVITY", "Errore nel salvataggio dell'immagine scelta.", e);
            // Any failure while writing leaves no attachment and shows the retry message.
            activity.attachmentPath = null;
            AppState.showToast(activity, activity.getResources().getString(R.string.error_please_retry), "L");
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.dismissProgressDialog();
        activity.attachmentPath = null;
        AppState.showToast(activity, activity.getResources().getString(R.string.error_please_retry), "L");
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation clears the attachment without showing any message.
        activity.dismissProgressDialog();
        activity.attachmentPath = null;
    }
}
