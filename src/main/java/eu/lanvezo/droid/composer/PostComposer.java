/*
 * Shows a dialog for writing a new post or editing one of the user's posts, keeps the text and the
 * chosen attachment in fields, and sends them to the server as form parameters. compose builds the
 * dialog and resets the state left by the previous one. MainActivity passes picker results to
 * handleActivityResult, which copies the picked content into the cache through setAttachment and
 * updates the label with showAttachment. send runs from the positive button; it encodes text and
 * attachment on a background thread and then posts them. responseHandler reads the server's
 * returncode and either refreshes the wall and ranking tabs or shows an error.
 */
package eu.lanvezo.droid.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.MainActivity;
import eu.lanvezo.droid.fragments.RankingFragment;
import eu.lanvezo.droid.fragments.WallFragment;
import eu.lanvezo.droid.utils.BitmapSaver;
import eu.lanvezo.droid.utils.ImageResizer;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Scrittura di un nuovo post o modifica di un proprio post (testo, immagine o file audio),
 * inviato a managementItemPost con le stesse convenzioni dei commenti.
 */
public class PostComposer {

	private final MainActivity activity;
	private AlertDialog dialog;
	private EditText textInput;
	private TextView attachmentNameView;

	private int mode;					// 1 nuovo post, 10 modifica
	private String postUuid;			// uuid_wall del post modificato
	private String keptMultimedia = "";	// media già presente nel post modificato
	/**
	 * Absolute path of the cache copy of a newly chosen attachment, or null for none; whenever
	 * setAttachment sets it, keptMultimedia has already been emptied.
	 */
	String attachmentPath;
	String attachmentType;				// "1" immagine, "3" audio
	String attachmentMimeType;

	public PostComposer(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param share Intent ACTION_SEND di un'altra app, o null
	 * @param text Testo iniziale (URL-encoded se in modifica)
	 * @param multimedia URL del media del post modificato
	 * @param mode 1 nuovo post, 10 modifica
	 * @param uuidWall uuid del post da modificare
	 */
	public void compose(Intent share, Activity source, String text, String multimedia, int mode, int unused, String uuidWall, String unused1, String unused2) {
		this.mode = mode;
		this.postUuid = uuidWall;
		// Only an edit keeps the old media. A new post starts from an empty string, so the isEmpty
		// checks in showAttachment and send need no null check.
		keptMultimedia = mode == 10 && multimedia != null ? multimedia : "";
		// Clears an attachment left from an earlier dialog. attachmentType and attachmentMimeType
		// are not reset, but send reads them only while attachmentPath is non-null.
		attachmentPath = null;

		View content = source.getLayoutInflater().inflate(R.layout.dialog_post_composer, null);
		textInput = (EditText) content.findViewById(R.id.composerText);
		attachmentNameView = (TextView) content.findViewById(R.id.composerAttachmentName);
		try {
			// Edited text arrives URL-encoded, as send stores it. If decoding throws, for example
			// on a '%' not followed by two hex digits, the raw text is shown instead.
			textInput.setText(mode == 10 ? URLDecoder.decode(text, "UTF-8") : text);
		} catch(Exception e) {
			textInput.setText(text);
		}
		content.findViewById(R.id.composerAttachImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startImageCrop();
			}
		});
		content.findViewById(R.id.composerAttachAudio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handleActivityResult treats request code 44 as an audio pick.
				activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 44);
			}
		});
		attachmentNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	// toglie l'allegato
				// Tapping the label drops both a new attachment and the media kept from the edited
				// post, so an edit can then be sent with an empty multimedia value.
				attachmentPath = null;
				keptMultimedia = "";
				showAttachment();
			}
		});

		// Shared content replaces the initial text. It becomes the attachment only when its type
		// starts with image/; other stream types are ignored.
		if(share != null) {
			if(share.getStringExtra(Intent.EXTRA_TEXT) != null)
				textInput.setText(share.getStringExtra(Intent.EXTRA_TEXT));
			Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
			if(stream != null && share.getType() != null && share.getType().startsWith("image/"))
				setAttachment(stream, "1", share.getType());
		}
		showAttachment();

		dialog = new AlertDialog.Builder(source)
				.setTitle(mode == 10 ? R.string.post_edit_title : R.string.post_new_title)
				.setView(content)
				.setPositiveButton(R.string.send, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		// The dialog must be shown before getButton returns the positive button. Replacing that
		// button's listener stops AlertDialog from dismissing on its own, so send decides when the
		// dialog closes.
		dialog.show();
		// Il dialog resta aperto se il post è vuoto
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Risultati di MainActivity: Crop.REQUEST_PICK immagine scelta (MainActivity.startImageCrop), 44 file audio.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled pickers, empty results and results that arrive after the dialog has
		// closed, so a late result cannot attach to a post that is no longer being written.
		if(resultCode != Activity.RESULT_OK || data == null || data.getData() == null || dialog == null || !dialog.isShowing())
			return;
		if(requestCode == Crop.REQUEST_PICK) {
			// The generic "image" is stored as the MIME type because send re-encodes images as
			// bitmaps and never reads it for type "1".
			setAttachment(data.getData(), "1", "image");
		} else if(requestCode == 44) {
			String mimeType = activity.getContentResolver().getType(data.getData());
			// Because && binds tighter than ||, the condition reads "null, or none of the four
			// accepted audio types"; a null type from the resolver is rejected like an unknown
			// one.
			if(mimeType == null || !mimeType.equals("audio/ogg") && !mimeType.equals("audio/mpeg") && !mimeType.equals("audio/mpeg3") && !mimeType.equals("audio/x-mpeg-3")) {
				AppState.showToast(activity, activity.getResources().getString(R.string.audio_upload_not_valid), "L");
				return;
			}
			setAttachment(data.getData(), "3", mimeType);
			// The limit is checked on the cache copy after copying: 1048576 is 1024 × 1024 bytes,
			// so a 1,500,000-byte file is refused and its reference dropped.
			if(attachmentPath != null && new File(attachmentPath).length() > 1048576) {
				AppState.showToast(activity, activity.getResources().getString(R.string.audio_upload_too_big), "L");
				attachmentPath = null;
			}
		}
		showAttachment();
	}

	/**
	 * If copying fails, attachmentPath becomes null, which also discards a previous new
	 * attachment, while keptMultimedia survives, so an edit keeps its old media.
	 */
	private void setAttachment(Uri uri, String type, String mimeType) {
		attachmentPath = copyToCache(activity, uri);
		attachmentType = type;
		attachmentMimeType = mimeType;
		if(attachmentPath != null)
			keptMultimedia = "";
	}

	/**
	 * Copia il contenuto scelto nella cache dell'app, da cui sarà codificato in base64.
	 * @return il percorso della copia, o null
	 */
	public static String copyToCache(Context context, Uri uri) {
		// The copy is named post_ plus the URI's last path segment, with every character other
		// than letters, digits, '.', '_' and '-' turned into '_'; "voice note.ogg" becomes
		// post_voice_note.ogg. Two picks with the same segment write to the same file.
		try {
			String name = uri.getLastPathSegment() == null ? "attachment" : uri.getLastPathSegment();
			File copy = new File(context.getCacheDir(), "post_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			IOUtils.copy(in, out);
			in.close();
			out.close();
			return copy.getAbsolutePath();
		} catch(Exception e) {
			Log.e("POST_COMPOSER", "Errore nel leggere l'allegato " + uri, e);
			return null;
		}
	}

	/**
	 * The label shows the cache file name of a new attachment, otherwise the last part of the kept
	 * media URL, and is hidden when there is neither.
	 */
	private void showAttachment() {
		if(attachmentPath != null)
			attachmentNameView.setText(new File(attachmentPath).getName());
		else if(!keptMultimedia.isEmpty())
			attachmentNameView.setText(keptMultimedia.substring(keptMultimedia.lastIndexOf("/", keptMultimedia.length() - 3) + 1));
		attachmentNameView.setVisibility(attachmentPath != null || !keptMultimedia.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void send() {
		final String text = textInput.getText().toString().trim();
		// A post needs non-blank text, a new attachment or kept media; whitespace-only text counts
		// as empty because of the trim.
		if(text.isEmpty() && attachmentPath == null && keptMultimedia.isEmpty()) {
			AppState.showToast(activity, activity.getResources().getString(R.string.post_empty_error), "S");
			return;
		}
		// The dialog closes before the request starts. From here on, progress and the outcome
		// appear only through the activity's progress view and toasts.
		dialog.dismiss();
		activity.setProgressMessage(activity.getResources().getString(R.string.sending_in_progress));
		activity.showProgress();

		// Bitmap decoding and base64 encoding run off the main thread; onPostExecute then starts
		// the HTTP request on the main thread.
		new AsyncTask<Void, Void, RequestParams>() {
			@Override
			protected RequestParams doInBackground(Void... nothing) {
				RequestParams params = new RequestParams();
				// "0" marks a new post. An edit sends the existing uuid, event EDIT and the media
				// to keep, which is empty if the user removed it or picked a replacement.
				params.put("uuid_post", mode == 10 ? postUuid : "0");
				params.put("uuid", AppState.userUuid);
				params.put("name", AppState.getCredentials()[0]);
				if(mode == 10) {
					params.put("event", "EDIT");
					params.put("multimedia", keptMultimedia);
				}
				// tipo and image default to empty for a text-only post and are overwritten below.
				// If preparation throws, these defaults stay and the request is still sent.
				params.put("tipo", "");
				params.put("image", "");
				try {
					params.put("text", URLEncoder.encode(text, "UTF-8"));
					if(attachmentPath != null && attachmentType.equals("1")) {
						// The image is loaded through ImageResizer with a 1048576 argument, turned
						// upright from its EXIF tag by BitmapSaver and base64-encoded; the
						// prepared bitmap is recycled once encoded.
						Bitmap compressed = ImageResizer.loadCompressedBitmap(1048576, attachmentPath);
						Bitmap prepared = BitmapSaver.prepareBitmap(attachmentPath, compressed);
						params.put("image", AppState.encodeBitmapToBase64(prepared));
						params.put("tipo", "1");
						prepared.recycle();
					} else if(attachmentPath != null) {
						// Audio is sent as its MIME type, a ';' and the base64 of the whole file,
						// for example "audio/ogg;" followed by the data.
						params.put("image", attachmentMimeType + ";" + AppState.encodeFileToBase64(new File(attachmentPath)));
						params.put("tipo", "3");
					}
				} catch(Exception e) {
					Log.e("POST_COMPOSER", "Errore nella preparazione del post.", e);
				}
				// Timestamp.toString gives the local time formatted as yyyy-mm-dd
				// hh:mm:ss.fffffffff.
				params.put("date", new Timestamp(new Date().getTime()).toString());
				return params;
			}

			@Override
			protected void onPostExecute(RequestParams params) {
				AppState.sendPost("http://203.0.113.10:80/ServerLanveZo/v1/managementItemPost", params, responseHandler);
			}
		}.execute();
	}

	/**
	 * Every send uses this handler. On returncode "0" it refreshes the wall tab (index 0) and the
	 * ranking tab (index 2) when those fragments exist; any other code is logged with
	 * returnmessage and shown as a generic error.
	 */
	private final JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.hideProgress();
			if(response.optString("returncode").equals("0")) {
				attachmentPath = null;
				Fragment wall = MainActivity.findTabFragment(0, activity.getSupportFragmentManager());
				if(wall != null)
					((WallFragment) wall).refresh();
				Fragment ranking = MainActivity.findTabFragment(2, activity.getSupportFragmentManager());
				if(ranking != null)
					((RankingFragment) ranking).startRefresh();
			} else {
				Log.e("POST_COMPOSER", "Post non salvato: " + response.optString("returnmessage"));
				AppState.showToast(activity, activity.getResources().getString(R.string.post_send_error), "L");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// The JSON variant passes on to the string variant, so both failure paths hide the
			// progress view and show the same toast.
			onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e("POST_COMPOSER", "Errore nell'invio del post.", throwable);
			activity.hideProgress();
			AppState.showToast(activity, activity.getResources().getString(R.string.post_send_error), "L");
		}
	};
}
