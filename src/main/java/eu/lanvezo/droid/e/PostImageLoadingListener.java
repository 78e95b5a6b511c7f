package eu.lanvezo.droid.e;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Listener delle immagini delle news
 */
public class PostImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String s, View view) {


    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // The view passed in must be an ImageView, or this cast throws.
        ImageView iw = (ImageView) view;
        iw.setAdjustViewBounds(true);
        iw.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The key is the text between "FilePic" plus one separator and the last "/1". For
            // example, "…/FilePic/abc/1" gives "abc". Without "/1" the end index is -1 and
            // substring throws.
            String localUri = s.substring(s.indexOf("FilePic") + 8, s.lastIndexOf("/1"));
            boolean isTodo = ((AppState.postMultimediaFiles.containsKey(localUri)) && AppState.postMultimediaFiles.get(localUri)[1].equals("todo"));

        if(isTodo) {
            FadeInBitmapDisplayer.animate(iw, 500);
            // Replacing the entry with status "done" makes the fade-in a one-time effect for this
            // key.
            AppState.postMultimediaFiles.put(localUri, new String[]{"1", "done"});
        }

            ((View) iw.getParent()).findViewById(R.id.postImageProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        ImageView iw = (ImageView) view;

            // This uses the same key extraction as the success path, so both paths update the same
            // map entry.
            String localUri = s.substring(s.indexOf("FilePic") + 8, s.lastIndexOf("/1"));
            boolean hasError = (AppState.postMultimediaFiles.containsKey(localUri)) && AppState.postMultimediaFiles.get(localUri)[1].equals("error");

        // An entry already marked "error" is left untouched. Any other or missing entry is set to
        // {"1", "error"}.
        if(!hasError)
            AppState.postMultimediaFiles.put(localUri, new String[]{"1", "error"});

            // This reverses the bounds and crop settings from a successful load, so the
            // placeholder icon is shown centred at its own size.
            iw.setAdjustViewBounds(false);
            iw.setScaleType(ImageView.ScaleType.CENTER);

            ((View) iw.getParent()).findViewById(R.id.postImageProgressBar).setVisibility(View.GONE);
            // The progress bar is looked up among the ImageView's parent's children, so the layout
            // must hold both views under one parent.
            iw.setImageResource(R.drawable.image_not_found_icon);

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
