/*
 * Offers static helpers that turn parameter maps into query URLs and run GET and POST requests
 * through one shared Apache HttpClient. init returns an empty map to fill; buildUrl or appendQuery
 * turn a map into a URL for get, while post sends a map as a form body. get and post are
 * synchronized on the class, so requests through the shared client run one at a time.
 */
package com.solravik.net;

import android.content.Context;
import android.net.Uri;

import com.solravik.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpManager {

	public static HttpClient client = new DefaultHttpClient();
	/**
	 * These values are copied from App when the class is first loaded, so later changes to the App
	 * fields are not seen here.
	 */
	public static final String baseUrl = App.tagJsonUrl;
	public static final String usersApiUrl = App.userApiUrl;
	public static final String autoSearchUrl = App.autoSearchUrl;
	public static final String hotelListUrl = App.hotelListUrl;
	public static final String hotelsApiUrl = App.hotelsApiUrl;
	public static final String boutiqueUserApiUrl = App.boutiqueUserApiUrl;
	public static final String boutiqueOrderApiUrl = App.boutiqueOrderApiUrl;
	public static final String apiBaseUrl = App.apiBaseUrl;
	public static Context context;
	private static String tag = "HttpManager";

	/**
	 * Keys go in as given and values through Uri.encode; the result keeps a trailing '&' and
	 * follows the map's key order. E.g. {q: "a b"} gives baseUrl + "?q=a%20b&"; an empty map gives
	 * baseUrl + "?".
	 */
	public static String buildUrl(Map<String,String> parameters){
		String url = "?";
		
		for (Object o : parameters.keySet()) {
			url += o.toString() + "=" + Uri.encode(parameters.get(o)) + "&";
		}
		
		return baseUrl + url;
	}
	
	/**
	 * Same encoding as buildUrl but on the caller's URL; '?' is always added, so url should carry
	 * no query yet.
	 */
	public static String appendQuery(String url, Map<String,String> parameters){
		String query = "?";
		
		for (Object key:parameters.keySet()) {
			query += key.toString() + "=" + Uri.encode(parameters.get(key)) + "&";
		}
		
		return url + query;
	}
	
	/**
	 * Identical to the overload above with the arguments swapped.
	 */
	public static  String appendQuery(Map<String,String> parameters, String url){
		String query = "?";
		
		for (Object key:parameters.keySet()) {
			query += key.toString() + "=" + Uri.encode(parameters.get(key)) + "&";
		}
		
		return url + query;
	}
	
	/**
	 * Stores the context in the static field and returns a new, empty, mutable map for request
	 * parameters.
	 */
	public static Map<String,String> init(Context context){
		HttpManager.context = context;
		Map<String,String> pm = new HashMap<String,String>();		
		
		return pm;
	}
	
	/**
	 * Returns the body as a string on 200; otherwise the entity is consumed so the shared client's
	 * connection is released, and null is returned. Transport errors propagate to the caller.
	 */
	public static synchronized String get(String url) throws ClientProtocolException, IOException{
		String result;
		HttpGet request = new HttpGet(url);
		HttpResponse response = client.execute(request);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			result = EntityUtils.toString(response.getEntity());
			return result;
		}
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		
		return null;
	}
	
	public static synchronized String post(String url, Map<String, String>parameters) throws ClientProtocolException, IOException{
		String result;
		HttpPost request = new HttpPost(url);
		List<BasicNameValuePair> bps = new ArrayList<BasicNameValuePair>();
		
		for (String key:parameters.keySet()) {
			bps.add(new BasicNameValuePair(key, parameters.get(key)));

		}		
		
		// The map becomes an application/x-www-form-urlencoded body encoded as UTF-8.
		request.setEntity(new UrlEncodedFormEntity(bps, HTTP.UTF_8));				

		HttpResponse response = client.execute(request);
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			result = EntityUtils.toString(response.getEntity());
			return result;
		}		
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		
		return null;
	}
}
