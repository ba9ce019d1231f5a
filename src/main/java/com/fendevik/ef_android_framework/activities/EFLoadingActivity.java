/*
 * Splash screen that decides where the app starts. On create it can lay a full-screen image over
 * the layout that fades out after two seconds and is then removed, and it registers for push
 * messages. Each resume asks the backend over SSL whether the user is logged in. Once at least
 * EF_DELAY milliseconds have passed since that request began, it opens the main screen on success
 * and the login screen otherwise. A failed request or an unreadable reply only logs and leaves the
 * splash showing.
 */
package com.fendevik.ef_android_framework.activities;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.gcm.EFGCMIntentService;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.pokerthis.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EFLoadingActivity extends EFBaseActivity
{
    private static final String EF_LOGGED_IN_PATH = "/users/logged_in";
    /**
     * Minimum time in milliseconds the splash stays up, measured from the start of load, not from
     * onCreate.
     */
    private static final long EF_DELAY = 4200;
    /**
     * Start time of the latest load; a later resume overwrites it, so a reply to an earlier
     * request measures its delay from the newer start.
     */
    private Date mLoadedAt;

    @Override
    protected void onCreateCallback()
    {
        // The layout must exist before getRootViewGroup is called below, because that method reads
        // the content frame's first child.
        setContentView(R.layout.activity_loading);
        super.onCreateCallback();

        if(EFConfig.EF_PT_SPLASH_ON)
        {
            final ImageView playThisImageView = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playThisImageView.setLayoutParams(layoutParams);
            playThisImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            playThisImageView.setImageResource(R.drawable.play_this);

            getRootViewGroup().addView(playThisImageView);

            // The image stays fully opaque until the 2000 ms offset, then fades to transparent
            // over 200 ms.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setStartOffset(2000);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    final ViewGroup parent = (ViewGroup)playThisImageView.getParent();
                    // Deferring the removal to a later message keeps the view tree unchanged while
                    // the animation's end callback runs.
                    parent.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            parent.removeView(playThisImageView);
                        }
                    });
                }
            });
            playThisImageView.startAnimation(animation);
        }

        EFGCMIntentService.register(this);
        Log.i(getClass().getName(), "Layout:" + EFScreenHelper.getLayoutSizeString() + " Dpi:" + EFScreenHelper.getDensityDpiString());
    }

    @Override
    protected void onResumeCallback()
    {
        super.onResumeCallback();
        // Runs on every resume, which restarts both the request and the EF_DELAY clock. Only the
        // first answer leaves the splash.
        load();
    }

    private void pushMainActivity()
    {
        // Stops a push posted by an older request from launching again after an earlier push has
        // already called finish.
        if (isFinishing())
            return;

        Intent intent = new Intent(this, EFConfig.getMainActivityClass());

        startActivity(intent);
        finish();
    }

    private void pushLoginActivity()
    {
        if (isFinishing())
            return;

        Intent intent = new Intent(this, EFConfig.getLoginActivityClass());

        startActivity(intent);
        finish();
    }

    protected void load()
    {
        mLoadedAt = new Date();

        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();

        asyncLoader.setSsl(true);
        asyncLoader.setUrl(EF_LOGGED_IN_PATH);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback()
        {
            @Override
            public void success(int responseCode, String responseBody)
            {
                try
                {
                    JSONObject jsonData = new JSONObject(responseBody);
                    // getBoolean throws JSONException if the key is missing or not a boolean,
                    // which lands in the catch below and leaves the splash up.
                    boolean success = jsonData.getBoolean("success");

                    if(success)
                    {
                        // new Handler() binds to the Looper of the thread running this callback.
                        Handler handler = new Handler();

                        // Waits out the rest of EF_DELAY: a reply after 1500 ms gives 4200 - 1500
                        // = 2700 ms, and a reply after 5000 ms gives -800, which postDelayed runs
                        // as soon as possible.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pushMainActivity();
                            }
                        }, EF_DELAY - (new Date().getTime() - mLoadedAt.getTime()));
                    }
                    else
                    {
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pushLoginActivity();
                            }
                        }, EF_DELAY - (new Date().getTime() - mLoadedAt.getTime()));
                    }
                }
                catch(JSONException exception)
                {
                    Log.e(getClass().getName(), "Error parsing JSON response.", exception);
                }
            }

            @Override
            public void failure()
            {
                Log.e(getClass().getName(), "Error in response.");
            }
        });

        asyncLoader.get();
    }
}
