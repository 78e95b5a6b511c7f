package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.a.ao;

import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.GetUserResult;
import eu.lanvezo.droid.objects.UserObject;

import org.b.c.a.q;
import org.b.c.b.c_2;
import org.b.c.b.j;
import org.b.e.a.k;

public class GetProfileInfoTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public GetProfileInfoTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return fetchUserProfile(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    
	//Codice che definisce un task per scaricare i dati del profilo dal server.
	protected String fetchUserProfile(String... params){
		k restTemplate = new k(false);
		restTemplate.c().add(new j());
		restTemplate.c().add(new c_2());
		
		//Imposto i timeout di connessione e di lettura in base al client usato.
		org.b.c.a.g factory = restTemplate.a();
		if (factory instanceof q) {
			Log.d("HTTP", "HttpUrlConnection is used");
			((q) factory).a(15000);
			((q) factory).b(30000);
		} else if (factory instanceof org.b.c.a.k) {
			Log.d("HTTP", "HttpClient is used");
			((org.b.c.a.k) factory).b(30000);
			((org.b.c.a.k) factory).a(15000);
		}
		
		String result = null;
		try{
			result = restTemplate.a("http://203.0.113.10:80/ServerLanveZo/v1/getUser?uuid={uuid}", String.class, params[0]);
        }catch(org.b.e.a.j ex){
        	Log.e("GetProfileInfoTask", ex.toString(), ex);
        }
		
    	//Genero un GetUserResult per recuperare l'oggetto UserObject
		ao gson = new ao();
    	GetUserResult resultProfile = gson.a(result, GetUserResult.class);
    	UserObject userObject = (resultProfile==null? null : resultProfile.getObject());
		return userObject == null ? null : gson.a(userObject);
	}
	
	protected void deliverResult(String result){
		if(result == null)
			listener.onResult(3, result);
		else
			listener.onResult(4, result);
    }
	
}
