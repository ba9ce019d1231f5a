/*
 * Handles Google Cloud Messaging callbacks and offers static register and unregister helpers. A
 * registration ID is saved as the current user's device token in EFConfig, whether it arrives new
 * in onRegistered or is already stored when register runs. A push whose extras carry msg is shown
 * as a short toast on the current activity and as a system notification that opens the main
 * activity, and the optional badge sets the notification number. Unregistration and errors are
 * only logged.
 */
package com.fendevik.ef_android_framework.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFBaseActivity;
import com.fendevik.pokerthis.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

public class EFGCMIntentService extends GCMBaseIntentService
{
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i(getClass().getName(), "onRegistered: "+registrationId);

		// Same token store that register uses for an ID already on the device.
		EFConfig.getUser().setDeviceToken(registrationId);
	}
	
    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
    	Log.i(getClass().getName(), "onUnregistered: "+registrationId);

    }
    
    @Override
    protected void onMessage(Context context, Intent intent)
    {
    	Log.i(getClass().getName(), "onMessage: "+intent.getExtras().toString());
    	
        // Check for the message values
        String message = intent.getExtras().getString("msg");
        String badge = intent.getExtras().getString("badge");
        
        // If there was a message
        if(message != null)
        {
        	// Post a toast to the main activity
        	final EFBaseActivity activity = (EFBaseActivity)EFConfig.getActivity();
        	// With no current activity the toast is skipped, but the notification below is still
        	// posted.
        	if(activity != null)
        	{
        		final String msg = message;
        		ViewGroup parent = activity.getRootViewGroup();
        		if(parent != null)
        		{
        			// Posted to the root view because onMessage runs on the service's worker
        			// thread, and a toast must be shown from the UI thread.
        			parent.post(new Runnable()
        			{
        				@Override
        				public void run()
        				{
        					Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        					toast.show();
        				}
        			});
        		}
        	}
        	
            // Create a notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(message);
            if(badge != null)
            {
            	// The badge must be a decimal integer string; Integer.parseInt throws
            	// NumberFormatException otherwise.
            	builder.setNumber(Integer.parseInt(badge));
            }
            builder.setTicker(message);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setWhen(new Date().getTime());
            
            Intent resultIntent = new Intent(this, EFConfig.getMainActivityClass());
            // Request code 0 and no flags; tapping the notification launches the main activity
            // class named by EFConfig.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, 0);
            builder.setContentIntent(contentIntent);
            
            // Every message uses notification ID 0, so a new push replaces the previous
            // notification instead of adding another.
            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Give the notification to the notification manager
            // The ID allows you to update the notification later on.
            notificationManager.notify(0, builder.build());
        }
    }

    @Override
    protected void onError(Context context, String errorId)
    {
    	Log.i(getClass().getName(), "onError: "+errorId);

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
    	Log.i(getClass().getName(), "onRecoverableError: "+errorId);

        // Leaves the retry decision to the base class.
        return super.onRecoverableError(context, errorId);
    }
	
	public static void register(Context context)
	{
		try
		{
			GCMRegistrar.checkDevice(context);
			
			final String regId = GCMRegistrar.getRegistrationId(context);
			
			// With no stored ID the device is not yet registered, and the new ID arrives later
			// through onRegistered.
			if(regId.equals(""))
			{
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			}
			else
			{
				// Stack frame 1 is this method, so its class name serves as the log tag where
				// getClass is unavailable in a static method.
				Log.i(Thread.currentThread().getStackTrace()[1].getClassName(), "Already registered for GCM: " + regId);
				
				EFConfig.getUser().setDeviceToken(regId);
			}
		}
		catch(Exception e)
		{
			// Any failure, such as checkDevice rejecting a device without GCM support, is logged
			// and swallowed, so no token is set.
			Log.e(Thread.currentThread().getStackTrace()[1].getClassName(), "Can't register for GCM.", e);
		}
	}
	public static void unregister(Context context)
	{
		GCMRegistrar.unregister(context);
	}
}
