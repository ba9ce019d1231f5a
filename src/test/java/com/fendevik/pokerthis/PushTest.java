/*
 * Follows push messaging from start to end. The loading screen registers the device, and the
 * registration id then shows up on the user and in the games list request. A received message
 * becomes a toast and a notification. Each Intent meant for GCMIntentService is run by building
 * the service with that Intent and calling handleIntent directly.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fendevik.common.EFConfig;
import com.fendevik.pokerthis.activities.PTLoadingActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Push messages through the GCM stand-in. Robolectric only records a started service, so each
 * Intent the app or the stand-in sends to GCMIntentService is handed to the service here.
 */
public class PushTest extends AppTest
{
    @Test
    public void registrationIdIsStoredAndSentWithTheGamesList() throws Exception
    {
        // Setting up the loading screen starts the registration; Robolectric records that start as
        // the next started service Intent instead of running it.
        Robolectric.buildActivity(PTLoadingActivity.class).setup();
        Intent registered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registered.getComponent().getClassName());
        // Running the recorded Intent through the service is what stores the registration id
        // checked below.
        Robolectric.buildIntentService(GCMIntentService.class, registered).create().handleIntent();

        String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        assertFalse(id.isEmpty());
        // The id must be copied to the user as its device token, because that token is what the
        // games request carries.
        assertEquals(id, EFConfig.getUser().getDeviceToken());
        loginGuest();
        // The latch of 0 leaves no request waiting; mFakeRequests collects the address of every
        // request the app makes, so the wait below can look for the games call.
        fakeBackend(200, "{}", new CountDownLatch(0));
        start(new Intent(EFConfig.getContext(), PTMainActivity.class));
        waitUntil(() -> mFakeRequests.stream().anyMatch(address -> address.contains("/games?")));
        Uri games = Uri.parse(mFakeRequests.stream().filter(address -> address.contains("/games?")).findFirst().get());
        // The games list address carries the registration id as its device_token query parameter.
        assertEquals(id, games.getQueryParameter("device_token"));
    }

    @Test
    public void messageShowsAToastAndANotificationThatOpensTheMainScreen() throws Exception
    {
        loginGuest();
        openMain();
        // An Intent with no component or action is enough, since the service reads only the msg
        // and badge extras.
        Intent message = new Intent();
        message.putExtra("msg", "Ann played her turn.");
        message.putExtra("badge", "3");

        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        // The toast and the notification come from work the service leaves pending, so it is run
        // before anything is checked.
        idle();

        assertEquals("Ann played her turn.", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Ann played her turn.", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The badge extra arrives as the string "3", and the notification's number must be that
        // value parsed to 3.
        assertEquals(3, notification.number);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PTMainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
