/*
 * Receives the parsed location list, or the error code, message and description.
 */
package com.ixlera.sdk.location;

import com.ixlera.sdk.data.Location;

import java.util.ArrayList;

public interface NewApiLocationCallback
{
    void onSuccess(ArrayList<Location> locationArrayList);

    void onError(int code, String message, String description);
}
