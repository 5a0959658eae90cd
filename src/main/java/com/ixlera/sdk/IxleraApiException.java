/*
 * Checked exception that carries only a message string.
 */
package com.ixlera.sdk;

public class IxleraApiException extends Exception {
  public IxleraApiException(String msg) {
    super(msg);
  }
}
