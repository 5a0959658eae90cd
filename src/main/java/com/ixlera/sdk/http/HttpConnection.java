/*
 * Runs a Request through Apache HttpClient and records the outcome in one Response owned by the
 * instance. executeSynch does the work on the caller's thread. Used as an AsyncTask,
 * doInBackground does the same work and onPostExecute reports to the listener by connectivity and
 * status. Connectivity is checked once in the constructor, for onPostExecute, and again before
 * each send, where no network gives code 0. runApacheHttpConnection chooses GET, PUT or PATCH from
 * the method and sends every other method as POST.
 */
package com.ixlera.sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnection  extends AsyncTask<Request, Void, Response> {

	private HttpConnectionListener listener;
	private static final String TAG="HTTP_CONNECTION";
	/**
	 * Every run writes into this same object, so a body from an earlier run remains when a later
	 * run gets a non-200 status.
	 */
	private Response response;
	/**
	 * 1 means a network was up when the instance was built and 0 means it was not; only
	 * onPostExecute reads this value.
	 */
	private int connectionStatus=1;
	private Context context;
	private Request request;
	
	public HttpConnection(Context context) {
		this.context = context;
		response = new Response();
		if(!isConnection()) {
			connectionStatus = 0;
		}
	}
	public Response executeData(Request request) {
		this.request = request;
		return null;
	}
	protected void onPreExecute() {
		
	}
	
	/**
	 * Blocks the calling thread until the exchange finishes or fails.
	 */
	public Response executeSynch(Request request) {
		this.request = request;
		return runApacheHttpConnection();
	}
	
    protected Response doInBackground(Request... request) {
    	
    	// Only the first request passed to execute is used.
    	this.request = request[0];    
    	return runApacheHttpConnection();
    }
    
    protected void onPostExecute(Response response) {
    	if(listener!=null) {
    		if(connectionStatus!=1) {
    			listener.noConnection();
    		} else {
    		// Only 200 counts as success; a 201, for example, goes to errorLoadData.
    		if(this.response.getResponseCode() == 200 ) {
        		listener.successLoadData(this.response);
        	} else {
        		listener.errorLoadData(response);
        	}
    		}
    	}
    }
    private Response runApacheHttpConnection() {
    	
    	if(!isConnection()) {
    		// Code 0 marks no network, which keeps it apart from the 500 used for local failures.
    		response.setResponseCode(0);
    	} else {
	    	if(request.isGetRequest()) {
	    		createGetRequest();
	    	} else {
	    		if(request.isPutRequest()) {
	    			createPutRequest();
	    		} 
	    		else {
	    			if(request.isPatchRequest()) {
	    				createPatchRequest();
	    			} else {
	    				// Any method other than GET, PUT or PATCH, DELETE included, goes out as
	    				// POST with a body.
	    				createPostRequest();		
	    			}
	    		}
	    	}
    	}
    	return response;
    }
    private void createGetRequest() {
    	
    	// Params go into the query string. The "?" is added even when there are no params, so
    	// ".../x" becomes ".../x?".
    	HttpGet requestApache = new HttpGet(request.getUrl()+"?"+request.getUrlQuery());
    	executeRequest(requestApache);
    }
    private void createPutRequest() {
    	
    	HttpPut requestApache = new HttpPut(request.getUrl());
    	try {
    		Log.d(TAG, request.getRequestBody());
			// The body is the JSON of the params for TYPE_JSON and empty for any other type. A
			// failure to encode is recorded as 500.
			requestApache.setEntity(new ByteArrayEntity(request.getRequestBody().getBytes("UTF8")));
			executeRequest(requestApache);
		} catch (UnsupportedEncodingException e) {
			response.setResponseCode(500);
			e.printStackTrace();
		}
    }
    private void createPatchRequest() {
    	
    	HttpPatch requestApache = new HttpPatch(request.getUrl());
    	try {
    		Log.d(TAG, request.getRequestBody());
			requestApache.setEntity(new ByteArrayEntity(request.getRequestBody().getBytes("UTF8")));
			executeRequest(requestApache);
		} catch (UnsupportedEncodingException e) {
			response.setResponseCode(500);
			e.printStackTrace();
		}
    }
    private void createPostRequest() {
    	
    	HttpPost requestApache = new HttpPost(request.getUrl());
    	try {
    		Log.d(TAG, request.getRequestBody());
			requestApache.setEntity(new ByteArrayEntity(request.getRequestBody().getBytes("UTF8")));
			executeRequest(requestApache);
		} catch (UnsupportedEncodingException e) {
			response.setResponseCode(500);
			e.printStackTrace();
		}
    }
    private void executeRequest(HttpRequestBase requestApache) {
		// Content-Type carries a charset suffix and Accept does not. Custom headers are added
		// after these, so a header with the same name is sent twice instead of replacing the
		// first.
		requestApache.addHeader("Content-Type", request.getContentType()+"; charset=utf-8");
		requestApache.addHeader("Accept", request.getContentType()); 
    	
		Iterator<IxleraValuePair> headers = request.getHeaders();
		
		while(headers.hasNext()) {
			IxleraValuePair pair = headers.next();
			requestApache.addHeader(pair.getName(), pair.getValue().toString());
		}
		
		requestApache.getAllHeaders();
		
		HttpResponse responseApache = null;
    	try {
			responseApache = executeRequestClient(requestApache);
			
			// Only a 200 body is stored on the response. For other statuses the code is stored and
			// the body, when there is one, is read and printed.
			if(responseApache.getStatusLine().getStatusCode() == 200) {
				String outputString = "";
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseApache.getEntity().getContent()));
				
				response.setResponseCode(responseApache.getStatusLine().getStatusCode());
				
				String line = reader.readLine();
				while(line != null) {
					// Lines are joined with no separator, so the line breaks are dropped; "{\n}"
					// is stored as "{}".
					outputString += line;
					line = reader.readLine();
				}
				System.out.println(outputString);
				// The data type comes from the request's content type, not from the server's
				// Content-Type header.
				response.setResponse(outputString, request.getContentType()); 
				
				} else {
					// For a non-200 status only the code is stored; the body is read for printing
					// and then discarded.
					response.setResponseCode(responseApache.getStatusLine().getStatusCode());
					if(responseApache.getEntity()!=null) {
					String outputString = "";
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseApache.getEntity().getContent()));
					
					String line = reader.readLine();
					while(line != null) {
						outputString += line;
						line = reader.readLine();
					}
					System.out.println(outputString);
					}
				}
			
		} 
		catch (ClientProtocolException e) {
			// Protocol errors and I/O errors both become 500, the same code an encoding failure or
			// a real server 500 produces.
			response.setResponseCode(500);
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			response.setResponseCode(500);
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
    }
    public HttpResponse executeRequestClient(HttpRequestBase requestApache) throws ClientProtocolException, IOException {
    	// Each call builds a new client.
    	HttpClient client = new DefaultHttpClient();
    	
    	return client.execute(requestApache);
    }
    
	/**
	 * This variant uses HttpURLConnection. It opens the connection and writes the body before
	 * checking connectivity. Unlike the Apache path, it stores the body for every status.
	 */
	private Response runHttpConnection() {
		HttpURLConnection connection = createConnection();
		BufferedReader reader = null;
		if(!isConnection()) {
			response.setResponseCode(0);
			return response;
		}
		if(connection==null) {
			response.setResponseCode(500);
			return response;
		}
		try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		}
		   catch (Exception ex) {
		     // getInputStream throws for error statuses, so the error stream is read instead. When
		     // there is none, only the code is stored.
		     reader = getErrorStream(connection);
		}
		try {
			response.setResponseCode(connection.getResponseCode());
			if(reader!=null) {
				String returnData = "";
				String line = reader.readLine();
				while(line!=null) {
					returnData += line;
					line = reader.readLine();
				}
				
				response.setResponse(returnData, request.getContentType());
			}
		} catch (IOException e) {
			response.setResponseCode(500);
			e.printStackTrace();
		}
		return response;
	}
	
	private BufferedReader getErrorStream(HttpURLConnection connection) {

	    InputStream in = connection.getErrorStream();

	    if (in == null) {

	        return null;
	    }  

	    InputStreamReader reader = new InputStreamReader(in);
	    return new BufferedReader(reader);
	}
	private boolean isConnection() {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
		// True only when an active network exists and reports itself connected.
		if(networkInfo!=null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes createJsonBody for every method except GET, whatever the content type. Returns null
	 * on URL or I/O errors, which runHttpConnection turns into 500.
	 */
	private HttpURLConnection createConnection() {
		
		try {
			URL url = new URL(request.getUrl());
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setUseCaches(request.isCache());
			connection.setRequestMethod(request.getRequestMethod());
			connection.setRequestProperty ("Content-Type", request.getContentType()+"; charset=utf-8");
			connection.setRequestProperty ("Accept", request.getContentType()); 
			
			connection.setDoInput(true);
			if(request.isGetRequest()) {
				connection.setDoOutput(false);
			} else {
				connection.setDoOutput(true);
				
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(request.createJsonBody());
				writer.flush();
			}
			return connection;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only later connectivity checks use the new context; connectionStatus keeps the value
	 * computed in the constructor.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	
	
}
