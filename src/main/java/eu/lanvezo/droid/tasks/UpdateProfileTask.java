/*
 * Posts updated profile fields to the same User endpoint used for registration, on a background
 * thread. On success it reports code 0 and the response body to a ResultCallback, and on failure
 * code 1 and null. Unlike the registration task, every field, including uuid, comes from the
 * caller by position.
 */
package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import eu.lanvezo.droid.ResultCallback;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class UpdateProfileTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public UpdateProfileTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return updateUserProfile(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    
	//Codice che definisce un task per aggiornare i dati del profilo sul server.
	protected String updateUserProfile(String... params){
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
		
		// The caller's params pair with these keys by position. At most twelve values fit, and
		// fewer send only a prefix: three values, for example, send name, pwd and FirstName.
		String[] keys = {"name", "pwd", "FirstName", "LastName", "Sex", 
				         "DateBirth", "DateRegistration", "IdLanguage",
				         "ProfilePicImg", "Md5ProfileImage", "IdRegisteredFrom", "uuid"};
		
		//Compilo la mappa da inviare al server
		final MultiValueMap<String, String> httpPostVar = new LinkedMultiValueMap<>();
		// LinkedMultiValueMap keeps insertion order, so the form fields go out in the same order
		// as the keys.
		for(int i=0; i<params.length; i++)
		    httpPostVar.add(keys[i], params[i]);
		
		try{
			    // A RestClientException is logged and leaves result null, which deliverResult
			    // reports as code 1.
			    result = restTemplate.postForObject("http://203.0.113.10:80/ServerLanveZo/v1/User", httpPostVar, String.class);
		}catch(RestClientException ex){
			    Log.e("UPDATE_PROFILE_TASK", ex.toString(), ex);
		}
    	
    	return result;
	}
	
	protected void deliverResult(String result){
		
		// A null body, meaning the request failed, is the only case reported as code 1.
		if(result != null)
            listener.onResult(0, result);
        else
        	listener.onResult(1, result);
    }
	
}
