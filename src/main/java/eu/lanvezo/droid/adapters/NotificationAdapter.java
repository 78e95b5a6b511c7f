/*
 * Binds NotificationObject items to list rows. getView reuses or inflates a row, caches its
 * widgets in a NotificationViewHolder, and fills in the title, read status, relative date,
 * shortened message and avatar. It reads and writes shared AppState state: onlineMap and uuidsList
 * decide the sender name's color, and profileImagesMap decides whether an avatar download through
 * ImageLoader is started, repeated or skipped. Redraws are requested through dispatch or refresh,
 * which pass an event to the Debouncer. onDebounced, the AudioCallback method, calls
 * notifyDataSetChanged on the UI thread for the three event names it knows.
 */
package eu.lanvezo.droid.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import eu.lanvezo.droid.objects.NotificationObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationAdapter extends ArrayAdapter<NotificationObject> implements AudioCallback {

    private ArrayList<NotificationObject> notifications;
    /**
     * Built with this adapter and 300. dispatch is the only place here that schedules events on
     * it.
     */
    Debouncer refresher;
    ProfileImageLoadingListener imageListener;
    /**
     * Static, so these colors are shared by every NotificationAdapter. Each constructor call reads
     * them again from the given context's resources.
     */
    private static int blueColor;
    private static int greyColor;
    private static int yellowColor;

    /**
     * Pattern for the timestamps parsed in getView. Text that does not match falls back to being
     * shown raw.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");


    public NotificationAdapter(Context context, ArrayList<NotificationObject> objects) {
        super(context, R.layout.search_single, objects);
        notifications = objects;
        refresher = new Debouncer<>(this, 300);
        blueColor = context.getResources().getColor(R.color.names_blue);
        greyColor = context.getResources().getColor(R.color.names_grey);
        yellowColor = context.getResources().getColor(R.color.login_yellow);
        // One listener instance serves every avatar load this adapter starts.
        imageListener = new ProfileImageLoadingListener();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent){

        NotificationObject notification = getItem(pos);
        final String notificationUuid = notification.getUuidNotification();
        final String userUuid = notification.getUuid();
        String collapseKey = notification.getCollapseKey();

        NotificationViewHolder holder;

        // A null convertView means there is no row to recycle. One is inflated, its widgets are
        // looked up once, and the holder is stored as the view's tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {

            holder = new NotificationViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_single, parent, false);
            holder.statusView = convertView.findViewById(R.id.notificationStatusView);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.notificationImageView);
            holder.dateView = (TextView) convertView.findViewById(R.id.notificationDateTextView);
            holder.titleView = (TextView) convertView.findViewById(R.id.notificationTitleTextView);
            holder.messageView = (TextView) convertView.findViewById(R.id.notificationMessageTextView);

            // "NESSUNO" stays until the end of getView overwrites both uuids with this item's
            // values.
            holder.notificationUuid = "NESSUNO";
            holder.uuid = "NESSUNO";
            convertView.setTag(holder);

        } else {
            // A recycled row keeps its previous binding, including the avatar tag compared further
            // down.
            holder = (NotificationViewHolder) convertView.getTag();
        }

        /*
         Titolo della notifica: Nome_Cognome + contestualizzazione dell'azione correlata
         */

        Spannable titoloSpannable = new SpannableString(notification.getFirstName()+" "+notification.getLastName());

        // A uuid never seen before is registered as offline and appended to uuidsList, so it is
        // drawn grey now. Later redraws use whatever flag onlineMap holds by then.
        if(!AppState.onlineMap.containsKey(userUuid)){
            AppState.onlineMap.put(userUuid, false);
            AppState.uuidsList.add(userUuid);

            titoloSpannable.setSpan(new ForegroundColorSpan(greyColor), 0, titoloSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{

            // true draws the name blue and false draws it grey. The branch above guarantees the
            // key is present.
            if(AppState.onlineMap.get(userUuid)) {
                titoloSpannable.setSpan(new ForegroundColorSpan(blueColor), 0, titoloSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }else{
                titoloSpannable.setSpan(new ForegroundColorSpan(greyColor), 0, titoloSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // setText replaces the whole text, so the action suffix appended below never piles up on a
        // recycled row.
        holder.titleView.setText(titoloSpannable);

        // Only "new_comment" and "new_reply" add a suffix. Any other key leaves just the name.
        // collapseKey must be non-null, or equals is called on null.
        if(collapseKey.equals("new_comment")){
            holder.titleView.append(" "+getContext().getResources().getString(R.string.notification_new_comment_title));
        }else{
            if(collapseKey.equals("new_reply")) {
                holder.titleView.append(" " + getContext().getResources().getString(R.string.notification_new_reply_title));
            }
        }


        // status della notifica

        if(notification.getStatus().equals("1")){
            // letto
            holder.statusView.setBackgroundResource(R.drawable.post_icon_selector);

        }else if(notification.getStatus().equals("0")){
            // non letto
            holder.statusView.setBackgroundColor(yellowColor);
        }

        // data della notifica

        String stringDate = notification.getDate();
        final long milliseconds;
        CharSequence timeSpan;
        Date date;
        try {
            date = dateFormat.parse(stringDate);
            milliseconds = date.getTime();
            // One second is taken off the parsed time, so a timestamp equal to now is formatted as
            // already past. A minResolution of 0 allows spans in seconds. For example, a time
            // parsed as 90 s ago is passed as 91 s ago and reads as about a minute ago.
            timeSpan = DateUtils.getRelativeTimeSpanString(milliseconds - DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis(), 0);
            holder.dateView.setText(timeSpan);

        } catch (ParseException e) {
            Log.e("LANVEZO_NOTIFADAPTER", "Errore nel parsing di una data con SimpleDateFormat", e);
            // On a parse failure the server string is shown unchanged instead of a relative span.
            holder.dateView.setText(stringDate);
        }

        /*
        Messaggio della notifica
         */
        String messaggio = "";
        try {
            // URLDecoder also turns + into a space. If UTF-8 were unsupported, messaggio would
            // stay "" and the row would show an empty message.
            messaggio = URLDecoder.decode(notification.getMessage(), "UTF-8");
        }catch (UnsupportedEncodingException ue){
            Log.e("LANVEZO_NOTIFADAPTER","Encoding non supportato.",ue);
        }

        // The text is cut at 146 characters, back to the last space (if any), and "..." is added. For
        // example, 200 characters with the last early space at index 140 show 141 characters plus
        // "...", 144 in all.
        if(messaggio.length() > 150){
            // tronco il testo in modo da non superare il limite di 150 caratteri
            String tempStr = messaggio.substring(0,146);
            // individuo l'indice nella stringa dell'ultimo spazio
            int pos2 = tempStr.lastIndexOf(" ");
            // aggiungo tutti i caratteri della stringa fino alla posizione pos2 (se c'è) e aggiungo ...
            if (pos2 >= 0)
                tempStr = tempStr.substring(0,pos2+1);
            // With no space in the first 146 characters the cut stays at 146, so 146 characters
            // plus "..." give 149, still under the 150 that triggers shortening.
            holder.messageView.setText(tempStr+"...");

        }else{
            // Messages of 150 characters or fewer are shown whole.
            holder.messageView.setText(messaggio);
        }

        /*
        Gestione della foto del profilo
         */


        if (AppState.profileImagesMap.containsKey(userUuid) && AppState.profileImagesMap.get(userUuid).equals("error")) {
            // A download marked "error" shows the default avatar and starts no new load.
            holder.avatarView.setImageResource(R.drawable.default_avatar);

        } else {

            // When the sender is AppState.userUuid, the shared placeholderDrawable is shown and no
            // download starts.
            if (userUuid.equals(AppState.userUuid)) {
                holder.avatarView.setImageDrawable(AppState.placeholderDrawable);

            } else {

                if (!AppState.profileImagesMap.containsKey(userUuid)) {

                    // se è la prima volta che visualizzo l'immagine profilo dell'utente
                    // la inserisco nella mappa e attivo il dowbload.

                    AppState.profileImagesMap.put(userUuid, "todo");
                    // The md5 is placed in the query string, so a changed image gives a different
                    // URI.
                    String uri = notification.getProfileImage()+"?md5="+notification.getMd5ProfileImage();

                    ImageLoader.getInstance().displayImage(uri, holder.avatarView, AppState.defaultImageOptions, imageListener );
                    // The default avatar is set on the view right after the load is started.
                    holder.avatarView.setImageResource(R.drawable.default_avatar);


                } else {
                    // ricarico l'immagine se la view non ha tag o se l'md5 è cambiato

                    if((holder.avatarView.getTag()  == null) || !((String)holder.avatarView.getTag()).equals(notification.getMd5ProfileImage())){

                        // Reached only when the view's tag is missing or holds a different md5. A
                        // recycled view already bound to this md5 is left alone and no load is
                        // started.
                        String uri = notification.getProfileImage()+"?md5="+notification.getMd5ProfileImage();
                        ImageLoader.getInstance().displayImage(uri, holder.avatarView, AppState.defaultImageOptions, imageListener );
                    }
                }
            }
        }
        // The tag is set on every path, including the error and own-avatar cases, so the md5 check
        // above always compares against what this view was last bound to.
        holder.avatarView.setTag(notification.getMd5ProfileImage());

        holder.uuid = userUuid;
        holder.notificationUuid = notificationUuid;

        return convertView;
    }



    /**
     * Hands the event to refresher. onDebounced acts only on the strings "online", "other" and
     * "avatar".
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

        // All three known events do the same thing: notifyDataSetChanged posted through
        // runOnUiThread. The context must be an Activity, or the cast throws, and event must be
        // non-null. Unknown events are ignored.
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
