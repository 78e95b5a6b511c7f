/*
 * Handles one getOnline reply and records in the shared AppState.onlineMap whether the uuid it
 * names is online. One handler is created per request, and errors are only logged, leaving the map
 * untouched.
 */
package eu.lanvezo.droid.tasks;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;

import org.apache.http.Header;
import org.json.JSONObject;

class OnlineStatusCallback extends JsonHttpResponseHandler{
	
	final CheckOnlineAndFriendsTask task;

    /**
     * Constructor.
     *
     * @param aCheckOnlineAndFriendsTask owner task
     */
    public OnlineStatusCallback(final CheckOnlineAndFriendsTask aCheckOnlineAndFriendsTask) {
        super();
        this.task = aCheckOnlineAndFriendsTask;
    }
    
    @Override
    public void onSuccess(final int pStatusCode, final Header[] pHeader, final JSONObject response){
    	try{
    		// The key comes from the reply's "object", not from the request, so the entry is
    		// stored under whatever uuid the server echoes.
    		String uuid = response.getJSONObject("object").getString("uuid");
    		// A missing "object", "uuid" or "isOnline" throws JSONException and is logged without
    		// changing the map.
    		if(response.getJSONObject("object").getBoolean("isOnline")){
    			AppState.onlineMap.put(uuid, true);
    		}else{
    			AppState.onlineMap.put(uuid, false);
    		}
			
    	}catch (Exception e) {
    		Log.e("LANVEZO_CHECKO&F_TASK", "Exception nell'onSuccess", e);
    	}
    }

    @Override
    public void onFailure(final int aStatusCode, final Header[] aHeaders, final Throwable e, final JSONObject response) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel controllare l'online di un utente: " + 
        		(response==null? "null": response), e);
    }

    @Override
    public void onFailure(final int aStatusCode, final Header[] aHeaders, final String aResponseString, final Throwable e) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel controllare l'online di un utente.", e);
    }
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
	}

}
