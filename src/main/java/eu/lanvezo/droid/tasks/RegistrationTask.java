/*
 * Registers a new user by posting a form of profile fields to the server's User endpoint on a
 * background thread. It then passes the raw response body, or null on failure, to the
 * ResultCallback with code 2. Callers supply the fields as positional strings, and three fields
 * are fixed in the code.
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

public class RegistrationTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public RegistrationTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return registerUser(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    
	//Codice che definisce un task per registrare un utente.
	protected String registerUser(String... params){

		// Passing false skips the default converters. The form converter added next is the one
		// that writes the MultiValueMap as the request body.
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
		
		//Compilo la mappa da inviare al server
		final MultiValueMap<String, String> httpPostVar = new LinkedMultiValueMap<>();
		// params must hold at least nine entries, indices 0 to 8, in this order: name, password,
		// first name, last name, sex, birth date, registration date, profile picture and its MD5.
		httpPostVar.add("name", 		  params[0]);
		httpPostVar.add("pwd", 	          params[1]);
		httpPostVar.add("FirstName", 	  params[2]);
		httpPostVar.add("LastName", 	  params[3]);
		httpPostVar.add("Sex", 			  params[4]);
		httpPostVar.add("DateBirth", 	  params[5]);
		httpPostVar.add("DateRegistration", 	  params[6]);
		// IdLanguage, IdRegisteredFrom and uuid are sent as fixed values whatever the caller
		// passes.
		httpPostVar.add("IdLanguage", 	  "1");
		httpPostVar.add("ProfilePicImg",  params[7]);
		httpPostVar.add("Md5ProfileImage",  params[8]);
		httpPostVar.add("IdRegisteredFrom", "11");
		httpPostVar.add("uuid", "1");
		
		String result = null;
		try{
			    // postForObject returns the body as a String. A RestClientException is logged and
			    // leaves result null, which is what the listener receives.
			    result = restTemplate.postForObject("http://203.0.113.10:80/ServerLanveZo/v1/User", httpPostVar, String.class);
		}catch(RestClientException ex){
			    Log.e("RegistrationTask", ex.toString(), ex);
		}

    	return result;
	}
	
	protected void deliverResult(String result){
        listener.onResult(2, result);
    }
	
}
