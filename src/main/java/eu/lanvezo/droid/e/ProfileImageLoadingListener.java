package eu.lanvezo.droid.e;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProfileImageLoadingListener implements ImageLoadingListener {
    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        ImageView iw = (ImageView) view;

            // This guard keeps the substring start within bounds. "ImagePic" is eight characters
            // and the start skips one more separator.
            if(!s.isEmpty() && s.contains("ImagePic") && s.length() >= s.indexOf("ImagePic") + 9) {
                String localUri;
                // For "…/ImagePic/u7?md5=x" the key is "u7". Without "?md5" the key runs to the
                // end of the URI.
                if(s.contains("?md5"))
                    localUri = s.substring(s.indexOf("ImagePic") + 9, s.indexOf("?md5"));
                else
                    localUri = s.substring(s.indexOf("ImagePic") + 9, s.length());


                boolean isTodo = ((AppState.profileImagesMap.containsKey(localUri)) && AppState.profileImagesMap.get(localUri).equals("todo"));

                if (isTodo) {
                    FadeInBitmapDisplayer.animate(iw, 500);
                    // Marking the key "done" keeps later loads of the same picture from fading in
                    // again.
                    AppState.profileImagesMap.put(localUri, "done");
                }

            } else
                Log.d("ProfileImageLoadingLstn", "L'url dell'immagine era anomalo: " + s);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        ImageView iw = (ImageView) view;

            if(!s.isEmpty()  && s.contains("ImagePic") && s.length() >= s.indexOf("ImagePic") + 9) {
                String localUri;
                if(s.contains("?md5"))
                    localUri = s.substring(s.indexOf("ImagePic") + 9, s.indexOf("?md5"));
                else
                    localUri = s.substring(s.indexOf("ImagePic") + 9, s.length());

                boolean hasError = (AppState.profileImagesMap.containsKey(localUri)) && AppState.profileImagesMap.get(localUri).equals("error");

                // Like the post listener, this writes only when the stored status is not already
                // "error".
                if (!hasError)
                    AppState.profileImagesMap.put(localUri, "error");

            } else
                Log.d("ProfileImageLoadingLstn", "L'url dell'immagine era anomalo: " + s);

            // This is outside the URI check, so even a malformed URI leaves the view showing the
            // default avatar.
            iw.setImageResource(R.drawable.default_avatar);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
