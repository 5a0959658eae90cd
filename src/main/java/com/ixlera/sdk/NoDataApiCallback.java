package com.ixlera.sdk;

/**
 * Callback to use with those api functions that don't returns any result data
 */
public interface NoDataApiCallback {
  /**
   * Called once the call completes; no result data is passed.
   */
  public void onSuccess();

  /**
   * Called on failure with a status code, a message and the error details.
   */
  public void onError(int statusCode, String message, String errors);
}
