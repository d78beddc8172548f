/*
 * Posts a JSON string to a URL with Apache HttpClient and returns the response body as text.
 * postUrl uses a fresh client per call, sets the JSON headers and body, lets getUrl read the
 * response, then shuts the client down. Protocol and I/O failures are printed and leave an empty
 * string.
 */
package com.velrazo.driver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SysInternet {
	public static String postUrl(String pUrlPath, String pMessage) {
		String _result = "";
		HttpClient _http = new DefaultHttpClient();
		HttpPost _post = new HttpPost(pUrlPath);

	    // Wrap the JSON message as the request body
	    StringEntity _entity = null;
		_post.addHeader("Accept", "text/json");  
		_post.addHeader("Content-Type", "application/json");
		try {
			_entity = new StringEntity(pMessage);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		_entity.setContentType("application/json");
		_post.setEntity(_entity);
		try {
			_result = getUrl(_http.execute(_post));
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Shutdown comes after getUrl has read the whole body, since it closes the connections the
		// stream reads from.
		_http.getConnectionManager().shutdown();
		return _result;
	}
	
	public static String getUrl(HttpResponse pResponse) {
    	InputStream _stream = null;
    	try {
			_stream = pResponse.getEntity().getContent();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if (_stream == null) {
			return "";
		}
      // InputStreamReader without a charset decodes with the platform default.
      BufferedReader _reader = new BufferedReader(new InputStreamReader(_stream));
      StringBuilder _str = new StringBuilder();

      String line = null;
      try {
			while((line = _reader.readLine()) != null)  {
			  // readLine strips line endings and every line gets a newline back, so a body of abc
			  // returns abc followed by a newline. A read error keeps the lines already read.
			  _str.append(line + "\n");
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
      try {
		_stream.close();
	} catch (IOException e1) {
		e1.printStackTrace();
	}

      return _str.toString();
	}
}
