package com.ixlera.sdk.coupon;

/**
 * Callback for getting details of coupon.
 *
 */
public interface CouponDetailsCallback
{
    /**
     * On success callback. Provides Coupon object.
     * @param coupon Single Coupon object with all details.
     */
    void onSuccess(Coupon coupon);

    /**
     * Error callback. Provides error values. Invoked if any error occurs.
     * @param error Error code.
     * @param message Error message.
     * @param description Longer description provided by API.
     */
    void onError(int error, String message, String description);
}
