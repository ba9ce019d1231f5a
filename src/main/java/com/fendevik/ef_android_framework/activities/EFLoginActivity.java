/*
 * Abstract login screen that offers guest, email and Facebook sign-in and a password reset through
 * a list adapter. Each sign-in path builds a field map and sends it through doLogInWithData to the
 * login endpoint over SSL without the user token. A successful reply fills the shared user and
 * opens the main screen. A failed one either switches the adapter to password mode or shows the
 * server's message. mLoading is true from the start of each request until its callback finishes,
 * and the Facebook path first waits for EFFacebookHelper to report a valid session through
 * facebookHelperOnValid.
 */
package com.fendevik.ef_android_framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.ListView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFLoginActivityAdapter;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.modules.facebook.utilities.EFFacebookHelper;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.pokerthis.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EFLoginActivity extends EFBaseActivity implements EFFacebookHelper.EFFacebookHelperDelegate
{
    private static final String EF_LOGIN_PATH = "/users/login";
    private static final String EF_RESET_PASSWORD_PATH = "/reset_password";

    protected ListView mListView;
    protected EFLoginActivityAdapter mAdapter;
    protected boolean mLoading;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook helper can handle the one from its own sign-in
        // flow.
        EFFacebookHelper.getSharedInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    protected void onCreateCallback()
    {
        setContentView(R.layout.activity_login);
        super.onCreateCallback();

        // Every creation clears the shared user and the Facebook access token before any login
        // starts.
        EFConfig.getUser().clear();

        // This activity becomes the helper's delegate, so facebookHelperOnValid is called here.
        EFFacebookHelper.getSharedInstance().setDelegate(this);
        EFFacebookHelper.getSharedInstance().clearAccessToken();

        setUpListView();
    }

    private void setUpListView()
    {
        mListView = (ListView)findViewById(R.id.list_view);
        setUpAdapter();
    }

    private void setUpAdapter()
    {
        // The adapter gets this activity and the list, and its mode steers the error handling in
        // doLogInWithData.
        mAdapter = new EFLoginActivityAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void pushMainActivity()
    {
        Intent intent = new Intent(this, EFConfig.getMainActivityClass());

        startActivity(intent);
        finish();
    }

    /**
     * Callers set mLoading before calling; both callbacks reset it, and the success path does so
     * in a finally block so a parse error still clears it.
     */
    private void doLogInWithData(HashMap<String, Object> data)
    {
        //Do login
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();

        asyncLoader.setSsl(true);
        asyncLoader.setWithholdUserToken(true);
        asyncLoader.setUrl(EF_LOGIN_PATH);
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback()
        {
            @Override
            public void success(int responseCode, String responseBody)
            {
                try
                {
                    JSONObject jsonData = new JSONObject(responseBody);
                    boolean success = jsonData.getBoolean("success");

                    if (success)
                    {
                        // getJSONObject throws if body is missing or is not an object, so a
                        // malformed success reply is only logged and no screen opens.
                        JSONObject body = jsonData.getJSONObject("body");
                        EFUser user = EFConfig.getUser();

                        user.updateInfoFromJson(body);
                        pushMainActivity();
                    }
                    else
                    {
                        String error = jsonData.optString("body");

                        // Only this exact server message in EMAIL mode is treated as an account
                        // that needs a password: the adapter switches to PASSWORD mode and open
                        // redraws the list, with no dialog. Any other message, or the same one in
                        // another mode, is shown in a dialog as is.
                        if(mAdapter.getMode() == EFLoginActivityAdapter.EFLoginActivityAdapterMode.EMAIL && error.equals("Invalid email or password."))
                        {
                            mAdapter.setMode(EFLoginActivityAdapter.EFLoginActivityAdapterMode.PASSWORD);
                            open();
                        }
                        else
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(EFLoginActivity.this).create();

                            alertDialog.setTitle("Couldn't Log In");
                            alertDialog.setMessage(error);
                            // A null listener makes the button just dismiss the dialog.
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                            alertDialog.show();
                        }
                    }
                }
                catch (JSONException exception)
                {
                    Log.e(getClass().getName(), "Error parsing JSON response.", exception);
                }
                finally
                {
                    mLoading = false;
                }
            }

            @Override
            public void failure()
            {
                Log.e(getClass().getName(), "Error in response.");
                mLoading = false;
            }
        });
        asyncLoader.post();
    }

    /**
     * Raises mLoading before the request, as every login entry point does except logInViaFacebook.
     */
    public void logInAsGuest()
    {
        mLoading = true;

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("guest", true);
        doLogInWithData(data);
    }

    public void logInViaFacebook()
    {
        // Does not set mLoading; that happens in facebookHelperOnValid once the helper reports a
        // valid session.
        EFFacebookHelper.getSharedInstance().ensureValidFacebookSessionAndLink(false);
    }

    /**
     * All three fields are put in the map and sent even if some are empty or null.
     */
    public void logInViaEmail(String email, String username, String password)
    {
        mLoading = true;

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("email", email);
        data.put("username", username);
        data.put("password", password);
        doLogInWithData(data);
    }

    /**
     * Only asks for confirmation: nothing is sent unless the user taps Reset, and Cancel just
     * dismisses.
     */
    public void resetPassword(final String email)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle("Retrieve Forgotten Password?");
        alertDialog.setMessage("Your existing password will be reset and a temporary password will be emailed to you. Continue?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Reset", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                doResetPassword(email);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener)null);
        alertDialog.show();
    }

    /**
     * Posts the email to EF_RESET_PASSWORD_PATH and shows the reply's body in a dialog whose title
     * tells success from failure; mLoading follows the same rule as in doLogInWithData.
     */
    private void doResetPassword(String email)
    {
        mLoading = true;

        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();

        asyncLoader.setSsl(true);
        asyncLoader.setWithholdUserToken(true);
        asyncLoader.setUrl(EF_RESET_PASSWORD_PATH);

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("email", email);
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback()
        {
            @Override
            public void success(int responseCode, String responseBody)
            {
                try
                {
                    JSONObject jsonData = new JSONObject(responseBody);
                    boolean success = jsonData.getBoolean("success");

                    if (success)
                    {
                        // optString does not throw when body is absent, unlike getJSONObject in
                        // the login reply.
                        String body = jsonData.optString("body");
                        AlertDialog alertDialog = new AlertDialog.Builder(EFLoginActivity.this).create();

                        alertDialog.setTitle("Password Reset");
                        alertDialog.setMessage(body);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                        alertDialog.show();
                    }
                    else
                    {
                        String error = jsonData.optString("body");
                        AlertDialog alertDialog = new AlertDialog.Builder(EFLoginActivity.this).create();

                        alertDialog.setTitle("Can't Reset Password");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                        alertDialog.show();
                    }
                }
                catch (JSONException exception)
                {
                    Log.e(getClass().getName(), "Error parsing JSON response.", exception);
                }
                finally
                {
                    mLoading = false;
                }
            }

            @Override
            public void failure()
            {
                Log.e(getClass().getName(), "Error in response.");
                mLoading = false;
            }
        });
        asyncLoader.post();
    }

    /**
     * Redraws the list from the adapter's current mode; doLogInWithData calls it after switching
     * to PASSWORD.
     */
    public void open()
    {
        mAdapter.notifyDataSetChanged();
    }

    //Facebook
    @Override
    public void facebookHelperOnValid()
    {
        // Sends the helper's current access token as the only login field.
        mLoading = true;

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("access_token", EFFacebookHelper.getSharedInstance().accessToken());
        doLogInWithData(data);
    }
}
