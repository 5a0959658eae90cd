package com.ixlera.sdk.data;

import com.ixlera.sdk.http.Response;

import java.util.List;

/**
 * Parses a server Response into a list of objects. Each implementation decides the element type.
 */
public interface IxleraData {

    /**
     * Method for call and made data response
     * @param response
     */
    public void buildDataFromResponse(Response response);
    /**
     * Method witch expend to proper custom implementation of IxleraData and return ArrayList of object
     * like clients, emails, locations
     * @return
     */
    public <T> List<T> getArrayListObjects();
}
