/*
 * Describes one HTTP call: URL, method, content type, cache flag, an ordered list of params and
 * extra headers. HttpConnection turns the params into a query string for GET and into a JSON body,
 * for JSON requests, otherwise. Method and content type have no defaults, so both must be set
 * before the is*Request checks or getRequestBody run.
 */
package com.ixlera.sdk.http;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private String url;
	public static final String TAG = "REQUEST";
	public static String METHOD_PATCH = "PATCH";
	public static String METHOD_POST = "POST";
	public static String METHOD_PUT = "PUT";
	public static String METHOD_GET = "GET";
	public static String METHOD_DELETE = "DELETE";
	
	public static String TYPE_JSON = "application/json";
	public static String TYPE_HTML = "text/html";
	
	private String requestMethod;
	
	/**
	 * Only the HttpURLConnection path reads this flag.
	 */
	private boolean cache = true;
	private ArrayList<IxleraValuePair> requestParams;
	private ArrayList<IxleraValuePair> headerParams;
	private String contentType;
	
	
	
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Request() {
		requestParams = new ArrayList<IxleraValuePair>();
		headerParams = new ArrayList<IxleraValuePair>();
	}
	
	public void addParam(String name, String param) {
		
		requestParams.add(new IxleraValuePair(name, param));
	}
	/**
	 * Values are kept as objects, so createJsonBody writes numbers and booleans as JSON types.
	 * String arguments take the String overload.
	 */
	public void addParam(String name, Object param) {
		
		requestParams.add(new IxleraValuePair(name, param));
	}
	/**
	 * Removes only the first pair with this name. The break also stops iteration right after the
	 * list is changed, which avoids a ConcurrentModificationException.
	 */
	public void removeParam(String name) {
		Iterator<IxleraValuePair> parameters = requestParams.iterator();
		IxleraValuePair pair;
		
		while(parameters.hasNext()) {
			pair = parameters.next();
			if(pair.getName().equals(name)) {
				requestParams.remove(pair);
				break;
			}
		}
	}
	public void removeAllParams() { 
		requestParams.clear();
	}
	public String getRequestBody() {
		// Any content type other than TYPE_JSON gives an empty body; a TYPE_HTML POST, for
		// example, sends nothing.
		if(contentType.equals(TYPE_JSON)) {
			return createJsonBody();
		} else {
			return "";
		}
	}
	public String getUrlQuery() {
		String query = "";
		IxleraValuePair pair;
		for(int i=0;i<requestParams.size(); i++) {
			pair = requestParams.get(i);
			if(i!=0) {
				query += "&";
			}
			// Names are not encoded and values are, with null written as "null"; ("q", "a b")
			// becomes "q=a%20b".
			query += pair.getName()+"="+Uri.encode(String.valueOf(pair.getValue()));
		}
		return query;
	}
	public void addHeader(String name, String value) {
		headerParams.add(new IxleraValuePair(name, value));
	}
	public Iterator<IxleraValuePair> getHeaders() {
		return headerParams.iterator();
	}
	public boolean isGetRequest() {
		if(requestMethod.equals(METHOD_GET)) {
			return true;
		} else {
			return false;
		}
	}
	public void setCache(boolean cache) {
		this.cache = cache;
	}
	public boolean isCache() {
		return cache;
	}
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	protected String createJsonBody() {
		JSONObject object = new JSONObject();
		IxleraValuePair pair;
		Iterator<IxleraValuePair> parameters = requestParams.iterator();
		while(parameters.hasNext()) {
			pair = parameters.next();
			try {
				// put replaces an earlier value under the same name, so the last duplicate wins. A
				// pair that put rejects is skipped after its stack trace is printed.
				object.put(pair.getName(), pair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object.toString();
	}
	public boolean isPutRequest() {
		if(requestMethod.equals(METHOD_PUT)) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isPatchRequest() {
		if(requestMethod.equals(METHOD_PATCH)) {
			return true;
		} else {
			return false;
		}
	}
	
}
