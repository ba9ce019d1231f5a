/*
 * Singleton that makes sure a Facebook session is open and can link it to the backend account.
 * ensureValidFacebookSessionAndLink records whether to link and resets the flags. It then
 * continues at once with an open active session, or opens one through the Facebook SDK, whose
 * callback sends the OPENED state down the valid-session path and the closed states to token
 * clearing. On the valid path the delegate is told directly, or, when linking, the token is posted
 * with replace/merge flags; the server's "Replace?" or "Merge?" answers raise dialogs whose
 * confirm button sets a flag and posts again. Set the delegate before starting, since every
 * success path calls it.
 */
package com.fendevik.ef_android_framework.modules.facebook.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EFFacebookHelper {

    public interface EFFacebookHelperDelegate {
        public void facebookHelperOnValid();
    }

	private static final String EF_MERGE_TITLE = "Merge Accounts?";
	private static final String EF_REPLACE_TITLE = "Replace Facebook Account?";
	private static final String EF_LINK_FACEBOOK_PATH = "/users/link_facebook";
	
    /**
     * Created lazily by getSharedInstance; the protected constructor keeps other classes from
     * building their own instance outside subclasses.
     */
    protected static EFFacebookHelper sSharedInstance;

    protected EFFacebookHelper() {

    }

    /**
     * Synchronized so concurrent first calls end up with a single instance.
     */
    public static synchronized EFFacebookHelper getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new EFFacebookHelper();
        }

        return sSharedInstance;
    }

    private EFFacebookHelperDelegate mDelegate;

    public void setDelegate(EFFacebookHelperDelegate delegate) {
        mDelegate = delegate;
    }

    private void setUserInteractionEnabled(boolean enabled) {
    }

    /**
     * mReplace and mMerge are set by the dialogs before a retry; each new link starts with both
     * false.
     */
    private boolean mLink;
    private boolean mReplace;
    private boolean mMerge;
    /**
     * A new POST is built on every call, so a retry from a dialog sends the current flags. For
     * example: the first post sends replace=false and merge=false, the server answers "Replace?",
     * the user taps Replace, and a second post goes out with replace=true and merge=false.
     */
    private void linkFacebook() {
		EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
		asyncLoader.setSsl(true);
		asyncLoader.setUrl(EF_LINK_FACEBOOK_PATH);
		
		HashMap<String, Object> postData = new HashMap<String, Object>();
		// Is an empty string when there is no active session.
		postData.put("link_access_token", accessToken());
		postData.put("replace", mReplace);
		postData.put("merge", mMerge);
		
		asyncLoader.setData(postData);
		
		asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
			
			@Override
			public void success(int status, String data) {
				try {
					JSONObject jsonData = new JSONObject(data);
					
					// A missing "success" key throws JSONException, which is only logged below, so
					// the delegate is not told.
					boolean success = jsonData.getBoolean("success");
					
					if ( success ) {
						JSONObject body = jsonData.optJSONObject("body");
						
						// User fields are refreshed only when a body object is present, but the
						// delegate is notified in both cases.
						if ( body != null ) {
							JSONObject userData = body.optJSONObject("user");
							EFUser user = EFConfig.getUser();
							user.updateInfoFromJson(userData);
						}
						
						notifyDelegateValidFacebookSession();
					} else {
						// A failed response carries its message as the body string; an exact match
						// on "Replace?" or "Merge?" picks the dialog, and any other text is shown
						// as is.
						String error = jsonData.optString("body");
						
						if( error.equals("Replace?") ) {
							AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
							alertDialog.setTitle(EF_REPLACE_TITLE);
							alertDialog.setMessage("Your login is already linked to a Facebook account. Do you want to link your login to this Facebook account instead?");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Replace", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mReplace = true;
									linkFacebook();
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// If the user chooses NO for the alert, still notify the delegate
									notifyDelegateValidFacebookSession();
								}
							});
							alertDialog.show();
						} else if( error.equals("Merge?")) {
							AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
							alertDialog.setTitle(EF_MERGE_TITLE);
							alertDialog.setMessage("Your Facebook account is currently linked to another login. " +
									"Merging accounts will make ongoing games appear under this login, and you will lose all " +
									"credits and purchases (including paid) made under the other login. Do you want to merge " +
									"the logins? This cannot be undone.");
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Merge", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mMerge = true;
									linkFacebook();
								}
							});
							alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// If the user chooses NO for the alert, still notify the delegate
									notifyDelegateValidFacebookSession();
								}
							});
							alertDialog.show();
						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
							alertDialog.setTitle("Can't Link Facebook");
							alertDialog.setMessage(error);
							// The null listener only dismisses the dialog; this branch never
							// notifies the delegate.
							alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
							alertDialog.show();
						}
					}
				} catch (JSONException e) {
					Log.e(getClass().getName(), "Error parsing JSON response.", e);
				}
			}
			
			@Override
			public void failure() {
				// Transport failures are only logged, and the delegate is not notified.
				Log.e(getClass().getName(), "Error in response.");
			}
		});
		
		asyncLoader.post();
	}
	
    private void notifyDelegateValidFacebookSession() {
        setUserInteractionEnabled(true);
        
        mDelegate.facebookHelperOnValid();
    }
    
	/**
	 * Branches on the mLink value set by the latest ensureValidFacebookSessionAndLink call.
	 */
	private void validFacebookSession() {

		if (mLink) {
			linkFacebook();
		} else {
			notifyDelegateValidFacebookSession();
		}
	}

	public void ensureValidFacebookSessionAndLink(boolean link) {
		setUserInteractionEnabled(false);

		// Stored on the singleton, so it is read later when the asynchronous session callback
		// arrives.
		mLink = link;
		mReplace = false;
		mMerge = false;

		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			validFacebookSession();
		} else {
			Activity activity;

			// The login UI is hosted by the delegate when it is an Activity, otherwise by the
			// activity EFConfig provides.
			if (mDelegate instanceof Activity) {
				activity = (Activity) mDelegate;
			} else {
				activity = EFConfig.getActivity();
			}

			Session.openActiveSession(activity, true, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// The SDK can call this repeatedly as the session moves through states, and
					// each call is routed here.
					sessionStateChanged(session, state, exception);
				}
			});
		}
	}

	private void sessionStateChanged(Session session, SessionState state, Exception exception) {
		// Only OPENED continues the flow; other states such as OPENING or OPENED_TOKEN_UPDATED are
		// ignored, and both closed states clear the token.
		if (state == SessionState.OPENED) {
			sessionStateOpen();
		} else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
			sessionStateClosed();
		}

		// The exception is logged whatever the state, including after the state handling above has
		// run.
		if (exception != null) {
			Log.e(getClass().getName(), "Error in Facebook session state change.", exception);
		}
	}

	private void sessionStateOpen() {
		validFacebookSession();

		EFUser user = EFConfig.getUser();
		// The sign-in event goes through the user's flurryLogOnce guard under the key
		// flurryEventFacebookSignIn.
		user.flurryLogOnce("flurryEventFacebookSignIn", new Runnable() {

			@Override
			public void run() {
				FlurryAgent.logEvent("facebookSignIn");
			}
		});

	}

	private void sessionStateClosed() {
		setUserInteractionEnabled(true);

		clearAccessToken();
	}

	public String accessToken() {
		Session session = Session.getActiveSession();
		return session != null ? session.getAccessToken() : "";
	}

	public void clearAccessToken() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Closes the active session and discards its cached token, so a later accessToken call
			// no longer returns it.
			session.closeAndClearTokenInformation();
		}
	}
	
	/**
	 * The hosting activity forwards its result here so the SDK session can finish a login started
	 * by openActiveSession.
	 */
	public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		session.onActivityResult(currentActivity, requestCode, resultCode, data);
	}

}
