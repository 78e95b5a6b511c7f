package eu.lanvezo.droid.e;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

/**
 * Listener delle immagini delle news
 */
public class PostImageLoadingListener implements com.b.a.b.f.a{
    @Override
    public void a(String s, View view) {


    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        ImageView iw = (ImageView) view;
        iw.setAdjustViewBounds(true);
        iw.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String localUri = s.substring(s.indexOf("FilePic") + 8, s.lastIndexOf("/1"));
            boolean isTodo = ((AppState.postMultimediaFiles.containsKey(localUri)) && AppState.postMultimediaFiles.get(localUri)[1].equals("todo"));

        if(isTodo) {
            com.b.a.b.c.b.a(iw, 500);
            AppState.postMultimediaFiles.put(localUri, new String[]{"1", "done"});
        }

            ((View) iw.getParent()).findViewById(R.id.postImageProgressBar).setVisibility(View.GONE);
    }

    @Override
    public void a(String s, View view, com.b.a.b.a.b failReason) {
        ImageView iw = (ImageView) view;

            String localUri = s.substring(s.indexOf("FilePic") + 8, s.lastIndexOf("/1"));
            boolean hasError = (AppState.postMultimediaFiles.containsKey(localUri)) && AppState.postMultimediaFiles.get(localUri)[1].equals("error");

        if(!hasError)
            AppState.postMultimediaFiles.put(localUri, new String[]{"1", "error"});

            iw.setAdjustViewBounds(false);
            iw.setScaleType(ImageView.ScaleType.CENTER);

            ((View) iw.getParent()).findViewById(R.id.postImageProgressBar).setVisibility(View.GONE);
            iw.setImageResource(R.drawable.image_not_found_icon);

    }

    @Override
    public void b(String s, View view) {

    }
}
