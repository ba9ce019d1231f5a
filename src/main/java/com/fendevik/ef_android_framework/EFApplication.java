/*
 * Keeps process-wide static references: the application context, which is stored in onCreate and
 * so is null before then, and whichever activity last called setActivity, which nothing here
 * clears.
 */
package com.fendevik.ef_android_framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class EFApplication extends Application
{
    private static Context sContext;
    private static Activity sActivity;

    public static Context getContext()
    {
        return sContext;
    }

    public static Activity getActivity()
    {
        return sActivity;
    }

    public static void setActivity(Activity activity)
    {
        sActivity = activity;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        sContext = this;
    }
}
