/*
 * Fetches one coupon by id on a background thread, requesting the coupon path with that id
 * appended and parsing the reply into coupons. The first parsed coupon goes to onSuccess; other
 * outcomes reach onError with the API's code, message and description.
 */
package com.ixlera.sdk.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

/**
 * Function for getting details of coupon.
 *
 */
public class CouponFunction extends IxleraApiFunction
{
    /**
     * Base path; the coupon id is appended per request, so id abc gives /coupons/abc.
     */
    private static final String FUNCTION_URL = "/coupons/";

    public CouponFunction(Context context)
    {
        super(context);
    }

    /**
     * Obtain details of coupon.
     * @param couponId Unique coupon id.
     * @param callback Callback for function.
     */
    public void getCouponDetails(String couponId, final CouponDetailsCallback callback)
    {
        new AsyncTask<String,Void,IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(String... args) {
                ClientSession session = ClientSession.getClientSession(getContext());
                if (session != null) {
                    // Without a stored session the request is still sent, just with no token.
                    request.addParam("token", session.getLoginToken());
                }
                // The id is sent both as a parameter and in the path.
                request.addParam("uuid", args[0]);
                request.setRequestMethod(Request.METHOD_GET);
                request.setContentType(Request.TYPE_JSON);
                Response r = executeSynchFunction(FUNCTION_URL + args[0]);
                return new IxleraResponseObject(r, new CouponData());
            }

            @Override
            protected void onPostExecute(final IxleraResponseObject ixleraResponse) {
                // A success without a parsed coupon goes to onError.
                if (ixleraResponse.getCode() == 1 && !ixleraResponse.getData().isEmpty())
                {
                    if (callback != null) {
                        // Only the first coupon is returned, even if the reply parsed into
                        // several.
                        callback.onSuccess((Coupon) ixleraResponse.getData().get(0));
                    }
                }else
                {
                    // A null callback drops the result.
                    if (callback != null) {
                        callback.onError(ixleraResponse.getCode(), ixleraResponse.getMessage(), ixleraResponse.getDescription());
                    }
                }
            }
        }.execute(couponId);
    }
}
