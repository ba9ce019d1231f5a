/*
 * A modal panel for starting a new game: after inflation it finds its container, list and close
 * button, then plays a pop-in sound and animation. Each choice calls one of the public create
 * methods, which the list adapter receives this view in order to reach. Facebook and Game Center
 * choices are handed straight to the delegate. Random, username and email choices post to a
 * backend path and wait for the JSON reply. Every way out goes through closeWithCreateGameData, so
 * the delegate must be set before the user can press anything.
 */
package com.fendevik.ef_android_framework.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFCreateGameViewAdapter;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EFCreateGameView extends RelativeLayout {
    private ViewGroup mContainer;

    private ListView mListView;
    private EFCreateGameViewAdapter mAdapter;
    private Button mCloseButton;

    private EFCreateGameViewDelegate mDelegate;

    /**
     * Set only by createViaPath and cleared when its request succeeds, fails or cannot be parsed.
     * While true, every create method returns without doing anything, so repeated taps during a
     * request send nothing more.
     */
    private boolean mLoading;

    /**
     * Relative backend paths; the loader is given only the path. The Facebook path is public while
     * the others are private, though nothing here posts to it.
     */
    public static final String EF_CREATE_BY_FACEBOOK_PATH = "/games/create/facebook";
    private static final String EF_CREATE_BY_GAME_CENTER_PATH = "/games/create/game_center";
    private static final String EF_CREATE_BY_RANDOM_PATH = "/games/create/random";
    private static final String EF_CREATE_BY_USERNAME_PATH = "/games/create/username";
    private static final String EF_CREATE_BY_EMAIL_PATH = "/games/create/email";

    public EFCreateGameView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EFCreateGameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EFCreateGameView(Context context)
    {
        super(context);
    }

    public void setDelegate(EFCreateGameViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    public ViewGroup getContainer()
    {
        return mContainer;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Must run before setUpListView and open, because open animates mContainer and the adapter
        // is built here too.
        mContainer = (ViewGroup) findViewById(R.id.container);

        setUpListView();
        setUpCloseButton();

        // Opens itself as soon as the layout is inflated, so adding this view to the screen is
        // enough to show the panel.
        open();
    }

    private void setUpListView()
    {
        mListView = (ListView) findViewById(R.id.list_view);

        setUpAdapter();
    }

    private void setUpAdapter()
    {
        // The adapter gets this view as well as the list, and through it calls the create methods
        // below.
        mAdapter = new EFCreateGameViewAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void setUpCloseButton()
    {
        mCloseButton = (Button) findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                EFSoundManager.playSound(R.raw.pop_out);
                // A null payload tells the delegate the panel closed without a game being created.
                closeWithCreateGameData(null);
            }
        });
    }

    public void open()
    {
        EFSoundManager.playSound(R.raw.pop_in);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_open);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Refreshes the rows as the pop-in begins, so the list shows current data each
                // time the panel opens.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }
        });
        mContainer.startAnimation(animation);
    }

    /**
     * No request is made here: the delegate is told first and the panel then closes with null
     * data, so the delegate must treat the press itself as the request.
     */
    public void createByFacebook()
    {
        if (!mLoading) {
            mDelegate.createGameFacebookGamePressed();
            closeWithCreateGameData(null);
        }
    }

    public void createByGameKit()
    {
        if (!mLoading) {
            mDelegate.createGameGameCenterGamePressed();
            closeWithCreateGameData(null);
        }
    }

    public void createByRandom()
    {
        if (!mLoading) {
            // Random matching sends no parameters, so the loader gets null data.
            createViaPath(EF_CREATE_BY_RANDOM_PATH, null);
        }
    }

    public void createByUsername(String username)
    {
        if (!mLoading) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("username", username);

            createViaPath(EF_CREATE_BY_USERNAME_PATH, data);
        }
    }

    public void createByEmail(String email)
    {
        if (!mLoading) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("email", email);

            createViaPath(EF_CREATE_BY_EMAIL_PATH, data);
        }
    }


    private void createViaPath(String path, HashMap<String, Object> data)
    {
        // Set before the request goes out so that a second tap during the round trip is ignored.
        mLoading = true;
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setUrl(path);
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody)
            {
                try {
                    JSONObject jsonData = new JSONObject(responseBody);
                    // getBoolean throws if "success" is missing or not a boolean, which lands in
                    // the catch below.
                    boolean success = jsonData.getBoolean("success");

                    if (success) {
                        JSONObject body = jsonData.getJSONObject("body");
                        // On success the "body" object is handed to the delegate through the close
                        // path; getJSONObject throws if body is not an object.
                        closeWithCreateGameData(body);
                    } else {
                        // On failure "body" is expected to hold a message; optString gives an
                        // empty string if it is missing, so the dialog may have no text.
                        String error = jsonData.optString("body");

                        // The dialog is built on the activity held by EFConfig, not this view's
                        // context, and its OK button only dismisses it, so the panel stays open
                        // for another try.
                        AlertDialog alertDialog = new AlertDialog.Builder(EFConfig.getActivity()).create();
                        alertDialog.setTitle("Can't Create Game");
                        alertDialog.setMessage(error);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the panel stays open and mLoading is
                    // cleared in finally so the user can retry.
                    Log.e(this.getClass().getName(), "Error parsing JSON response.", e);
                } finally {
                    mLoading = false;
                }
            }

            @Override
            public void failure()
            {
                Log.e(this.getClass().getName(), "Error in response.");
                // Network failure is only logged, with no dialog; clearing the flag lets the user
                // try again.
                mLoading = false;
            }
        });

        asyncLoader.post();
    }

    /**
     * The shrink animation is started and the delegate is called at once, without waiting for the
     * animation to end. jsonData is the server's body object, or null when no game was made.
     */
    private void closeWithCreateGameData(JSONObject jsonData)
    {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_close);
        mContainer.startAnimation(animation);
        mDelegate.createGameCloseWithData(jsonData);
    }

    /* Delegate */

    public interface EFCreateGameViewDelegate
    {
        /**
         * Called before the panel closes with null data when the Facebook choice is picked, so the
         * delegate starts that flow itself.
         */
        public void createGameFacebookGamePressed();
        public void createGameGameCenterGamePressed();
        /**
         * Called once on every close, whether a game was created (jsonData set) or not (null).
         */
        public void createGameCloseWithData(JSONObject jsonData);
    }

}
