package com.ixlera.sdk.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

/**
 * Function returning user coupons.
 *
 */
public class CouponListFunction extends IxleraApiFunction
{
    private static final String FUNCTION_URL = "/coupons/";

    /**
     * Defaults request ten coupons, starting from the first.
     */
    private int limit = 10;
    private int offset = 0;

    public CouponListFunction(Context context)
    {
        super(context);
    }

    /**
     * Get coupon list asynchronously. It returns preset limit (default is 10) and offset (default is 0) of coupons.
     * Callback provides Coupon array on success, or error values on error.
     *
     * @param callback Callback executed on success and on error.
     */
    public void getAsyncCouponList(final CouponListCallback callback)
    {
        new AsyncTask<Void,Void,IxleraResponseObject>() {
            @Override
            protected IxleraResponseObject doInBackground(Void... params) {
                // The token is added only when a session exists. Without one, the request is still
                // sent.
                ClientSession session = ClientSession.getClientSession(getContext());
                if (session != null) {
                    request.addParam("token",session.getLoginToken() );
                }
                // limit and offset are read when the background task runs, not when
                // getAsyncCouponList is called. A setter called in between changes this request.
                request.addParam("limit", limit);
                request.addParam("offset",offset);
                request.setRequestMethod(Request.METHOD_GET);
                request.setContentType(Request.TYPE_JSON);
                Response r = executeSynchFunction(FUNCTION_URL);
                return new IxleraResponseObject(r,new CouponData());
            }

            @Override
            protected void onPostExecute(final IxleraResponseObject response) {
                if (response.getCode() == 1)
                {
                    if (callback != null) {
                        // Raw cast. The list holds the Coupon objects built by CouponData.
                        callback.onSuccess((ArrayList) response.getData());
                    }
                }else
                {
                    if (callback != null) {
                        callback.onError(response.getCode(), response.getMessage(), response.getDescription());
                    }
                }
            }
        }.execute(null, null, null);
    }


    /**
     * Get maximum amount of coupons per request.
     * @return Limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Set maximum amount of coupons per request. If you set limit to 5 it means that request will return maximum of 5 coupons.
     * @param limit Integer limit
     */
    public void setLimit(int limit) {
        // The value is not checked and is sent to the API as is.
        this.limit = limit;
    }

    /**
     * Get offset of coupon list.
     * @return Offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Set offset of coupon list. Default is 0 (first coupons).
     * @param offset Offset in integer value.
     */
    public void setOffset(int offset) {
        // For example, with limit 10, offset 20 skips the first twenty coupons and asks for the
        // next ten.
        this.offset = offset;
    }
}
