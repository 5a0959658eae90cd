/*
 * Holds the result of one HttpConnection run: status code, body text and its content type. The
 * code is 0 until it is set, and HttpConnection also uses 0 for no network. The body stays null
 * until setResponse is called.
 */
package com.ixlera.sdk.http;

public class Response {

	private String dataType;
	private String textResponse;
	private int responseCode;
	
	public static String TYPE_JSON = "application/json";
	public static String TYPE_HTML = "text/html";
	public static String TYPE_XML = "XML";
	
	public Response() {
		// The type defaults to JSON before any body is stored.
		this.dataType = TYPE_JSON;
	}
	
	public void setResponse(String response, String dataType) {
		this.dataType = dataType;
		this.textResponse = response;
	}
	
	public String getBodyResponse() {
		return textResponse;
	}
	
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
