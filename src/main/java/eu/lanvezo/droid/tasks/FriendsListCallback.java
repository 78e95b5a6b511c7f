/*
 * Handles the JSON reply of the friends-list request sent by the online-and-friends task and
 * replaces the shared AppState.friendsList with the uuids it contains. Failures are only logged,
 * so the shared list keeps its previous contents.
 */
package eu.lanvezo.droid.tasks;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FriendsListCallback extends JsonHttpResponseHandler{
	
	final CheckOnlineAndFriendsTask task;

    /**
     * Constructor.
     *
     * @param aCheckOnlineAndFriendsTask owner task
     */
    public FriendsListCallback(final CheckOnlineAndFriendsTask aCheckOnlineAndFriendsTask) {
        super();
        this.task = aCheckOnlineAndFriendsTask;
    }

    @Override
    public void onSuccess(final int pStatusCode, final Header[] pHeader, final JSONObject response){
    	try{
    		// A returncode other than "0" leaves the shared list as it was, and a missing key
    		// throws and lands in the catch.
    		if(response.getString("returncode").equals("0")){
    			JSONArray friendsJson = response.getJSONArray("object");
    			List<String> friendsListLocal = new ArrayList<String>();
    			for(int i = 0; i<friendsJson.length(); i++){
    				// A non-string array element throws ClassCastException here, before the shared
    				// list has been touched.
    				String uuid = (String) friendsJson.get(i);
    				friendsListLocal.add(uuid);
    			}
    			
    			// An empty server array becomes the single entry "NO_FRIENDS", so the shared list
    			// is never empty after a successful reply.
    			if(friendsListLocal.isEmpty()) 
    				friendsListLocal.add("NO_FRIENDS");
    			
    			// The list is cleared only after the whole array has been read, so a half-parsed
    			// reply never reaches the shared list.
    			AppState.friendsList.clear();
    			AppState.friendsList.addAll(friendsListLocal);
    		}
    	}catch (Exception e) {
    		Log.e("LANVEZO_CHECKO&F_TASK", "Exception nell'onSuccess", e);
    	}
    }

    @Override
    public void onFailure(final int aStatusCode, final Header[] aHeaders, final Throwable e, final JSONObject response) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel recuperare la lista degli amici: " + 
        		(response==null? "null": response), e);
    }

    @Override
    public void onFailure(final int aStatusCode, final Header[] aHeaders, final String aResponseString, final Throwable e) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel recuperare la lista degli amici.", e);
    }
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		;
	}

}
