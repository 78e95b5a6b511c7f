/*
 * Lets the user edit one of their own comments in a dialog: change its text, replace its image, or
 * remove the attachment, then send the change to the server and reload the comment's page. edit()
 * builds the dialog and captures the comment and its current attachment name in fields that the
 * later steps share, so it must run first. The host activity forwards the image-pick result to
 * handleActivityResult(), which records a new image path. send() checks the input, builds the
 * request off the main thread and posts it, and responseHandler either reloads the page or shows
 * an error.
 */
package eu.lanvezo.droid.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.activities.CommentsActivity;
import eu.lanvezo.droid.composer.PostComposer;
import eu.lanvezo.droid.objects.CommentObject;
import eu.lanvezo.droid.utils.BitmapSaver;
import eu.lanvezo.droid.utils.ImageResizer;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Modifica di un proprio commento (testo e immagine), inviata a managementItemComment;
 * la pagina del commento viene poi ricaricata.
 */
public class PostActionHelper {

	private final CommentsActivity activity;
	private AlertDialog dialog;
	private EditText textInput;
	private TextView attachmentNameView;
	private CommentObject comment;
	private String keptMultimedia;
	String imagePath;

	public PostActionHelper(CommentsActivity activity) {
		this.activity = activity;
	}

	public void edit(CommentObject selectedComment) {
		comment = selectedComment;
		// A null attachment becomes "" so that showAttachment() and send() can call isEmpty()
		// without checking for null.
		keptMultimedia = comment.getMultimedia() == null ? "" : comment.getMultimedia();
		// Clears any image picked during an earlier edit, so it is not sent with this comment.
		imagePath = null;

		View content = activity.getLayoutInflater().inflate(R.layout.dialog_post_composer, null);
		textInput = (EditText) content.findViewById(R.id.composerText);
		attachmentNameView = (TextView) content.findViewById(R.id.composerAttachmentName);
		// Only an image can be attached here, so the audio button is hidden.
		content.findViewById(R.id.composerAttachAudio).setVisibility(View.GONE);
		try {
			// Messages are stored URL-encoded, as send() shows, so they are decoded for editing;
			// for example "ciao+mondo" shows as "ciao mondo". If decoding throws, the raw text is
			// shown instead.
			textInput.setText(URLDecoder.decode(comment.getMessage(), "UTF-8"));
		} catch(Exception e) {
			textInput.setText(comment.getMessage());
		}
		content.findViewById(R.id.composerAttachImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image comes back through the activity's result callback, which must
				// call handleActivityResult().
				activity.startImageCrop();
			}
		});
		attachmentNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	// toglie l'allegato
				// Clears both the new image and the existing one, so send() posts an empty
				// multimedia value.
				imagePath = null;
				keptMultimedia = "";
				showAttachment();
			}
		});
		showAttachment();

		// The positive button gets a null listener here and is rewired after show(), because
		// getButton() returns null before that. This way the dialog stays open when send() rejects
		// empty input.
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.comment_edit_title)
				.setView(content)
				.setPositiveButton(R.string.send, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Immagine scelta con CommentsActivity.startImageCrop (Crop.REQUEST_PICK) mentre il dialog è aperto.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled or empty result, is ignored.
		if(requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			imagePath = PostComposer.copyToCache(activity, data.getData());
			showAttachment();
		}
	}

	private void showAttachment() {
		// A newly picked image takes priority over the name of the kept attachment.
		if(imagePath != null)
			attachmentNameView.setText(new File(imagePath).getName());
		else
			attachmentNameView.setText(keptMultimedia);
		attachmentNameView.setVisibility(imagePath != null || !keptMultimedia.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void send() {
		final String text = textInput.getText().toString().trim();
		// Input counts as empty only when the trimmed text is blank and there is neither a new nor
		// a kept image.
		if(text.isEmpty() && imagePath == null && keptMultimedia.isEmpty()) {
			AppState.showToast(activity, activity.getResources().getString(R.string.comment_empty_error), "S");
			return;
		}
		dialog.dismiss();
		activity.showProgressDialog(activity.getResources().getString(R.string.sending_in_progress));

		// Compressing the image and encoding it as base64 run in the background; the POST goes out
		// on the main thread in onPostExecute.
		new AsyncTask<Void, Void, RequestParams>() {
			@Override
			protected RequestParams doInBackground(Void... nothing) {
				RequestParams params = new RequestParams();
				params.put("uuid_comment", comment.getUuid_comment());
				params.put("uuid_post", AppState.postRefUuids[0]);
				params.put("uuid_user_post", AppState.postRefUuids[1]);
				params.put("uuid", AppState.userUuid);
				params.put("name", AppState.getCredentials()[0]);
				params.put("event", "EDIT");
				params.put("multimedia", keptMultimedia);
				params.put("tipo", "");
				params.put("image", "");
				try {
					params.put("text", URLEncoder.encode(text, "UTF-8"));
					if(imagePath != null) {
						Bitmap compressed = ImageResizer.loadCompressedBitmap(1048576, imagePath);
						Bitmap prepared = BitmapSaver.prepareBitmap(imagePath, compressed);
						params.put("image", AppState.encodeBitmapToBase64(prepared));
						params.put("tipo", "1");
						prepared.recycle();
					}
				} catch(Exception e) {
					// A failure is only logged: the request is still sent with the fields set so
					// far.
					Log.e("POST_ACTION_HELPER", "Errore nella preparazione del commento.", e);
				}
				// Timestamp.toString() gives the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff.
				params.put("date", new Timestamp(new Date().getTime()).toString());
				return params;
			}

			@Override
			protected void onPostExecute(RequestParams params) {
				AppState.sendPost("http://203.0.113.10:80/AppServer/v1/managementItemComment", params, responseHandler);
			}
		}.execute();
	}

	private final JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.dismissProgressDialog();
			// Only a returncode of "0" counts as success; any other value is logged and reported.
			if(response.optString("returncode").equals("0")) {
				// come per le reazioni: si ricarica la pagina del commento, che sostituisce quella in lista
				activity.setReactionPage(comment.getPage());
				activity.loadComments(comment.getPage());
			} else {
				Log.e("POST_ACTION_HELPER", "Commento non modificato: " + response.optString("returnmessage"));
				AppState.showToast(activity, activity.getResources().getString(R.string.comment_edit_or_delete_error), "L");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// The JSON error variant hands off to the string variant, so both paths close the
			// progress dialog and show the same toast.
			onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e("POST_ACTION_HELPER", "Errore nella modifica del commento.", throwable);
			activity.dismissProgressDialog();
			AppState.showToast(activity, activity.getResources().getString(R.string.comment_edit_or_delete_error), "L");
		}
	};
}
