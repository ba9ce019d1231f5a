package com.fendevik.ef_android_framework.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Performs asynchronous loading of images from a URL.
 *
 */
public class EFAsyncImage {
    
    /* Private Attributes */
    private String mUrlLoading;
    private OpenConnectionTask mConnectionTask;
    private Timer mLoadingTimer;

    /* Interfaces */
    public interface EFAsyncImageCallback {
        void success(Bitmap image);
        void failure();
    };

    /* Protected Attributes */
    protected String mUrl;
    protected EFAsyncImageCallback mCallback;
    protected long mLoadDelay;
    protected EFDataCache mDataCache;

    /* Public Accessors */
    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String url) {
        mUrl = url;
    }
    public EFAsyncImageCallback getCallback() {
        return mCallback;
    }
    public void setCallback(EFAsyncImageCallback callback) {
        mCallback = callback;
    }
    public EFDataCache getDataCache() {
        return mDataCache;
    }
    public void setDataCache(EFDataCache dataCache) {
        mDataCache = dataCache;
    }

    // Returns a boolean indicating whether or not a URL points to a remote
    // (http/https) image.
    // @param url The URL to be tested.
    // return A boolean indicating whether the URL starts with "http".
    public static boolean isRemoteImage(String url) {
        if (url != null && url.length() >= 4) {
            String prefix = url.substring(0,4);
            // @warning str.substring() returns [m,n) rather than [m,n]
            boolean result = prefix.equalsIgnoreCase("http");
            return result;
        }
        return false;
    }

    // Hook for modifying an image URL; currently returns the URL unchanged.
    // @param url The URL to be modified.
    // @return The URL as is.
    public static String urlWithModifier(String url) {
        return url;
    }

    /**
     * Constructor. Pass in a URL of the image to be loaded and a callback,
     * optionally with a load delay and a data cache used to store the
     * downloaded image for future use.
     */
    public EFAsyncImage(String url,
                        EFAsyncImageCallback callback) {
        mUrl = url;
        mCallback = callback;
        this.load();
    }
    
    public EFAsyncImage(String url,
                        EFAsyncImageCallback callback,
                        long loadDelay,
                        EFDataCache dataCache) {
        mUrl = url;
        mCallback = callback;
        mLoadDelay = loadDelay;
        mDataCache = dataCache;
        this.load();
    }
    
    public EFAsyncImage(EFAsyncImageCallback callback) {
        mCallback = callback;
    }
    
    public EFAsyncImage(EFAsyncImageCallback callback,
                        long loadDelay,
                        EFDataCache dataCache) {
        mCallback = callback;
        mLoadDelay = loadDelay;
        mDataCache = dataCache;
    }
    
    /* Subclassable methods */
    protected void success(Bitmap image) {
        // cache the image if a data cache is set
        if(image != null && mDataCache != null) {
            mDataCache.setObjectForKey(image, mUrl);
        }
        // the task is done, null it out
        mConnectionTask = null;
        // notify
        if (this.mCallback != null) {
            this.mCallback.success(image);
        }
    }

    protected void failure(Bitmap image) { 
        // the task is done, null it out.
        mConnectionTask = null;
        // notify.
        if (this.mCallback != null) {
            this.mCallback.failure();
        }
    }
    
    public synchronized void load() {
        if (mUrl == null) {
            Log.w(getClass().getName(), "URL is null.");
            return;
        }
        
        // Don't reload the same URL
        if (mUrlLoading != null && mUrlLoading.equals(mUrl)) { return; }
        
        if (mConnectionTask != null) {
            mConnectionTask.cancel(true);
            mConnectionTask = null;
        }
        
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
        
        // Check the cache
        if (mDataCache != null) {
            Object imageData = mDataCache.objectForKey(mUrl);
            if (imageData != null) {
                if (this.mCallback != null) {
                    this.mCallback.success((Bitmap) imageData);
                }
                // clear values
                mUrlLoading = null;
                return;
            }
        }
        
        // We are loading this URL
        mUrlLoading = mUrl;
        
        if (mLoadDelay > 0) {
            final Timer loadingTimer = new Timer();
            mLoadingTimer = loadingTimer;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    loadingTimer.cancel(); // its one task has run: end the timer's thread
                    // A cancel or a newer load on the main thread may have replaced this timer
                    synchronized (EFAsyncImage.this) {
                        if (mLoadingTimer == loadingTimer) { doLoad(); }
                    }
                }
            };
            mLoadingTimer.schedule(timerTask, mLoadDelay);
        } else {
            this.doLoad();
        }
    }
    
    private void doLoad() {
        mConnectionTask = new OpenConnectionTask();
        mConnectionTask.execute(mUrlLoading);
    }
    
    /**
     * Cancel the current load.
     */
    public synchronized void cancel() {
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
        
        if (mConnectionTask != null) {
            mConnectionTask.cancel(true);
            mConnectionTask = null;
        }
        
        mUrlLoading = null;
    }

    /*****************************   AsyncTask   ******************************/

    class OpenConnectionTask extends AsyncTask<Object,Void,Boolean> {
        
        private String mTaskUrl;
        private HttpURLConnection mConnection;
        private Bitmap mTaskImage;
        
        @Override
        protected Boolean doInBackground(Object... args) {
            Boolean result = false;
            
            mTaskUrl = (String) args[0];
            
            try {
                if (this.isCancelled()) { return result; }
                
                mConnection = this.openConnection(mTaskUrl);
                
                if (this.isCancelled()) { return result; }
                
                mTaskImage = this.readFromConnection(mConnection);
                
                Log.i(this.getClass().getName(), "Loaded: " + mTaskUrl);
                // A body that is no image decodes to null
                result = mTaskImage != null;
            }
            catch(IOException ex) {
                Log.e(this.getClass().getName(), "Error loading: " + mTaskUrl, ex);
                result = false;
            }
            finally {
                this.closeConnection(mConnection);
                // clear out the URL being loaded, unless a newer load has taken over
                synchronized (EFAsyncImage.this) {
                    if (!this.isCancelled()) { mUrlLoading = null; }
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                EFAsyncImage.this.success(mTaskImage);
            } else {
                EFAsyncImage.this.failure(mTaskImage);
            }
        }
        
        @Override
        protected void onCancelled(Boolean result) {
            this.closeConnection(mConnection);
        }
        
        /************ Utility Methods ************/
        
        protected HttpURLConnection openConnection(String url) throws IOException {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)imageUrl.openConnection();
            return connection;
        }
        
        protected Bitmap readFromConnection(HttpURLConnection connection) throws IOException {
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            
            return image;
        }
        
        protected void closeConnection(HttpURLConnection connection) {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
