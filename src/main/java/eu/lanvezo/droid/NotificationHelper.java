/*
 * Builds and posts Android notifications for comment and reply pushes, one per post, and keeps
 * each in AppState.notifications under the post's uuid so that later pushes for that post merge
 * into it. Every notification is set up on the one builder held in AppState, so each call must
 * reset or overwrite what the previous call left on it: style, title, text, icon, date and
 * intents. showNotification turns one push bundle into an entry and posts it, and
 * showAllNotifications reposts every stored entry silently from its saved fields. fetchAvatar
 * fills the image loader's disk cache, which both posting paths read avatars from. Both paths
 * point the tap at the same service intent through setShowPost and the swipe at a clear intent
 * keyed by the post uuid.
 */
package eu.lanvezo.droid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat21;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import eu.lanvezo.droid.utils.ImageResizer;
import eu.lanvezo.droid.objects.LanveZoNotification;
import eu.lanvezo.droid.services.LanveZoIntentsCatcherService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationHelper {
    /**
     * Parses the push's date text as year-month-day with a 24-hour time to the second, read in the
     * device's default time zone.
     */
    private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only a "new_comment" push for a post that already has a stored entry merges into that entry.
     * Any other "new_comment" or "new_reply" push builds a fresh entry stored under the post's
     * uuid, and any other collapse key posts nothing. A merge updates the same entry object, so
     * the notification is posted again under that entry's id.
     */
    public static void showNotification(String from, Bundle data, Context context) {
        // The bundle must carry collapse_key, because the equals calls below dereference it.
        String story = data.getString("collapse_key");
        Notification notification;
        // Shared builder: any field this call does not set keeps the value from the last
        // notification built with it.
        NotificationCompat21.Builder notificationBuilder=AppState.notificationBuilder;
        LanveZoNotification mLanveZoNotification=null;
        String key="";
        Intent intent = new Intent(context,LanveZoIntentsCatcherService.class);
        // A merge needs a non-null postUuid that is already stored. A "new_reply" for a stored
        // post skips this branch and builds a fresh entry.
        if (story.equals("new_comment") && data.getString("postUuid") != null
                && AppState.notifications.containsKey(data.getString("postUuid"))) {
            key = data.getString("postUuid");
            mLanveZoNotification = AppState.notifications.get(key);
            // The count decides the layout. It reaches 2 on the first merge, which switches the
            // title and icon to the multi-message form, and later merges keep that title.
            mLanveZoNotification.increaseNumber();
            if (mLanveZoNotification.getNumber() == 2) {
                //Se diventa un messaggio multiplo titolo e avatar sono fissi e gestiamo il messaggio
                String title = null;
                // The title follows the stored entry's type. An entry first built from a reply
                // keeps the reply wording even when a comment merges in, and any other type leaves
                // the title null.
                if (mLanveZoNotification.getType() == 7654) {
                    title = context.getResources().getString(R.string.notification_new_comment_multi_title);
                } else if (mLanveZoNotification.getType() == 8976) {
                    title = context.getResources().getString(R.string.notification_new_reply_multi_title);
                }
                notificationBuilder.setContentTitle(title);
                mLanveZoNotification.setTitle(title);
                //Nel caso di più notifiche è necessario creare un messaggio differente da quello standard
                //in quanto il messaggio sarà per forza una combinazione di commenti in arrivo associati ad un determinato post
                Spanned text = null;
                try {
                    // The newest line goes first, then the first push's single line, giving
                    // "sender: new<br>first sender: first". If decoding fails, text stays null and
                    // the stored text becomes empty.
                    text = Html.fromHtml(data.getString("firstName") + ": " + URLDecoder.decode(data.getString("message"), "UTF-8") + "<br>" + mLanveZoNotification.getFirstName() + ": " + mLanveZoNotification.getText());
                } catch (UnsupportedEncodingException e) {
                    Log.e("LANVEZO_NOTIF_MNG", "Encoding non supportato.",e);
                }
                String tickerText = title + "\n" + data.getString("firstName") + ": " + data.getString("message");

                // The collapsed line is the count joined directly to the localized word, with no
                // separator added here. The expanded view shows every merged line.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(mLanveZoNotification.getNumber() + context.getResources().getString(R.string.notification_comments_word)).setTicker(tickerText);

                // Line breaks are stored as <br> so that the next merge and showAllNotifications
                // can pass the text back through Html.fromHtml and keep them.
                mLanveZoNotification.setText(text != null ? text.toString().replace("\n", "<br>") : "");
                mLanveZoNotification.setTicker(tickerText);

                // A merged entry shows the launcher icon, not any one sender's avatar.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
            } else {
                //Nel caso di più notifiche è necessario creare un messaggio differente da quello standard
                //in quanto il messaggio sarà per forza una combinazione di nuovi commenti per il post
                Spanned text = null;
                try {
                    // From the third push on, the stored text already holds every earlier line, so
                    // the new line goes on top. For a count of 3 it reads
                    // third<br>second<br>first.
                    text = Html.fromHtml(data.getString("firstName") + ": " + URLDecoder.decode(data.getString("message"), "UTF-8") + "<br>" + mLanveZoNotification.getText());
                } catch (UnsupportedEncodingException e) {
                    Log.e("LANVEZO_NOTIF_MNG", "Encoding non supportato.",e);
                }
                String tickerText = mLanveZoNotification.getTitle() + "\n" + data.getString("firstName") + ": " + data.getString("message");
                // Title and icon are set again because another post's notification may have left
                // different ones on the shared builder.
                notificationBuilder.setContentTitle(mLanveZoNotification.getTitle()).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text)).setContentText(mLanveZoNotification.getNumber() + context.getResources().getString(R.string.notification_comments_word)).setTicker(tickerText);

                mLanveZoNotification.setText(text != null ? text.toString().replace("\n", "<br>") : "");
                mLanveZoNotification.setTicker(tickerText);
            }
        } else {
            // The builder is shared: a single push drops the big text a merged entry left on it.
            notificationBuilder.setStyle(null);
            // Nothing is carried over from an earlier entry for this post; only the push's own
            // fields fill the new one.
            mLanveZoNotification = new LanveZoNotification();
            mLanveZoNotification.setFirstName(data.getString("firstName"));
            mLanveZoNotification.setLastName(data.getString("lastName"));
            mLanveZoNotification.setPostAuthorUuid(data.getString("postAuthorUuid"));
            Spanned text = null;
            try {
                // Messages arrive URL-encoded and may contain HTML. If decoding fails, text stays
                // null and the entry's text is stored empty.
                text = Html.fromHtml(URLDecoder.decode(data.getString("message"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("LANVEZO_NOTIF_MNG", "Encoding non supportato.",e);
            }
            if (story.equals("new_comment")) {
                key = data.getString("postUuid");
                // The type numbers set here are the ones every branch in this class tests: 7654
                // for a comment and 8976 for a reply.
                mLanveZoNotification.setType(7654);
                mLanveZoNotification.setNotifUuid(data.getString("uuidNotification"));
                // The title is the sender's first name joined to the localized suffix, and the
                // single layout shows the decoded text directly.
                notificationBuilder.setContentTitle(data.getString("firstName") + context.getResources().getString(R.string.notification_new_comment_title)).setContentText(text);


                String tickerText = data.getString("firstName") + context.getResources().getString(R.string.notification_new_comment_title) + "\n" + data.getString("message");
                notificationBuilder.setTicker(tickerText);
                mLanveZoNotification.setTitle(data.getString("firstName") + context.getResources().getString(R.string.notification_new_comment_title));
                mLanveZoNotification.setText(text != null ? text.toString() : "");
                mLanveZoNotification.setTicker(tickerText);
            } else if (story.equals("new_reply")) {
                key = data.getString("postUuid");
                mLanveZoNotification.setType(8976);
                mLanveZoNotification.setNotifUuid(data.getString("uuidNotification"));
                notificationBuilder.setContentTitle(data.getString("firstName") + context.getResources().getString(R.string.notification_new_reply_title)).setContentText(text);
                String tickerText = data.getString("firstName") + context.getResources().getString(R.string.notification_new_reply_title) + "\n" + data.getString("message");
                notificationBuilder.setTicker(tickerText);
                mLanveZoNotification.setTitle(data.getString("firstName") + context.getResources().getString(R.string.notification_new_reply_title));
                mLanveZoNotification.setText(text != null ? text.toString() : "");
                mLanveZoNotification.setTicker(tickerText);
            } else {
                // Any other push kind returns here and posts nothing. The style on the shared
                // builder has already been cleared by this point.
                return;
            }
            // The avatar is only looked up in the disk cache, under the same URL-plus-md5 key that
            // fetchAvatar downloads to, and nothing is fetched here. A missing or undecodable
            // image falls back to the launcher icon.
            String avatarUrl = data.getString("profileImage");
            String md5Param = "?md5=" + data.getString("md5ProfileImage");
            if (avatarUrl.length() > 0) {
                final File cachedImageFile = ImageLoader.getInstance().getDiskCache().get(avatarUrl + md5Param);
                if (cachedImageFile != null) {
                    // A square target in pixels, chosen from the screen density by getAvatarSize.
                    int width = getAvatarSize(context);
                    int height = width;
                    Bitmap b = ImageResizer.decodeSampledBitmap(cachedImageFile.getAbsolutePath(), width, height);
                    if (b != null) {
                        notificationBuilder.setLargeIcon(b);
                        // The avatar URL is saved only when the image decoded. The full key, md5
                        // part included, is what showAllNotifications looks up again.
                        mLanveZoNotification.setAvatarUrl(avatarUrl + md5Param);
                    } else {
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                    }
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                }
            } else
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
        }
        // The same tap intent is set for merged and fresh entries, using the post uuid as the key.
        setShowPost(intent, key, mLanveZoNotification);
        //Configuriamo la data della notifica
        long notifDate=0;
        try {
            Date parsedDate = dateFormat.parse(data.getString("date"));
            // The Calendar only carries the parsed instant over, so getTimeInMillis equals the
            // parsed date's millis.
            Calendar cal = Calendar.getInstance(context.getResources().getConfiguration().locale);
            cal.setTime(parsedDate);
            notifDate=cal.getTimeInMillis();
            notificationBuilder.setWhen(notifDate);
            notificationBuilder.setShowWhen(true);
        }catch(ParseException e){
            Log.e("LANVEZO_NOTIF_MNG", "Errore nel parsing della data di una notifica.",e);
            // A failed parse still gives the builder a time, the current one, but hides it.
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setShowWhen(false);
        }
        mLanveZoNotification.setDate(notifDate);

        // Swiping the notification away sends the post uuid to the service as a clear request.
        Intent clearNotificationIntent=new Intent("eu.lanvezo.droid.intent.CLEAR_NOTIFICATION").setClass(context,LanveZoIntentsCatcherService.class).putExtra("notificationRefUuid",key);
        // The clock-based request code keeps each delete PendingIntent distinct. PendingIntents
        // match on action, target and request code but not extras, so with FLAG_UPDATE_CURRENT one
        // shared code would let the latest post uuid overwrite another notification's. The cast
        // keeps only the low 32 bits of the millis.
        notificationBuilder.setDeleteIntent(PendingIntent.getService(context,(int)System.currentTimeMillis(),clearNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
        // The request code comes from the entry, so posting the same entry again updates one
        // PendingIntent with the new extras.
        notificationBuilder.setContentIntent(PendingIntent.getService(context, mLanveZoNotification.getIntentId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stored before posting so that the next push for this post finds the entry to merge, and
        // so that showAllNotifications can rebuild it.
        AppState.putNotification(key,mLanveZoNotification);
        notification = notificationBuilder.build();
        // Posted under the entry's id, so a merged entry replaces its shown notification instead
        // of adding a second one.
        nm.notify(mLanveZoNotification.getNotifId(), notification);
    }

    /**
     * Reposts every stored entry from its saved fields, with defaults, vibration and sound cleared
     * so that none of them alerts again. For comment and reply types, the title, text, style,
     * icon, date and intents are set again per entry, because the shared builder holds only the
     * last values. The builder is rebuilt from the settings once all entries are posted.
     */
    public static void showAllNotifications(Context context){
        for(Map.Entry<String, LanveZoNotification> entry:AppState.notifications.entrySet()){
            LanveZoNotification mLanveZoNotification=entry.getValue();
            Notification notification;
            NotificationCompat21.Builder notificationBuilder=AppState.notificationBuilder;
            notificationBuilder.setDefaults(0).setVibrate(null).setSound(null);
            String key = entry.getKey();
            Intent intent = new Intent(context, LanveZoIntentsCatcherService.class);
            if (mLanveZoNotification.getType()== 7654 || mLanveZoNotification.getType()== 8976) {
                // A count of 1 uses the single layout with the stored text; higher counts use the
                // merged big-text layout, as showNotification does.
                if (mLanveZoNotification.getNumber() == 1) {
                    notificationBuilder.setStyle(null);
                    // Stored text can hold <br> from merges, so it goes back through
                    // Html.fromHtml.
                    notificationBuilder.setContentTitle(mLanveZoNotification.getTitle()).setContentText(Html.fromHtml(mLanveZoNotification.getText()));
                    notificationBuilder.setTicker(mLanveZoNotification.getTicker());
                    if(mLanveZoNotification.getAvatarUrl()!=null) {
                        // The stored URL is the full cache key. It is null when the avatar did not
                        // decode in showNotification, which gives the launcher icon.
                        final File cachedImageFile = ImageLoader.getInstance().getDiskCache().get(mLanveZoNotification.getAvatarUrl());
                        if (cachedImageFile != null) {
                            int width = getAvatarSize(context);
                            int height = width;
                            Bitmap b = ImageResizer.decodeSampledBitmap(cachedImageFile.getAbsolutePath(), width, height);
                            if (b != null) notificationBuilder.setLargeIcon(b);
                            else
                                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                        } else
                            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                    }else{
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                    }
                } else {
                    // Rebuilt from the stored merged text, count and ticker, matching what
                    // showNotification posted for a count of 2 or more.
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(mLanveZoNotification.getText()))).setContentText(mLanveZoNotification.getNumber() + context.getResources().getString(R.string.notification_comments_word)).setTicker(mLanveZoNotification.getTicker());
                    notificationBuilder.setContentTitle(mLanveZoNotification.getTitle()).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_lanvezo));
                }
            }
            // A date of 0 marks a push whose date did not parse. It gets the current time with the
            // time hidden, as in showNotification.
            if(mLanveZoNotification.getDate()!=0) {
                notificationBuilder.setWhen(mLanveZoNotification.getDate());
                notificationBuilder.setShowWhen(true);
            }else {
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setShowWhen(false);
            }
            setShowPost(intent, key, mLanveZoNotification);
            // The clear and tap intents are rebuilt for each entry because the builder holds only
            // the last ones set.
            Intent clearNotificationIntent=new Intent("eu.lanvezo.droid.intent.CLEAR_NOTIFICATION").setClass(context,LanveZoIntentsCatcherService.class).putExtra("notificationRefUuid",key);
            notificationBuilder.setDeleteIntent(PendingIntent.getService(context,(int)System.currentTimeMillis(),clearNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
            notificationBuilder.setContentIntent(PendingIntent.getService(context, mLanveZoNotification.getIntentId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = notificationBuilder.build();
            // Posted under the id the entry reports, the same call showNotification uses, so an
            // unchanged id replaces the shown notification.
            nm.notify(mLanveZoNotification.getNotifId(), notification);
        }
        // The reposts left the shared builder silent: the next push gets it back from the settings.
        AppState.initNotifications(context);
    }

    /**
     * The tap on a post's notification, single or merged, first shown or reposted: the service opens
     * the post and marks its notification read.
     */
    private static void setShowPost(Intent intent, String key, LanveZoNotification mLanveZoNotification) {
        // The key serves as both notificationRefUuid and postUuid. The notification uuid and
        // author come from the entry, which merges never update, so a merged notification opens
        // with the first push's values.
        intent.setAction("eu.lanvezo.droid.intent.SHOW_POST").putExtra("notificationRefUuid", key)
                .putExtra("notificationUuid", mLanveZoNotification.getNotifUuid())
                .putExtra("postUuid", key)
                .putExtra("userUuid", mLanveZoNotification.getPostAuthorUuid())
                .putExtra("notifType", "E")
                .putExtra("status", "0")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Downloads a sender's avatar on a background AsyncTask so that a later showNotification can
     * find it in the disk cache. It must finish before that call, since showNotification never
     * downloads. The boolean result tells whether the file reached the cache.
     */
    public static void fetchAvatar(final String avatarUrl ,final String md5ProfileImage,final Context context){
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A different md5 gives a different cache key, so a changed image is stored as a
                // new entry instead of reusing the old one.
                String avatarUrlParam="?md5="+md5ProfileImage;
                // downloads the avatar into the disk cache, where showNotification looks for it
                ImageLoader.getInstance().loadImageSync(avatarUrl+avatarUrlParam, AppState.defaultImageOptions);
                File file=ImageLoader.getInstance().getDiskCache().get(avatarUrl+avatarUrlParam);
                return file!=null;
            }
        }.execute();
    }

    /**
     * The avatar edge in pixels is 64 density-independent pixels scaled by the density; for
     * example, high density gives 96 (1.5 × 64). Medium density and any unlisted density, higher
     * ones included, get 64.
     */
    private static int getAvatarSize(Context context){
        int dpi=context.getResources().getDisplayMetrics().densityDpi;
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                return 48;
            case DisplayMetrics.DENSITY_HIGH:
                return 96;
            case DisplayMetrics.DENSITY_XHIGH:
                return 128;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 192;
            default:
                return 64;
        }
    }
}
