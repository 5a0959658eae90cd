/*
 * Callback that UrlImageView invokes on the UI thread after it has set a downloaded bitmap.
 */
package com.ixlera.widgets;

public interface ImageViewListenerInterface {

	public void successOnLoad(UrlImageView view);

}
