/*
 * Shows a remote image in an ImageView and lets only one DownloadImage task run at a time across
 * all instances, using a static flag, lock and queue. setUrl or startLoadImage either starts a
 * task or queues the view. When a task finishes its background work, it clears the flag and starts
 * the next queued view. The task fetches the bytes over HTTP, decodes them, optionally trims white
 * space from the top and records the bitmap size, then on the UI thread sets the bitmap and calls
 * the listener. onSizeChanged and the Runnable path pick CENTER_CROP or FIT_CENTER by comparing
 * the bitmap and view aspect ratios.
 */
package com.ixlera.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UrlImageView extends ImageView implements Runnable {

	private static final String TAG = "UrlImageView";

	// The URL of the remote image
	private String url;
	
	private Thread thread;
	
	private Handler handler;
	
	private ImageViewListenerInterface listener = null;
	
	/**
	 * When true, which is the default, setUrl starts or queues the download at once.
	 */
	private boolean loadImageAfterSet = true;
	
	private boolean fitWhiteSpace = false;
	
	/**
	 * Set by the background task when a bitmap decodes; callers can also reset it.
	 */
	private boolean bitmapIsLoaded = false;
	
	/**
	 * Size of the last decoded bitmap after any trimming; it is 0 until then, and onSizeChanged
	 * reads it.
	 */
	private int oWidth;
	private int oHeight;
	
	/**
	 * Task for this view's current download, which cancelDownload stops.
	 */
	private DownloadImage downloadImage;
	/**
	 * Shared by all instances; it guards isLoaded and the hand-off to the next queued view.
	 */
	private static Object lock = new Object();
	
	private boolean trimTop = false;

    // Views waiting for their download while another one is in progress
    private static LinkedBlockingQueue<UrlImageView> imageQueue = new LinkedBlockingQueue<UrlImageView>();
	
	/**
	 * True from the moment any instance starts a DownloadImage task until that task hands off to
	 * the next queued view.
	 */
	private static boolean isLoaded = false;

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		initView();
	}

	public UrlImageView(Context context) {
		super(context);
		initView();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		float bHeight = getoHeight();
    	float bWidth = getoWidth();
    	
    	float vHeight = getHeight();
    	float vWidth = getWidth();
    	
    	// A bitmap that is taller than the view in proportion fills the view by cropping: a
    	// 400x800 bitmap (ratio 2.0) in a 600x300 view (0.5) gets CENTER_CROP. Before any load
    	// oWidth and oHeight are 0, so 0/0 gives NaN, the test fails, and FIT_CENTER is used.
    	if(bHeight/bWidth > vHeight/vWidth) {
    		if(!getScaleType().equals(ScaleType.CENTER_CROP))
    			setScaleType(ScaleType.CENTER_CROP);
    	}else {
    		if(!getScaleType().equals(ScaleType.FIT_CENTER))
    			setScaleType(ScaleType.FIT_CENTER);
    	}
	}
	
	protected void initView(){
		
		if (this.isInEditMode()==true) return;
	}
	
	
	public ImageViewListenerInterface getListener() {
		return listener;
	}

	public void setListener(ImageViewListenerInterface listener) {
		this.listener = listener;
	}

	/**
	 * The remote image URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The remote image URL
	 */
	public void setUrl(String url) {
		this.url = url;
		
		// When the flag is false, the caller must call startLoadImage itself after setting the
		// URL.
		if(loadImageAfterSet)
			startLoadImage();
		
	}

	/**
	 * Start the downloading of the remote image file, or queue this view if a download is already running
	 */
	public void startLoadImage() {
			
		// When a download is already running, this view is queued once. A second call while it
		// waits does not add a duplicate. The lock is the one the finishing download holds to clear
		// the flag and poll, so no view is queued after the last poll.
		synchronized (lock) {
			if(!isLoaded) {
				isLoaded = true;
				downloadImage = new DownloadImage();
				Log.d(TAG,url);
				downloadImage.execute(url);
			}else {
				try {
					
					if(!imageQueue.contains(this))
						imageQueue.put(this);
					
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void cancelDownload() {
		// Shutting down the client's connection manager stops a request in progress, and
		// cancel(true) also interrupts the task's thread.
		if(downloadImage != null) {
			if(downloadImage.httpClient != null)
				downloadImage.httpClient.getConnectionManager().shutdown();
				
			downloadImage.cancel(true);
			
		}
		// Clears the shared queue, so views queued by any instance are dropped, not only this one.
		imageQueue.clear();
	}
	
	private Bitmap clearWhitePixels(Bitmap bit) {
		boolean notWhitePixel = false;
		int notWhitePixelHeight = 0;

		// Resize bitmap to the screen width
		WindowManager mWinMgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = mWinMgr.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Only shrinks the image: one narrower than the screen keeps its size. A 2000x3000 image
		// on a 1000-wide screen becomes 1000x1500. If the scaled height would reach 4096, the
		// image stays at full size.
		if(screenWidth < bit.getWidth()){

			int newHeight = bit.getHeight() * screenWidth / bit.getWidth();

			Log.d(TAG,String.valueOf(newHeight) + "; " + screenWidth + "; " + bit.getWidth() + "; " + bit.getHeight());

			if(newHeight < 4096)
				bit = Bitmap.createScaledBitmap(bit, screenWidth, newHeight, true);
		}

		// Records the first row that holds a pixel whose red, green or blue is below 255; alpha is
		// ignored.
		for(int j = 0; j < bit.getHeight(); j++) {
			for(int i = 0; i < bit.getWidth(); i++) {
				int color = bit.getPixel(i, j);
				if(Color.red(color) != 255 || Color.green(color) != 255 || Color.blue(color) != 255) {
					if(!notWhitePixel) {
						notWhitePixelHeight = j;
						notWhitePixel = true;
						break;
					}
				}
				if(notWhitePixel) break;
			}
		}

		// Trim the white area above the first non-white row, keeping a 60px margin
		if(notWhitePixelHeight - 60 > 0) {
			Bitmap newBitmap = Bitmap.createBitmap(bit, 0, notWhitePixelHeight - 60, bit.getWidth(), bit.getHeight() - (notWhitePixelHeight - 60));
			// The source is recycled only after the crop has been taken from it, and the caller
			// receives the new bitmap.
			bit.recycle();

			return newBitmap;
		}else {
			return bit;
		}
		
		
	}
	

	
	public int getoWidth() {
		return oWidth;
	}

	public int getoHeight() {
		return oHeight;
	}

	

	/**
	 * Download the remote image and show it on the UI thread
	 */
	@Override
	public void run() {
		try{
			
			// The local URL shadows the field, so the string is read through this.url.
			URL url = new URL(this.url);
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
			connection.connect();  
			InputStream inputStream = connection.getInputStream();  

			Bitmap bit = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			connection.disconnect();
			
			if(fitWhiteSpace)
			{	bit = clearWhitePixels(bit);
			}
			
			// A final copy lets the UI runnable capture the bitmap; the cast below requires the
			// view's context to be an Activity.
			final Bitmap source = bit;
			
			((Activity) getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					float bHeight = source.getHeight();
			    	float bWidth = source.getWidth();
			    	
			    	float vHeight = getHeight();
			    	float vWidth = getWidth();
			    	
			    	// Before layout the view measures 0x0, so the scale type is left as it is
			    	// rather than dividing by zero.
			    	if(vHeight != 0 && vWidth !=0) {
				    	if(bHeight/bWidth > vHeight/vWidth) {
				    		setScaleType(ScaleType.CENTER_CROP);
						}else {
							setScaleType(ScaleType.FIT_CENTER);
							} 
			    	}

					UrlImageView.this.setImageBitmap(source);
					
					bitmapIsLoaded = true;
					
					// The size is recorded before the listener runs, so successOnLoad can read
					// getoWidth and getoHeight.
					oWidth = source.getWidth();
					oHeight = source.getHeight();
					
					if(listener != null) listener.successOnLoad(UrlImageView.this);
					
				}
			});
			
			
		}catch(MalformedURLException ex){
			ex.printStackTrace();
		}
		catch (IOException e) {  
			e.printStackTrace();  
		}
	}
	
	public void setLoadImageAfterSet(boolean loadImageAfterSet) {
		this.loadImageAfterSet = loadImageAfterSet;
	}
	
	
	public void setFitWhiteSpace(boolean fit) {
		this.fitWhiteSpace = fit;
	}

	public boolean isBitmapIsLoaded() {
		return bitmapIsLoaded;
	}

	
	public void setBitmapIsLoaded(boolean bitmapIsLoaded) {
		this.bitmapIsLoaded = bitmapIsLoaded;
	}
	
	
	public boolean isTrimTop() {
		return trimTop;
	}
	
	public void setTrimTop(boolean trimTop) {
		this.trimTop = trimTop;
	}

	private Bitmap resizeImage(Bitmap bit) {
		Bitmap bitmap = null;
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		
		// Crops only when the bitmap exceeds the layout height by more than 60 but less than 150
		// pixels. With a layout height of 400 and a 500-pixel bitmap, it keeps the bottom
		// getHeight() rows, starting at 500 minus getHeight().
		if(params.height + 60 < bit.getHeight()) {
			
			if(bit.getHeight() - params.height < 150)
				bitmap = Bitmap.createBitmap(bit, 0, (bit.getHeight() - getHeight()), bit.getWidth(), getHeight());
			else
				bitmap = bit;
			
		}else
			bitmap = bit;
		
		return bitmap;
	}
	
	private class DownloadImage extends AsyncTask<String, Void, Bitmap>
	{
        /**
         * Kept as a field so cancelDownload can shut down its connection manager from another
         * thread.
         */
        public HttpClient httpClient;

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bit = null;
			BitmapFactory.Options options=new BitmapFactory.Options();
		    options.inPreferredConfig= Bitmap.Config.RGB_565;
			
			if(bit == null) {
				try {
					
					// Only a 200 status yields a bitmap; any other status leaves bit null.
					HttpUriRequest request = new HttpGet(params[0]);
					
		        	httpClient = new DefaultHttpClient();
		            HttpResponse response = httpClient.execute(request);		
		            
		            if(response.getStatusLine().getStatusCode() == 200) {
		            	HttpEntity httpEntity = response.getEntity();
		                byte[] imageBytes = EntityUtils.toByteArray(httpEntity);
		                
		                // decodeByteArray returns null for data it cannot read. A later call on
		                // bit then throws, and the RuntimeException catch lets the method go on to
		                // the hand-off.
		                bit = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		                
		                if(fitWhiteSpace)
		                	bit = clearWhitePixels(bit);
		                
		                bitmapIsLoaded = true;
		    			
		    			oWidth = bit.getWidth();
		    			oHeight = bit.getHeight();
		            }
		            
				}catch (MalformedURLException ex){
					ex.printStackTrace();
				}
				catch (IOException e) {  
					e.printStackTrace();	
				}
				catch (RuntimeException e) {
					e.printStackTrace();
				}
				// Closes the client's connections whether or not the request succeeded.
				if(httpClient != null)
					httpClient.getConnectionManager().shutdown();
				
			
			}
			
			if(bit != null) {
				bitmapIsLoaded = true;		    			
    			oWidth = bit.getWidth();
    			oHeight = bit.getHeight();
			}
			
			// Start the next queued view, if any
			UrlImageView waiterView = null;
			
			// Yields the next waiting view, or null when the queue is empty.
			synchronized (lock) {
				isLoaded = false;
				
				waiterView = imageQueue.poll();
				
				while(waiterView == null) {
					if(!imageQueue.isEmpty()) {
						waiterView = imageQueue.poll();
					}else {
						break;
					}
				}
			}
			
			// The flag is already clear, so the next view starts its own task, or queues itself
			// again if another view took the flag first.
			if(waiterView != null)
				waiterView.startLoadImage();
	          
			return bit;
		}

		@Override
		protected void onCancelled() {
			// A task cancelled before it ran never cleared the flag, so later views could only queue.
			isLoaded = false;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. A null result means a non-200 status, an exception or data
			// that would not decode.
			if(result != null ) {
				setImageBitmap(result);
		        if(listener != null) listener.successOnLoad(UrlImageView.this);
			}else {
				Log.d(TAG,"Bitmapa jest null");
			}
			System.gc();
		}
	}

}
