/*
 * Specialises the loader for one backend. setUrl prefixes a base URL chosen by the SSL flag, and
 * padData adds package name, version name and, unless withheld, the user token to every request.
 * get/post arm a 1.5-second timer that shows a loader view if the request is still running, and
 * detach cancels the timer and removes the view when the task finishes. success expects a JSON
 * envelope with a boolean "success". A 401 or a "Not logged in." body sends the user to the login
 * activity, and an unparsable body shows an invalid-response dialog.
 */
package com.fendevik.ef_android_framework.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFBaseActivity;
import com.fendevik.ef_android_framework.views.EFLoaderView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// Adds the backend features (root URL, package and version parameters, user
// token, login handling and a loading view) to EFAsyncLoader.
public class EFBackendAsyncLoader extends EFAsyncLoader {
    
    /* Private Attributes */
    private boolean mSsl;
    /**
     * When true, setLoadingTimer does nothing, so no loader view ever appears.
     */
    private boolean mSuppressLoader;
    private boolean mWithholdUserToken;
    private Timer mLoadingTimer;
    /**
     * Written from the timer thread in showLoader and from the main thread in detach and the
     * posted runnables.
     */
    private EFLoaderView mLoaderView;
    
    
    /* Public Accessors */
    public boolean getSsl() {
        return mSsl;
    }
    /**
     * Must be set before setUrl, because the prefix is chosen there and a later change does not
     * rewrite mUrl.
     */
    public void setSsl(boolean ssl) {
        mSsl = ssl;
    }
    public boolean getSuppressLoader() {
        return mSuppressLoader;
    }
    public void setSuppressLoader(boolean supressLoader) {
        mSuppressLoader = supressLoader;
    }
    public boolean getWithholdUserToken() {
        return mWithholdUserToken;
    }
    public void setWithholdUserToken(boolean withholdUserToken) {
        mWithholdUserToken = withholdUserToken;
    }
    
    // Prefixes the relative URL with the backend root.
    @Override
    public void setUrl(String relativeUrl) {
        // Example: with mSsl false, "/items" becomes EF_BASE_URL followed by "/items".
        String url = (mSsl ? EFConfig.EF_BASE_SECURE_URL : EFConfig.EF_BASE_URL) + relativeUrl;
        super.setUrl(url);
    }
    
    // Clears the loader once the request has finished.
    @Override
    protected void detach() {
        // Called on the main thread before success or failure, so the loader is gone before any
        // dialog or login screen appears.
        this.clearLoader();
        super.detach();
    }
    
    /* Subclassed methods */
    
    @Override
    protected void success(int responseCode, String responseBody) {
        // If the response code is a 401, then the user is logged out.
        if (responseCode == 401) {
            this.notLoggedIn(); 
        } else {
        	try {
        		// Missing "success", or a missing "body" when success is false, throws
        		// JSONException and ends in invalidResponse.
        		JSONObject jsonData = new JSONObject(responseBody);
        		boolean success = jsonData.getBoolean("success");
                if (!success) {
                	Object responseBodyObject = jsonData.get("body");
                	if (responseBodyObject instanceof String &&
                			((String)responseBodyObject).equals("Not logged in.")) {
                		this.notLoggedIn();
                		return;
                	}
            	}
                
                super.success(responseCode, responseBody);
        	} catch (JSONException ex) {
        		Log.w(getClass().getName(), "Error parsing JSON response.", ex);
        		this.invalidResponse();
        		return;
            }
        }
    }
    
    @Override
    protected void failure(int responseCode, String responseBody) {
        // A 401 reaches failure, not success, because reading the body throws for that status
        // after the code is stored.
        if (responseCode == 401) {
            this.notLoggedIn();
        } else {
            super.failure(responseCode, responseBody);
        }
    }
    
    @Override
    protected HashMap<String,Object> padData(HashMap<String,Object> data) {
    	// A non-null map is changed in place, so mData keeps _b, _v and token across later
    	// requests and retries.
    	if (data == null) {
            data = new HashMap<String,Object>(3);
        }
        
        // add basic data
    	Context context = EFConfig.getContext();
        String bundleIdentifier = context.getPackageName();
        String version = "";
        try {
            // If the package lookup fails, _v is sent as an empty string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(this.getClass().getName(), "Can't get version name.", ex);
        }
        
        data.put("_b", bundleIdentifier); // bundle identifier
        data.put("_v", version); // version
        
        if (!mWithholdUserToken) {
            data.put("token", EFConfig.getUser().getToken());
        }
        
        return data;
    }
    
    /* Requests */
    @Override
    public void get() {
        // The timer is armed before the request starts, so a quick response cancels it in detach
        // before any view shows.
        this.setLoadingTimer();
        super.get();
    }
    
    @Override
    public void post() {
        this.setLoadingTimer();
        super.post();
    }
    
    /* Loader */
    
    // @brief Sets a timer to load the loading view after a certain amount of time.
    protected void setLoadingTimer() {
        if (!mSuppressLoader) {
            // Cancels any earlier timer, so repeated get/post calls leave only one pending loader.
            this.clearTimer();
            
            mLoadingTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                	EFBackendAsyncLoader.this.showLoader();
                }
            };
            // The task runs on the Timer's own thread, not the main thread, 1500 ms after the
            // request starts.
            mLoadingTimer.schedule(timerTask, 1500);
        }
    }
    
    // @brief Sets up the view for the loader screen.
    protected void showLoader() {
        // Removes a loader left over from an earlier show before creating a new one.
        this.clearLoaderView();
        
        EFBaseActivity activity = (EFBaseActivity)EFConfig.getActivity();
        final ViewGroup parent = activity.getRootViewGroup();
        mLoaderView = EFConfig.getLoaderView(EFConfig.getContext(), parent);
        if (parent != null) {
            // View changes must run on the main thread, so the add is posted to the parent.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    // The request may have ended, and cleared the view, before this runs
                    if (mLoaderView != null) {
                        parent.addView(mLoaderView);
                    }
                }
            });
        } else {
            // Without a root view group, no loader is shown and the reference is dropped.
            mLoaderView = null;
        }
    }
    
    // @brief Cancels the pending loading timer and clears the loading view.
    protected void clearLoader() {
        this.clearTimer();
        this.clearLoaderView();
    }
    
    
    // @brief Cancels the pending loading view timer.
    private void clearTimer() {
        if (mLoadingTimer != null) {
            // Cancelling discards a task that has not run yet, but does not stop one that is
            // already running.
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
    }
    
    // @brief Clears the loading view.
    private void clearLoaderView() {
        if (mLoaderView != null) {
            // A null parent means the posted addView has not run yet. Nulling mLoaderView then
            // makes that pending add skip itself.
            final ViewGroup parent = (ViewGroup)mLoaderView.getParent();
            if (parent != null) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(mLoaderView);
                        mLoaderView = null;
                    }
                });
            } else {
                mLoaderView = null;
            }
        }
    }
    
    // Handles a response that could not be parsed.
    protected void invalidResponse() {
        Log.i(this.getClass().getName(), "Invalid response.");
        
        // Notifies failure directly and shows its own dialog, skipping the base class's
        // connection-lost dialog; OK calls retry().
        if (this.mCallback != null) { this.mCallback.failure(); }
        
        AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
        alertDialog.setTitle("Invalid Response");
        alertDialog.setMessage("Uh-oh, we were expecting a different response from our servers. Please try again later. If the problem persists, please contact us.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retry();
            }
        });
        alertDialog.show();
    }
    
    // Handles an unauthorized request.
    protected void notLoggedIn() {
        Log.i(this.getClass().getName(), "Not logged in.");
        this.pushLoginActivity();
    }
    
    private void pushLoginActivity() {
        Activity currentActivity = EFConfig.getActivity();
        Context context = EFConfig.getContext();
        
        Intent intent = new Intent(context, EFConfig.getLoginActivityClass());
        // Needed to start an activity from a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        context.startActivity(intent);
        // Finishing the current activity removes it from the back stack behind the login screen.
        currentActivity.finish();
    }
}
