/*
 * Turns one getUser reply into a WallObject and appends it to the list shared with its
 * WallUsersTask. Replies whose returncode is not "0" add nothing.
 */
package eu.lanvezo.droid.tasks;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.gson.Gson;

import eu.lanvezo.droid.objects.GetUserResult;
import eu.lanvezo.droid.objects.WallObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

class WallUserCallback extends JsonHttpResponseHandler{
	
	final WallUsersTask owner;
	final ArrayList wallList;

    WallUserCallback(final WallUsersTask ownerTask, final ArrayList wallList) {
		this.owner = ownerTask;
		this.wallList = wallList;
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response){
        Gson gson = new Gson();
    	// The reply is turned back into text so that Gson can map it onto GetUserResult.
    	GetUserResult resultProfile = gson.fromJson(response.toString(), GetUserResult.class);
    	
    	if(resultProfile.getReturncode().equals("0")){
    		wallList.add(new WallObject(resultProfile.getObject()));
    	}
    }

	/**
	 * Progress updates are ignored.
	 */
	@Override
    public void onProgress(final int bytesWritten, final int totalSize) {
    	;
    }
}
