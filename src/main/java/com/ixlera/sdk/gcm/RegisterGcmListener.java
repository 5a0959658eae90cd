/*
 * Callback that receives the registration id, or null when registration failed.
 */
package com.ixlera.sdk.gcm;

public interface RegisterGcmListener {
	public void regiterFinish(String regIds);
}
