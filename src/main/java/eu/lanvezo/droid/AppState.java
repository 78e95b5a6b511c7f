/*
 * Holds process-wide app state in static fields: the signed-in user, friend and post data, online
 * flags, saved notifications, and shared services such as the HTTP client, image loader setup,
 * notification builder and media player. initialize sets each part up lazily and only once,
 * creating the private preferences first because the notification loading and most storage helpers
 * read that field. saveState and restoreState copy the in-memory fields to and from a Bundle so
 * they outlast activity recreation. Persistent values go to the "MY_PREFERENCES" file through
 * helpers that commit or apply depending on API level, while notification settings are read from
 * the default shared preferences. Helpers also convert between Base64 text and images or files,
 * measure text height and build MD5 hex strings.
 */
package eu.lanvezo.droid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat21;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import eu.lanvezo.droid.utils.PathUtils;
import eu.lanvezo.droid.objects.LanveZoNotification;
import eu.lanvezo.droid.objects.UserObject;
import eu.lanvezo.droid.objects.WallObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

/**
 * The single enum constant gives a singleton, but every field and method is static, so callers use
 * AppState.x directly and never touch INSTANCE.
 */
@SuppressLint("NewApi")
public enum AppState {

    INSTANCE;

    /**
     * Set only by initPreferences. Helpers that read it directly, such as getAccount, saveString
     * and getSession, throw NullPointerException until initialize or initPreferences has run;
     * isPreferencesNull lets callers check first.
     */
    private static SharedPreferences preferences;

    /**
     * A string flag rather than a boolean: initialize sets it to the text "false" when it is null,
     * and it travels through the Bundle under the key "userLoggedIn".
     */
    public static String loggedInUser;
    /**
     * Filled from the default shared preferences by initNotifications, defaulting to true when the
     * user never set "notifications_active".
     */
    public static boolean notificationsActive;

    public static ImageLoaderConfiguration imageLoaderConfig;
    public static NotificationCompat21.Builder notificationBuilder;
    public static DisplayImageOptions defaultImageOptions;
    public static DisplayImageOptions exactImageOptions;
    public static DisplayImageOptions argbImageOptions;
    public static BitmapDrawable placeholderDrawable;
    public static String md5ProfileImage;
    public static ColorStateList onlineColorStateList;
    public static ColorStateList offlineColorStateList;

    public static boolean mustUpdateRankProfile;
    public static String userUuid;
    public static String currentUuid;
    public static String cacheDir;
    public static String[] postRefUuids;
    public static int previousFragment;
    public static boolean notifsOverlayShown = false;
    public static int onlineChecksSent;
    public static int onlineChecksAnswered;
    /**
     * One client shared by sendGet and sendPost, so the retry settings applied in initPreferences
     * reach every request.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Created when the class loads and shared app-wide; after releaseMediaPlayer it is released
     * and cannot play again.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    public static String currentAudioPlaying = "";

    // notifications
    public static HashMap<String, LanveZoNotification> notifications = new HashMap<>();

    public static ArrayList<String> uuidsList = new ArrayList<>();
    public static ArrayList<String> friendsList = new ArrayList<>();
    public static ArrayList<WallObject> friendsData = new ArrayList<>();
    /**
     * Travels through the Bundle under the key "getOnlineMap", not "onlineMap"; saveState and
     * restoreState must keep using the same key.
     */
    public static HashMap<String, Boolean> onlineMap = new HashMap<>();
    public static HashMap<String, String> profileImagesMap = new HashMap<>();
    public static HashMap<String, String[]> postMultimediaFiles = new HashMap<>();


    /**
     * Each step runs only while its field is still null or empty, so calling this from every
     * activity is cheap and does not start the image loader twice. Preferences come first because
     * loadNotifications reads them through getPreferences().
     */
    public static void initialize(Context pCtx) {
        if (preferences == null) {
            initPreferences(pCtx);
        }

        if (onlineColorStateList == null) {
            onlineColorStateList = pCtx.getResources().getColorStateList(R.color.username_online_selector);
            offlineColorStateList = pCtx.getResources().getColorStateList(R.color.username_offline_selector);
        }

        if (loggedInUser == null) loggedInUser = "false";

        if (imageLoaderConfig == null) {
            initImageLoader(pCtx);
        }

        if (notificationBuilder == null) {
            initNotifications(pCtx);
        }

        if (cacheDir == null) {
            cacheDir = pCtx.getCacheDir().getAbsolutePath();
        }

        // An empty map is taken to mean nothing has been loaded yet, so a user who has no saved
        // notifications triggers a new, harmless read on each call.
        if (notifications.isEmpty()) {
            loadNotifications();
        }
    }



    /**
     * Writes into the caller's Bundle and returns that same Bundle, so it can be used inline in
     * onSaveInstanceState. The collections are stored through putStringArrayList and
     * putSerializable, which is why WallObject must be Serializable.
     */
    public static Bundle saveState(Bundle state) {
        state.putString("userLoggedIn", loggedInUser);
        state.putString("userUuid", userUuid);
        state.putString("currentUuid", currentUuid);
        state.putStringArray("postRefUuids", postRefUuids);

        state.putBoolean("mustUpdateRankProfile", mustUpdateRankProfile);
        state.putBoolean("notifsOverlayShown", notifsOverlayShown);
        state.putInt("previousFragment", previousFragment);
        state.putString("currentAudioPlaying", currentAudioPlaying);

        state.putStringArrayList("uuidsList", uuidsList);
        state.putStringArrayList("friendsList", friendsList);
        state.putSerializable("getOnlineMap", onlineMap);
        state.putSerializable("profileImagesMap", profileImagesMap);
        state.putSerializable("postMultimediaFilesMap", postMultimediaFiles);
        state.putSerializable("friendsDataList", friendsData);

        return state;
    }

    /**
     * Overwrites every field with the Bundle's values. A missing key sets strings, arrays and
     * collections to null, booleans to false and ints to 0. The casts are unchecked and rely on
     * saveState having written the same types under the same keys.
     */
    public static void restoreState(Bundle state) {
        loggedInUser = state.getString("userLoggedIn");
        userUuid = state.getString("userUuid");
        currentUuid = state.getString("currentUuid");
        postRefUuids = state.getStringArray("postRefUuids");

        mustUpdateRankProfile = state.getBoolean("mustUpdateRankProfile");
        notifsOverlayShown = state.getBoolean("notifsOverlayShown");
        previousFragment = state.getInt("previousFragment");
        currentAudioPlaying = state.getString("currentAudioPlaying");

        uuidsList = state.getStringArrayList("uuidsList");
        friendsList = state.getStringArrayList("friendsList");
        onlineMap = (HashMap<String, Boolean>)state.getSerializable("getOnlineMap");
        profileImagesMap = (HashMap<String, String>)state.getSerializable("profileImagesMap");
        postMultimediaFiles = (HashMap<String, String[]>)state.getSerializable("postMultimediaFilesMap");
        friendsData = (ArrayList<WallObject>)state.getSerializable("friendsDataList");
    }



    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context pCtx) {
        ConnectivityManager cm = (ConnectivityManager) pCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network, for example in airplane mode, gives null, which counts as
        // unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void sendGet(String pUrl, RequestParams pParams, ResponseHandlerInterface pResponseHandler) {
        httpClient.get(pUrl, pParams, pResponseHandler);
    }

    public static void sendPost(String pUrl, RequestParams pParams, ResponseHandlerInterface pResponseHandler) {
        httpClient.post(pUrl, pParams, pResponseHandler);
    }



    /**
     * Only "L", in either case, gives a long toast; any other type gives a short one. A null type
     * throws inside the try and is only printed, so no toast is shown.
     */
    public static void showToast(Activity pActivity, String pMessage, String pType) {
        try {
            if (pType.equalsIgnoreCase("L"))
                Toast.makeText(pActivity, pMessage, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(pActivity, pMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Creates a shared images folder on external storage and a private one under the app's
     * external files directory, and makes both if absent. It then initializes the global
     * ImageLoader and builds the three display option sets that callers pass when loading images.
     */
    public static void initImageLoader(Context pContext) {
        File sharedImagesDir = new File(Environment.getExternalStorageDirectory(), "/LanveZo/Images");
        File appImagesDir = new File(pContext.getExternalFilesDir(null), "/LanveZo/Images");

        if (!sharedImagesDir.exists()) sharedImagesDir.mkdirs();
        if (!appImagesDir.exists()) appImagesDir.mkdirs();

        // impedisce la scansione di queste cartelle da parte della galleria di android
        if (isExternalStorageMounted()) {
            // The .nomedia file goes in the parent of the images folder, that is the LanveZo
            // folder itself, so it also covers sibling folders. createNewFile does nothing when
            // the file already exists.
            File noMedia = new File(sharedImagesDir.getParent(), ".nomedia");
            try {
                noMedia.createNewFile();
                noMedia.setReadable(true, false);
            } catch (IOException ioe) {
                Log.d("SINGLETON", "Creazione file .nomedia fallita.", ioe);
            }
        }

        // configurazione generale del caricatore di immagini da url
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(pContext)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new AppImageDownloader(pContext))
                .diskCache(new UnlimitedDiskCache(
                        sharedImagesDir,
                        appImagesDir,
                        new AppFileNameGenerator()))
                .diskCacheFileCount(200).build();

        // ImageLoader.getInstance() is a library-wide singleton, so this must run before any
        // displayImage call; initialize guarantees it by checking imageLoaderConfig.
        ImageLoader.getInstance().init(imageLoaderConfig);

        // Default set: no scaling, RGB_565 (no alpha, 2 bytes per pixel), cached in memory and on
        // disk. The 500 ms fade plays only for images fetched from the network, not for those read
        // from the disk or memory cache.
        defaultImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .build();
        // Same as the default set, but the image is scaled to exactly the target view size instead
        // of being decoded at full size.
        exactImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .build();
        // For images that need transparency: ARGB_8888 takes twice the memory of RGB_565 per
        // pixel, which is why this set skips the memory cache and keeps only the disk copy.
        argbImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500, true, false, false))
                .build();
    }



    /**
     * Reads the user's notification settings from the default shared preferences, not from
     * MY_PREFERENCES, and builds one shared builder that later notifications reuse.
     */
    public static void initNotifications(Context pCtx) {
        SharedPreferences syspreferences = PreferenceManager.getDefaultSharedPreferences(pCtx);
        notificationsActive = syspreferences.getBoolean("notifications_active", true);

        // builder to customize the notification
        notificationBuilder = new NotificationCompat21.Builder(pCtx)
                .setSmallIcon(R.drawable.ic_stat_lanvezo)
                .setLargeIcon(BitmapFactory.decodeResource(pCtx.getResources(), R.mipmap.ic_launcher_lanvezo))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory("social")
                .setColor(pCtx.getResources().getColor(R.color.table_grey))
                .setAutoCancel(true);

        Uri soundUri = resolveSoundUri(syspreferences, pCtx);
        notificationBuilder.setSound(soundUri);

        // colore della spia di notifica
        int color = Integer.parseInt(syspreferences.getString("notifications_ledcolor", "0"));
        // The stored LED color is an integer kept as a string and parsed as is, so any stored text
        // that is not a number throws NumberFormatException here. The LED blinks 1000 ms on and
        // 1000 ms off.
        notificationBuilder.setLights(color, 1000, 1000);

        // vibrazione della notifica
        boolean vibrate = syspreferences.getBoolean("notifications_vibration", true);
        // setDefaults replaces the defaults flags, so only vibration is taken from the system;
        // sound and lights keep the values set just above.
        if (vibrate) notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
    }



    /**
     * Needs initNotifications to have run first, since it calls the shared builder without a null
     * check; meant for when the sound preference changes.
     */
    public static void updateNotificationSound(SharedPreferences pPreferences, Context pContext) {
        Uri soundUri = resolveSoundUri(pPreferences, pContext);
        notificationBuilder.setSound(soundUri);
    }

    /**
     * "default", or no saved value, gives the system notification ringtone. Any other value is
     * parsed as a URI, and if the file that PathUtils.getPath finds for it does not exist, the
     * system ringtone is used instead.
     */
    private static Uri resolveSoundUri(SharedPreferences pPreferences, Context pContext) {
        String soundUriString = pPreferences.getString("notifications_sound", "default");
        Uri soundUri = soundUriString.equals("default") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(soundUriString);

        if (!soundUriString.equals("default")) {
            File file = new File(PathUtils.getPath(pContext, soundUri));
            if (!file.exists()) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        return soundUri;
    }



    /**
     * putAll merges the stored map into the current one, so entries already in memory stay unless
     * a stored entry has the same key and replaces them. An empty string means nothing was saved
     * and skips parsing.
     */
    public static void loadNotifications() {
        String notificationsString = getPreferences().getString("notifications", "");
        if (!notificationsString.isEmpty()) {
            Gson gson = new Gson();
            notifications.putAll(
                    gson.fromJson(notificationsString,
                            new TypeToken<HashMap<String, LanveZoNotification>>() {}.getType()));
        }
    }

    /**
     * Each put serializes the whole map again, so the cost grows with the number of stored
     * notifications.
     */
    public static void putNotification(String pKey, LanveZoNotification pValue) {
        notifications.put(pKey, pValue);
        AppState.saveString("notifications", new Gson().toJson(notifications));
    }

    /**
     * When the last entry goes, the key is removed rather than saved as "{}", so loadNotifications
     * later finds "" and skips parsing.
     */
    public static void removeNotification(String pKey) {
        notifications.remove(pKey);
        Gson gson = new Gson();
        if (!notifications.isEmpty()) {
            AppState.saveString("notifications", gson.toJson(notifications));
        } else {
            AppState.removeString("notifications");
        }
    }



    /**
     * Joins the three values with single spaces into one string. getCredentials splits on the
     * first and last space, so the name and uuid must contain no spaces while the password may
     * contain them. commit is used below Gingerbread because apply only exists from that API level
     * on.
     */
    public static void saveCredentials(String pUsername, String pPassword, String pUuid) {
        String result = pUsername.concat(" ")
                .concat(pPassword).concat(" ")
                .concat(pUuid);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AppState.getPreferences().edit().putString("credentials", result).commit();
        } else {
            AppState.getPreferences().edit().putString("credentials", result).apply();
        }
    }

    public static String[] getCredentials() {
        // name (an e-mail) up to the first space, uuid after the last one: the password may hold spaces
        String saved = AppState.getPreferences().getString("credentials", "");
        int first = saved.indexOf(' '), last = saved.lastIndexOf(' ');
        return first != last ? new String[] {saved.substring(0, first), saved.substring(first + 1, last), saved.substring(last + 1)} : null;
    }



    /**
     * Gson returns null for the empty default, so a missing account becomes a new UserObject.
     * Either way normalizeFields runs before the object is returned.
     */
    public static UserObject getAccount() {
        String objString = preferences.getString("account", "");
        Gson gson = new Gson();

        UserObject account = gson.fromJson(objString, UserObject.class);
        if (account == null) {
            account = new UserObject();
        }
        account.normalizeFields();

        return account;
    }



    /**
     * The pair is an md5 key and an image payload. The key is appended to a list that holds 10
     * entries at most: when the list holds exactly 10, the oldest entry at index 0 is dropped
     * first. The payload is stored under the key only if that key has no value yet, so an existing
     * image is never overwritten.
     */
    public static void saveImageMd5(String[] pKvPair) {
        ArrayList<String> md5sList = getImagesMd5s();
        if (md5sList.size() != 10) {
            md5sList.add(pKvPair[0]);
        } else {
            md5sList.remove(0);
            md5sList.add(pKvPair[0]);
        }

        String[] md5s = md5sList.toArray(new String[md5sList.size()]);
        Gson gson = new Gson();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            AppState.getPreferences().edit().putString("imagesMd5s", gson.toJson(md5s)).commit();
        } else {
            AppState.getPreferences().edit().putString("imagesMd5s", gson.toJson(md5s)).apply();
        }

        String storedPhoto = AppState.getPreferences().getString(pKvPair[0], "");
        if (storedPhoto.length() <= 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                AppState.getPreferences().edit().putString(pKvPair[0], pKvPair[1]).commit();
            } else {
                AppState.getPreferences().edit().putString(pKvPair[0], pKvPair[1]).apply();
            }
        }
    }

    /**
     * Returns a new, changeable list. When nothing is stored, or the stored JSON is an array
     * holding a single empty string, the list is empty.
     */
    public static ArrayList<String> getImagesMd5s() {
        String objString;
        Gson gson = new Gson();
        ArrayList<String> result = new ArrayList<>();

        objString = AppState.getPreferences().getString("imagesMd5s", "");
        if (objString.length() > 0 && !objString.equals("[\"\"]")) {
            result = new ArrayList<>(Arrays.asList(
                    gson.fromJson(objString, String[].class)));
        }
        return result;
    }



    /**
     * Gives the stored avatar string, or "" when none was saved.
     */
    public static String getSmallAvatar() {
        String imgString = AppState.getPreferences().getString("smallAvatar", "");
        return imgString.length() <= 0 ? "" : imgString;
    }



    /**
     * Filter set to false means nearest-neighbour scaling: faster, but edges look blockier when
     * resizing.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }

    /**
     * Returns null when the Base64 text cannot be decoded. BitmapFactory also returns null when
     * the decoded bytes are not an image it can read, so callers must check for null in both
     * cases.
     */
    public static Bitmap decodeBase64Bitmap(String imgPayload) {
        byte[] imageData;

        try {
            imageData = org.springframework.util.support.Base64.decode(imgPayload);
        }
        catch (IOException e) {
            Log.e("SINGLETON", "Exception nella decodifica del base64 di un'immagine", e);
            return null;
        }

        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * A null from decoding passes straight through, so scaleBitmap never gets a null bitmap.
     */
    public static Bitmap decodeScaledBitmap(String imgPayload, int w, int h) {
        Bitmap original = decodeBase64Bitmap(imgPayload);
        return original == null ? null : scaleBitmap(original, w, h);
    }

    /**
     * Permette di codificare un bitmap in base64.
     *
     * @param bitmap immagine
     * @return String
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        // Returns "" for a null bitmap or on any encoding error, so callers cannot tell an error
        // from no input. PNG is lossless, so the quality value 100 has no effect.
        ByteArrayOutputStream baos = null;
        String result = "";

        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] imgData = baos.toByteArray();
                result = org.springframework.util.support.Base64.encodeBytes(imgData);
            } catch (Exception e) {
                Log.e("SINGLETON", "Errore nell'encoding di un'immagine.", e);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException ioe) {
                        Log.e("SINGLETON", "Errore nel chiudere lo stream durante l'encoding di un'immagine.", ioe);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Streams the file through Android's Base64OutputStream with DEFAULT flags, which breaks the
     * output into lines. Closing output64 before reading the buffer is required, because closing
     * writes the last block and its padding. Any failure is rethrown wrapped with an
     * audio-specific message.
     */
    public static String encodeFileToBase64(File pFile) throws Exception {
        try {
            InputStream inputStream = new FileInputStream(pFile);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);
            IOUtils.copy(inputStream, output64);
            inputStream.close(); output64.close();

            String result = output.toString("UTF-8");
            output.close();

            return result;
        } catch (Exception e) {
            throw new Exception("Errore nell'encoding di un file audio.", e);
        }
    }

    /**
     * Lays out a throwaway TextView off screen. The width is capped at the given value with
     * AT_MOST and the height is left UNSPECIFIED, so the result is the full height of the wrapped
     * text plus the bottom padding; the top padding is 0. The size is in sp.
     */
    public static int measureTextHeight(Context ctx, CharSequence text, int size, int width, Typeface tf, int padding) {
        TextView tv = new TextView(ctx);
        tv.setPadding(padding, 0, padding ,padding);
        tv.setTypeface(tf);
        tv.setText(text, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        tv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return tv.getMeasuredHeight();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }



    /**
     * Same commit-or-apply split as saveCredentials. apply writes to memory at once and to disk in
     * the background, so later reads in this process already see the new value.
     */
    public static void saveString(String key, String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static void removeString(String key) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().remove(key).apply();
        }
    }

    public static void saveSession(String token) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            preferences.edit().putString("SESSION", token).commit();
        } else {
            preferences.edit().putString("SESSION", token).apply();
        }
    }

    public static void clearSession() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            preferences.edit().remove("SESSION").commit();
        } else {
            preferences.edit().remove("SESSION").apply();
        }
    }

    /**
     * A stored empty token is returned as null, the same as no token at all.
     */
    public static String getSession(Context ctx) {
        String session = preferences.getString("SESSION", "");
        if (session.length() <= 0) {
            return null;
        }
        return session;
    }



    /**
     * Clears the stored account, credentials and small avatar, and drops the cached placeholder.
     * The SESSION token and the image md5 list stay in place; clearSession removes the token
     * separately.
     */
    public static void clearAccount() {
        // NESSUN CONTROLLO QUI, MI RACCOMANDO.
        removeString("account");
        removeString("credentials");
        removeString("smallAvatar");
        placeholderDrawable = null;
    }



    /**
     * Also sets retry behaviour on the shared HTTP client: at most 3 retries, with 1000 passed as
     * the retry timeout. Because initialize calls this only while preferences is null, the client
     * is set up once per process.
     */
    public static void initPreferences(Context pContext) {
        preferences = pContext.getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
        httpClient.setMaxRetriesAndTimeout(3, 1000);
    }

    public static boolean isPreferencesNull() {
        return preferences == null;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }



    /**
     * Returns "" for null or empty input and null if hashing fails. Otherwise it returns 32
     * lowercase hex digits.
     */
    public static String md5(String s) {
        String digest = null;
        if (s != null && s.length() > 0) {
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] hash = m.digest(s.getBytes("UTF-8"));
                StringBuffer hex = new StringBuffer();

                for (int i = 0; i < hash.length; ++i) {
                    // & binds tighter than |, so this is (0xFF & b) | 0x100. For the byte 0x0A
                    // that gives 0x10A, hex "10a", and substring(1, 3) keeps "0a", so each byte
                    // always yields two digits, including its leading zero.
                    String hx = Integer.toHexString(0xFF & hash[i] | 0x100).substring(1, 3);
                    hex.append(hx);
                }

                digest = hex.toString();
            } catch (Exception ex) {
                return digest;
            }
        } else { digest = ""; }

        return digest;
    }



    /**
     * After release the shared player cannot be prepared or started again; code that needs
     * playback afterwards has to assign a new MediaPlayer.
     */
    public static void releaseMediaPlayer() {
        mediaPlayer.release();
    }

}
