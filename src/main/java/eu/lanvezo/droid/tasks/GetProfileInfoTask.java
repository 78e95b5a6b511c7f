/*
 * Downloads a user's profile by uuid on a background thread and hands it to a ResultCallback on
 * the UI thread. fetchUserProfile gets the raw JSON with a RestTemplate. It unwraps the UserObject
 * from the GetUserResult envelope with Gson and re-serializes only that object. deliverResult
 * reports a null as code 3 and any other string as code 4.
 */
package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.GetUserResult;
import eu.lanvezo.droid.objects.UserObject;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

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
		// Passing false skips the default message converters, so only the String and form
		// converters added below are registered.
		RestTemplate restTemplate = new RestTemplate(false);
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		
		//Imposto i timeout di connessione e di lettura in base al client usato.
		ClientHttpRequestFactory factory = restTemplate.getRequestFactory();
		if (factory instanceof SimpleClientHttpRequestFactory) {
			Log.d("HTTP", "HttpUrlConnection is used");
			((SimpleClientHttpRequestFactory) factory).setConnectTimeout(15000);
			((SimpleClientHttpRequestFactory) factory).setReadTimeout(30000);
		} else if (factory instanceof HttpComponentsClientHttpRequestFactory) {
			Log.d("HTTP", "HttpClient is used");
			((HttpComponentsClientHttpRequestFactory) factory).setReadTimeout(30000);
			((HttpComponentsClientHttpRequestFactory) factory).setConnectTimeout(15000);
		}
		
		String result = null;
		try{
			// params[0] fills the {uuid} template variable. On a RestClientException, result stays
			// null.
			result = restTemplate.getForObject("http://203.0.113.10:80/ServerLanveZo/v1/getUser?uuid={uuid}", String.class, params[0]);
        }catch(RestClientException ex){
        	Log.e("GetProfileInfoTask", ex.toString(), ex);
        }
		
    	//Genero un GetUserResult per recuperare l'oggetto UserObject
		Gson gson = new Gson();
    	// Gson returns null for a null input string, so a failed request falls through to the null
    	// result below.
    	GetUserResult resultProfile = gson.fromJson(result, GetUserResult.class);
    	UserObject userObject = (resultProfile==null? null : resultProfile.getObject());
		// Only the inner user object is returned as JSON. The envelope and its return code are
		// dropped.
		return userObject == null ? null : gson.toJson(userObject);
	}
	
	protected void deliverResult(String result){
		if(result == null)
			listener.onResult(3, result);
		else
			listener.onResult(4, result);
    }
	
}
