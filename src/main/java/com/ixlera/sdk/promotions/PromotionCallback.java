/*
 * Callback for promotion loads: the list, or a code and message.
 */
package com.ixlera.sdk.promotions;

import java.util.ArrayList;

public interface PromotionCallback {
    void onSuccess(ArrayList<Promotion> promotions);
    void onError(int code, String message);
}
