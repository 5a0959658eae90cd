/*
 * Marks a coupon as used by sending a PUT request with its uuid, the current time and the stored
 * login token on a background thread. Without a stored client session no request is sent and the
 * background step returns null. The result step then reports code 1 as success with the coupon
 * passed in, and sends any other outcome to onError.
 */
package com.ixlera.sdk.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.GregorianCalendar;

/**
 * Activate coupon without any form. Client needs to be logged in order for function to not return NO_LOGIN_ERROR error.
 *
 */
public class ActivateCouponFunction extends IxleraApiFunction
{
    private static final String FUNCTION_URL = "/coupons/use";
    /**
     * Reported with the message "user_no_login" and an empty description when no session exists,
     * since no request is made in that case.
     */
    public static final int NO_LOGIN_ERROR = 403;

    public ActivateCouponFunction(Context context)
    {
        super(context);
    }

    /**
     * Activate coupon function. Uses coupon UUID (received from other function)
     * @param coupon Coupon object, obtained from other API function.
     * @param callback Activate callback.
     */
    public void activateCoupon(Coupon coupon, final CouponActivateCallback callback)
    {
        new AsyncTask<Coupon,Void,IxleraResponseObject>() {
            // Holds the coupon given to execute so onPostExecute can return the same object to
            // onSuccess; inside this task the name coupon means this field, not the method
            // parameter, so it must be set before the uuid is read.
            private Coupon coupon;
            @Override
            protected IxleraResponseObject doInBackground(Coupon... params) {
                this.coupon = params[0];
                ClientSession session = ClientSession.getClientSession(getContext());
                if (session != null) {
                    request.setRequestMethod(Request.METHOD_PUT);
                    request.setContentType(Request.TYPE_JSON);
                    request.addParam("uuid",coupon.getUuid());
                    // Milliseconds divided by 1000 and truncated to whole seconds, so 12,345 ms
                    // gives 12.
                    request.addParam("time", (int)( GregorianCalendar.getInstance().getTime().getTime()/1000));
                    request.addParam("token",session.getLoginToken());
                    Response r = executeSynchFunction(FUNCTION_URL);
                    return new IxleraResponseObject(r,null);
                } else
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final IxleraResponseObject response) {
                // With a null callback the outcome is dropped.
                if (callback != null) {
                    if (response == null)
                    {
                        callback.onError(NO_LOGIN_ERROR, "user_no_login", "");
                        return;
                    }
                    if (response.getCode() == 1){
                        callback.onSuccess(this.coupon);
                    }else
                    {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }
            }
        }.execute(coupon);
    }
}
