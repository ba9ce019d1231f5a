/*
 * Checks which screen the loading screen opens next. With no token stored it starts login; with a
 * token from a guest login stored on the user it starts the main screen. Each test runs the
 * loading activity through its full setup, then reads the class name of the intent it started.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendevik.common.EFConfig;
import com.fendevik.pokerthis.activities.PTLoadingActivity;
import com.fendevik.pokerthis.activities.PTLoginActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the splash asks the backend whether the stored token is logged in. */
public class StartTest extends AppTest
{
    @Test
    public void freshInstallReachesLogin()
    {
        PTLoadingActivity loading = Robolectric.buildActivity(PTLoadingActivity.class).setup().get();

        Intent next = waitForStarted(loading);

        assertEquals(PTLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void knownTokenReachesMain() throws Exception
    {
        String token = call("POST", "/users/login", "guest=1").getJSONObject("body").getString("token");
        // Stored before the activity is built, so the splash has a token to check; the backend's
        // /users/logged_in succeeds only for a token it issued.
        EFConfig.getUser().setToken(token);
        PTLoadingActivity loading = Robolectric.buildActivity(PTLoadingActivity.class).setup().get();

        Intent next = waitForStarted(loading);

        assertEquals(PTMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
