/*
 * Pages through promotions from the server and keeps the paging cursor between calls.
 * getAsyncPromotion builds a JSON GET from the instance's offset, limit and period, plus distance
 * and coordinates when they are set. It runs the request in the background and parses an HTTP 200
 * body with PromotionsData. Each non-empty page moves offset forward by limit, and an empty page
 * clears moreData, so repeated calls on one instance walk the list until isMoreData returns false.
 * The task keeps the Response so onPostExecute can choose onSuccess or onError from its status
 * code.
 */
package com.ixlera.sdk.promotions;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlera.sdk.function.IxleraApiFunction;
import com.ixlera.sdk.http.Request;
import com.ixlera.sdk.http.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PromotionFunction extends IxleraApiFunction {

    /**
     * Values for the period parameter; TIME_PERIOD_ACTUAL is the default.
     */
    public static final int TIME_PERIOD_ARCHIVE = 1;
    public static final int TIME_PERIOD_ACTUAL = 2;
    public static final int TIME_PERIOD_PREVIEWS = 3;

    /**
     * for List sending
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * -1 marks an unset coordinate; lat and lng are sent only when they differ from -1.
     */
    private double lat = -1;
    private double lng = -1;
    /**
     * Zero or a negative value means no distance filter; only a positive value is sent.
     */
    private double distance = 0;
    /**
     * Cleared only on an empty page, and no method in this class sets it back to true, so a fresh
     * listing needs a new instance.
     */
    private boolean moreData = true;
    private int periodTimePromotion = TIME_PERIOD_ACTUAL;

    /**
     * function for list result
     */
    private static final String listFunctionUrl = "/promotion";

    public PromotionFunction(Context context) {
        super(context);

    }

    /**
     * call api as asynch
     * @param callback pass result when will be ready
     */
    public void getAsyncPromotion(PromotionCallback callback) {

        AsyncTask<String, Void, ArrayList<Promotion>> async = new AsyncTask<String, Void, ArrayList<Promotion>>() {

            // Kept on the task so onPostExecute, on the main thread, can read the status code that
            // doInBackground received.
            private Response response;

            @Override
            protected ArrayList<Promotion> doInBackground(String... params) {
                request.addParam("offset", offset);
                request.addParam("limit", limit);
                request.addParam("period", periodTimePromotion);

                request.setContentType(Request.TYPE_JSON);
                request.setRequestMethod(Request.METHOD_GET);
                /**
                 * if distance presented
                 */
                if(distance > 0){
                    request.addParam("distance", distance);
                }

                /**
                 * if latitude presented
                 */
                if(lat != -1){
                    request.addParam("lat", lat);
                }

                /**
                 * if longitude presented
                 */
                if(lng != -1){
                    request.addParam("lng", lng);
                }

                response = executeSynchFunction(listFunctionUrl);
                // Only a 200 response is parsed; any other status returns null, and onPostExecute
                // then reports that status through onError.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    PromotionsData promotionsData = new PromotionsData();
                    promotionsData.buildDataFromResponse(response);

                    ArrayList<Promotion> result = promotionsData.getArrayListObjects();

                    /**
                     * increase offset if new items were received
                     */
                    if(result.size() == 0){
                        moreData = false;
                    }else{
                        // With limit 10, a first non-empty page moves offset from 0 to 10, so the
                        // next call asks for the following items; offset advances by the full
                        // limit even when fewer items came back.
                        offset += limit;
                    }

                    /**
                     * return result of api service
                     */
                    return result;
                }else{
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Promotion> promotions) {
                if(callback != null){
                    if(response.getResponseCode() == HttpURLConnection.HTTP_OK){
                        callback.onSuccess(promotions);
                    }else{
                        // The message is empty, so the status code is the only error detail passed
                        // on.
                        callback.onError(response.getResponseCode(), "");
                    }
                }
            }
        };
        async.execute();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isMoreData() {
        return moreData;
    }

    public int getPeriodTimePromotion() {
        return periodTimePromotion;
    }

    public void setPeriodTimePromotion(int periodTimePromotion) {
        this.periodTimePromotion = periodTimePromotion;
    }
}
