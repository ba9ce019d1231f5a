/*
 * Base activity that forwards each lifecycle method to an overridable hook, always after the
 * matching super call, so subclasses override the hooks instead of the lifecycle methods. Every
 * start opens a Flurry analytics session that the matching stop closes, and every resume records
 * the activity as current through EFConfig.setActivity.
 */
package com.fendevik.ef_android_framework.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fendevik.common.EFConfig;
import com.flurry.android.FlurryAgent;

public class EFBaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onCreateCallback();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, EFConfig.EF_FLURRY_SESSION);
        onStartCallback();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        EFConfig.setActivity(this);
        onResumeCallback();
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
        onRestartCallback();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        onPauseCallback();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        onStopCallback();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        onDestroyCallback();
    }

    /**
     * Subclasses that override this call super to keep the portrait lock and media volume keys;
     * EFLoadingActivity and EFLoginActivity set their layout before doing so.
     */
    protected void onCreateCallback()
    {
        configureOrientation();
        configureVolumeControls();
    }
    protected void onStartCallback() {}
    protected void onResumeCallback() {}
    protected void onRestartCallback() {}
    protected void onPauseCallback() {}
    protected void onStopCallback() {}
    protected void onDestroyCallback() {}

    protected void configureOrientation()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    protected void configureVolumeControls()
    {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns the root of the layout given to setContentView, which is the content frame's first
     * child; getChildAt yields null if no layout was set.
     */
    public ViewGroup getRootViewGroup()
    {
        ViewGroup contentViewGroup = (ViewGroup)findViewById(android.R.id.content);
        ViewGroup rootViewGroup = (ViewGroup)contentViewGroup.getChildAt(0);

        return rootViewGroup;
    }
}
