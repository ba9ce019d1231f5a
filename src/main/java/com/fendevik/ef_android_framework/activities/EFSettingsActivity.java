/*
 * Runs the settings screen, whose adapter holds both the original and the edited values. Saving
 * posts only the changed server-side settings (allow_random, username) over SSL. The local-only
 * settings (sound effects, tutorial) are stored on the user after the server accepts the change,
 * or at once when nothing server-side changed. Facebook linking goes through the shared
 * EFFacebookHelper: this activity registers as its delegate, forwards activity results to it, and
 * closes when it reports a valid session.
 */
package com.fendevik.ef_android_framework.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFSettingsActivityAdapter;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.modules.facebook.utilities.EFFacebookHelper;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EFSettingsActivity extends EFBackActivity implements EFFacebookHelper.EFFacebookHelperDelegate {
    /**
     * Posted with SSL by saveAndClose.
     */
    private static final String EF_SETTINGS_PATH = "/users/settings";

    //Protected Variables
    protected ListView mListView;
    protected EFSettingsActivityAdapter mAdapter;
    protected boolean mLoading;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the shared Facebook helper, passing this activity, so
        // a flow started by linkFacebook can complete here.
        EFFacebookHelper.getSharedInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreateCallback() {
        setContentView(R.layout.activity_settings);
        super.onCreateCallback();

        setUpListView();

        // The helper is shared, so facebookHelperOnValid reaches whichever activity last
        // registered; this screen registers on each create.
        EFFacebookHelper.getSharedInstance().setDelegate(this);
    }

    @Override
    protected void setUpNavigationBar() {
        super.setUpNavigationBar();

        mNavigationBar.setText("Settings");

        // Back closes without saving anything, while the save button runs saveAndClose.
        mNavigationBar.setLeftButton(R.drawable.tvc_back_btn, R.drawable.tvc_back_btn_active, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mNavigationBar.setRightButton(R.drawable.tvc_save_btn, R.drawable.tvc_save_btn_active, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

    }

    //Private Methods
    private void setUpListView() {
        mListView = (ListView)findViewById(R.id.list_view);

        //add padding
        TextView headerPaddingView = new TextView(getApplicationContext());
        // 20dp is converted to pixels for the current screen, and that height is used for both the
        // blank header and footer rows.
        int paddingHeight = (int)EFScreenHelper.dpToPx(getResources(),20);
        headerPaddingView.setHeight(paddingHeight);
        mListView.addHeaderView(headerPaddingView);

        TextView footerPaddingView = new TextView(getApplicationContext());
        footerPaddingView.setHeight(paddingHeight);
        mListView.addFooterView(footerPaddingView);

        // Header and footer are added before the adapter is set, because ListView on older Android
        // releases accepts them only before an adapter is attached.
        setUpAdapter();
    }

    private void setUpAdapter() {
        mAdapter = new EFSettingsActivityAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void pushLoginActivity() {
        EFSoundManager.playSound(R.raw.pop_out);

        Intent intent = new Intent(this, EFConfig.getLoginActivityClass());
        startActivity(intent);

        // Finishing removes settings from the back stack, so back from the login screen does not
        // return here.
        finish();
    }

    /**
     * Only the sound-effects and tutorial choices are stored here; they are never sent to the
     * server.
     */
    private void saveLocal() {

        EFUser user = EFConfig.getUser();

        user.setSoundEffects(mAdapter.getCurrSoundEffects());
        user.setTutorial(mAdapter.getCurrTutorial());
    }

    public void close() {
        EFSoundManager.playSound(R.raw.whip_out);
        finish();
    }


    //Public Methods
    public void saveAndClose() {
        // Ignores repeat taps while a save is pending. The flag is cleared in the success
        // callback's finally block or in failure.
        if (mLoading) {
            return;
        }
        mLoading = true;

        // Find changes
        HashMap<String,Object> data = new HashMap<String, Object>();

        // Only changed values are sent. Example: allow_random goes from true to false and username
        // is unchanged, so data is {allow_random: false} and one POST is sent. If neither changed,
        // the map stays empty and the screen saves locally and closes with no request.
        boolean allowRandom = mAdapter.getCurrAllowRandom();
        if (allowRandom != mAdapter.getOrigAllowRandom()) {
            data.put("allow_random", allowRandom);
        }

        String username = mAdapter.getCurrUsername();
        if (!username.equals(mAdapter.getOrigUsername())) {
            data.put("username", username);
        }

        // Any changes?
        if( data.size() > 0 ) {
            EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
            asyncLoader.setSsl(true);
            asyncLoader.setUrl(EF_SETTINGS_PATH);
            asyncLoader.setData(data);
            asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
                @Override
                public void success(int responseCode, String responseBody) {
                    try {
                        // Parse JSON
                        JSONObject jsonData = new JSONObject( responseBody );
                        boolean success = jsonData.getBoolean("success");
                        if( success ) {
                            // Local choices are applied only after the server accepts. On an error
                            // reply or a JSONException, the screen stays open and nothing is
                            // stored locally.
                            saveLocal();

                            // Get user and save the settings
                            JSONObject body = jsonData.getJSONObject("body");
                            EFUser user = EFConfig.getUser();
                            // The reply body carries the user's updated info, which is applied to
                            // the shared user before closing.
                            user.updateInfoFromJson(body);
                            close();
                        } else {
                            String error = jsonData.optString("body");

                            //display alert
                            AlertDialog alertDialog = new AlertDialog.Builder(EFSettingsActivity.this).create();
                            alertDialog.setTitle("Couldn't Change Settings");
                            alertDialog.setMessage(error);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                            alertDialog.show();
                        }

                    } catch (JSONException e) {
                        Log.e( getClass().getName(), "Error parsing JSON response.", e );
                    } finally {
                        mLoading = false;
                    }

                }

                @Override
                public void failure() {
                    Log.e( getClass().getName(), "Error in response." );
                    mLoading = false;
                }

            });
            asyncLoader.post();
        } else {
            saveLocal();
            close();
        }
    }

    public void openHelpUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example"));
        startActivity(intent);
    }

    public void linkFacebook() {
        EFFacebookHelper facebookHelper = EFFacebookHelper.getSharedInstance();
        // The outcome arrives later, through onActivityResult forwarding and the
        // facebookHelperOnValid callback.
        facebookHelper.ensureValidFacebookSessionAndLink(true);
    }

    public void logOut() {
        // Logging out here only opens the login screen and finishes this one.
        pushLoginActivity();
    }


    //EFFacebookHelperDelegate
    @Override
    public void facebookHelperOnValid() {
        // A valid session closes the screen without saving any edits made here.
        close();
    }
}
