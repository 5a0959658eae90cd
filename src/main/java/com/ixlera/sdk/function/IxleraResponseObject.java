/*
 * Wraps one HTTP response. The constructor starts from the HTTP status. If the body parses as JSON
 * with an integer "code", it takes code, message and description from the body and lets the given
 * IxleraData build its list from the same response. getData then returns that list.
 */
package com.ixlera.sdk.function;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back end's answer: code, message and description from the body, and the data that the given
 * IxleraData parses from it. With no body, or one that is not JSON, the code is the HTTP status.
 */
public class IxleraResponseObject {

    private int code;
    private String message;
    private String description;
    private IxleraData data;

    public IxleraResponseObject(Response response, IxleraData data) {
        this.data = data;
        code = response.getResponseCode();
        // With no body, message and description stay null and the data is not built.
        if (response.getBodyResponse() == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject(response.getBodyResponse());
            // A missing or non-integer "code" throws here, so the code stays the HTTP status and
            // nothing below runs; e.g. HTTP 200 with body {"code":404} gives getCode 404.
            code = body.getInt("code");
            // optString gives "" for a missing key, so once code has been read these are never
            // null.
            message = body.optString("message");
            description = body.optString("description");
        } catch (JSONException e) {
            return;
        }
        if (data != null) {
            data.buildDataFromResponse(response);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Needs the IxleraData passed to the constructor to be non-null.
     */
    public List getData() {
        return data.getArrayListObjects();
    }
}
