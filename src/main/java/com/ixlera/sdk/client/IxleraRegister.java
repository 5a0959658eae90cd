package com.ixlera.sdk.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

/**
 * Simple Client Register class. Client is identified by email and password.
 */
public class IxleraRegister extends IxleraApiFunction
{
    private static final String FUNCTION_URL = "/client/register";

    /**
     * Tag used for every debug log line of this class.
     */
    protected static final String TAG = "IXLERA_REGISTER";

    /**
     * These are codes a caller can compare with the error passed to onError. This class never
     * checks them itself.
     */
    public static final int CLIENT_EXISTS = 10101;
    public static final int PARAMETER_MISSING = 401;
    public static final int INCORRECT_MAIL = 2;
    public static final int INCORRECT_PASSOWRD = 3;

    public IxleraRegister(Context context)
    {
        super(context);
    }

    /**
     * This function registers Client in API. This method is used to register user
     * (using simple email/password authorization).
     *
     * @param password Desired password of user.
     * @param email Desired login of user (email).
     * @param callback Callback for the result. If any error occurs then error callback method is executed.
     */
    public void registerClient(String password, String email, final RegisterCallback callback) {
        new AsyncTask<String,Void,IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(String... params) {
                // This order must match execute(email, password) below, not the method's
                // (password, email) parameter order.
                String email = params[0];
                String password = params[1];
                request.addParam("email", email);
                request.addParam("password", password);
                request.setRequestMethod(Request.METHOD_POST);
                request.setContentType(Request.TYPE_JSON);
                Response r = executeSynchFunction(FUNCTION_URL);
                // The whole response body is written to the debug log.
                Log.d(TAG,r.getBodyResponse());
                // No data parser is given because success carries no payload, which is why
                // onSuccess takes no arguments.
                return new IxleraResponseObject(r, null);
            }

            @Override
            protected void onPostExecute(final IxleraResponseObject response) {
                // Without a callback the result is only logged and then dropped.
                if (callback == null) {
                    Log.d(TAG, "Callback is null");
                    return;
                }
                if (response.getCode() == 1) {
                    callback.onSuccess();
                }else
                {
                    callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                }
            }
        }.execute(email,password);
    }
}
