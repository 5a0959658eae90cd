/*
 * Callbacks for an API call's outcome: parsed data, an error with a code, or no connection.
 */
package com.ixlera.sdk.function;

import com.ixlera.sdk.data.IxleraData;

public interface IxleraApiFunctionListener {

    public void resultSuccess(IxleraData data);
    public void error(String message, int code);
    public void noConneciton();
}
