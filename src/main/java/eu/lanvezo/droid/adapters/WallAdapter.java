/*
 * Binds WallObject items to rows of the search_single layout, showing each person's name and
 * avatar. getView caches widgets in a SearchViewHolder, registers unseen uuids in
 * AppState.onlineMap and uuidsList, and colors the name with the online or offline color state
 * list. It starts, repeats or skips the avatar download through ImageLoader according to
 * profileImagesMap and the md5 stored as the avatar view's tag. dispatch and refresh pass events
 * to the Debouncer, and onDebounced redraws the list on the UI thread.
 */
package eu.lanvezo.droid.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;


import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.AudioCallback;
import eu.lanvezo.droid.Debouncer;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.e.ProfileImageLoadingListener;
import eu.lanvezo.droid.objects.WallObject;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WallAdapter extends ArrayAdapter<WallObject> implements AudioCallback {

    private ArrayList<WallObject> wallItems;
    /**
     * Built with this adapter and 300. dispatch is the only place here that schedules events on
     * it.
     */
    Debouncer refresher;
    ProfileImageLoadingListener imageListener;
    public String lastQuery;

    public WallAdapter(Context context, ArrayList<WallObject> objects) {
        super(context, R.layout.search_single, objects);
        wallItems = objects;
        refresher = new Debouncer<>(this, 300);
        // One listener instance serves every avatar load this adapter starts.
        imageListener = new ProfileImageLoadingListener();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent){

        WallObject wallObject = getItem(pos);

        final String uuid = wallObject.getUuid();

        SearchViewHolder holder;

        // A null convertView means there is no row to recycle. One is inflated, its two widgets
        // are looked up once, and the holder is stored as the view's tag.
        if (convertView == null) {

            holder = new SearchViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_single, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.searchImageView);
            holder.nameView = (TextView) convertView.findViewById(R.id.searchTextView);
            // "NESSUNO" stays until the end of getView sets this item's uuid.
            holder.uuid = "NESSUNO";

            convertView.setTag(holder);

        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        // A uuid never seen before is registered as offline and appended to uuidsList. Because of
        // this entry, the color check below finds the key and a new uuid gets the offline colors.
        if(!AppState.onlineMap.containsKey(uuid)){
            AppState.onlineMap.put(uuid, false);
            AppState.uuidsList.add(uuid);
        }

        holder.nameView.setText(wallObject.getFirstName() + " " + wallObject.getLastName());

        // A download marked "error" shows the default avatar and starts no new load.
        if (AppState.profileImagesMap.containsKey(uuid) && AppState.profileImagesMap.get(uuid).equals("error")) {
            holder.avatarView.setImageResource(R.drawable.default_avatar);

        } else {

            // When the uuid is AppState.userUuid, the shared placeholderDrawable is shown and no
            // download starts.
            if (uuid.equals(AppState.userUuid)) {
                holder.avatarView.setImageDrawable(AppState.placeholderDrawable);

            } else {

                if (!AppState.profileImagesMap.containsKey(uuid)) {

                    // se è la prima volta che visualizzo l'immagine profilo dell'utente
                    // la inserisco nella mappa e attivo il dowbload.

                    AppState.profileImagesMap.put(uuid, "todo");
                    // The md5 goes into the query string, so a changed image gives a different
                    // URI.
                    String uri = wallObject.getProfileImage()+"?md5="+wallObject.getProfileImageMd5();

                    ImageLoader.getInstance().displayImage(uri, holder.avatarView, AppState.defaultImageOptions, imageListener );
                    holder.avatarView.setImageResource(R.drawable.default_avatar);


                } else {
                    // ricarico l'immagine se la view non ha tag o se l'md5 è cambiato

                    if((holder.avatarView.getTag()  == null) || !((String)holder.avatarView.getTag()).equals(wallObject.getProfileImageMd5())){

                        // Reached only when the view's tag is missing or holds a different md5. A
                        // recycled view already bound to this md5 starts no load.
                        String uri = wallObject.getProfileImage()+"?md5="+wallObject.getProfileImageMd5();
                        ImageLoader.getInstance().displayImage(uri, holder.avatarView, AppState.defaultImageOptions, imageListener );
                    }
                }
            }
        }
        // The tag is set on every path, so the md5 check compares against what this view was last
        // bound to.
        holder.avatarView.setTag(wallObject.getProfileImageMd5());

        if(AppState.onlineMap.containsKey(uuid)){
            // true gives onlineColorStateList and false gives offlineColorStateList.
            if(AppState.onlineMap.get(uuid)) {
                holder.nameView.setTextColor(AppState.onlineColorStateList);
            }else{
                holder.nameView.setTextColor(AppState.offlineColorStateList);
            }
        }

        holder.uuid = uuid;

        return convertView;
    }


    /**
     * Hands the event to refresher. onDebounced acts only on "online", "other" and "avatar".
     */
    public void dispatch(Object event) {
        refresher.schedule(event);
    }


    public void refresh() {
        // Requests the "online" redraw.
        dispatch("online");
    }



    @Override
    public void onDebounced(Object event) {

        // Every known event posts notifyDataSetChanged through runOnUiThread. The context must be
        // an Activity and event must be non-null. Other events are ignored.
        if(event.equals("online")){

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }else if(event.equals("other")){

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }else if(event.equals("avatar")){

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

}
