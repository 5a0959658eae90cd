package com.ixlera.sdk.coupon;

/**
 * Callback class for activating coupon method.
 *
 */
public interface CouponActivateCallback
{
    /**
     * On success callback. Provides the activated coupon.
     * @param coupon Coupon object.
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
