package com.ixlera.sdk.coupon;

import java.util.ArrayList;

/**
 * Callback class for coupon list. On success returns coupons in array list. On error returns error code, message and description.
 *
 */
public interface CouponListCallback
{
    /**
     * Receives the coupons parsed from the response for the current limit and offset.
     */
    void onSuccess(ArrayList<Coupon> coupons);

    /**
     * Error callback. Provides error values. Invoked if any error occurs.
     * @param error Error code.
     * @param message Error message.
     * @param description Longer description provided by API.
     */
    void onError(int error, String message, String description);
}
