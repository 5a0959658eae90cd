package com.ixlera.sdk.coupon;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CouponData class. It builds coupon data from API response.
 *
 */
public class CouponData implements IxleraData
{
    private ArrayList<Coupon> coupons;

    /**
     * This method builds object from string response from API. It initializes object variables depending on API responses.
     * If API returns single coupon, coupon array is populated with one object.
     * @param response Response object which is returned by API function
     */
    @Override
    public void buildDataFromResponse(Response response)
    {
        // The list is replaced on every call, so a missing "data" field or a parse error leaves an
        // empty list instead of null or older results.
        coupons = new ArrayList<Coupon>();
        try
        {
            JSONObject obj = new JSONObject(response.getBodyResponse());
            if (!obj.has("data")) {
                return;
            }

            JSONObject dataObject = obj.getJSONObject("data");
            // A "coupons" array inside "data" gives one Coupon per element. Otherwise "data"
            // itself is read as a single coupon.
            if (dataObject.has("coupons")) {
                JSONArray couponArray = dataObject.getJSONArray("coupons");
                for (int i = 0; i < couponArray.length(); i++) {
                    coupons.add(new Coupon(couponArray.getJSONObject(i)));
                }
            }else
            {
                coupons.add(new Coupon(dataObject));
            }
        }catch(JSONException e)
        {
            // JSON errors are only printed. Coupons parsed before the error stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Gets parsed coupons as Coupon array
     * @return Array list of coupons
     */
    @Override
    public ArrayList<Coupon> getArrayListObjects()
    {
        return coupons;
    }
}
