/*
 * Sends a form-encoded POST to a URL and parses the whole response body as a JSON object.
 * getJSONFromUrlAction writes the URL-encoded parameters, reads the response line by line into the
 * static json string, parses that into the static jObj, and returns it. These static fields are
 * shared by every instance, and each call overwrites them. An I/O or parse failure is logged and
 * makes the method return null instead of throwing.
 */
package com.valrivik.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	InputStreamReader isr = null;
	OutputStreamWriter request = null;
	HttpURLConnection connection = null;
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	
	// constructor
	public JSONParser() {
	}

	public JSONObject getJSONFromUrlAction(String url,Map<String, String> params) {

		Log.d("HERE", "1");
		// Resetting the shared string stops a failed read from parsing the previous call's
		// response.
		json = "";
		isr = null;

		// Making HTTP request
		try {
			
			Log.d("HERE", "2");

		
			URL urlObj= new URL(url);	
			connection = (HttpURLConnection) urlObj.openConnection();
			
			// Output must be enabled before getOutputStream can carry the request body.
			connection.setDoOutput(true);
			
			 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		      connection.setRequestMethod("POST") ; 
		      
		      Log.d("PARAMETER", String.valueOf(params)) ; 
		      request = new OutputStreamWriter(connection.getOutputStream());
						
		      StringBuilder body = new StringBuilder();
		      if (params != null) {
		    	  for (Map.Entry<String, String> entry : params.entrySet()) {
		    		  if (body.length() > 0) {
		    			  body.append('&');
		    		  }
		    		  // Each key and value is URL-encoded as UTF-8 and the pairs are joined with
		    		  // '&' in the map's iteration order.
		    		  body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		    	  }
		      }
				request.write(body.toString());

				request.write("\r\n");
				request.flush();
	            request.close() ; 
		      
			// getInputStream sends the request and waits for the reply; an HTTP error status makes
			// it throw IOException, which is handled like a connection failure.
			isr = new InputStreamReader(connection.getInputStream());
			
		}catch (UnsupportedEncodingException e) {
			Log.e("Buffer Error", "1");
		} catch (IOException e) {
			Log.e("Buffer Error", "3");
		}
		
		

		try {
			Log.d("HERE", "3");
			// If the request failed, isr is null and building the reader throws; the broad catch
			// logs this and json stays empty.
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			while ((line = reader.readLine()) != null) 
		    {
		    	sb.append(line + "\n");
		    }
		    isr.close();
		    reader.close();
		    
			json = sb.toString();
			Log.e("JSON", json);
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		// try parse the string to a JSON object
		try {
			Log.d("HERE", "4");
			// An empty or non-JSON body throws here and jObj becomes null, so callers get null on
			// these failures.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			jObj = null;
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		// return JSON object
		return jObj;

	}
}
