/*
 * Runs the login activity under Robolectric and taps one row of its list per test. Each test waits
 * for the activity it starts, checks that it is the main screen, and then compares the app's saved
 * user with what the backend reports for that user's token.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.pokerthis.activities.PTLoginActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen's rows: each logs in through the backend and opens the main screen. */
public class LoginTest extends AppTest
{
    @Test
    public void guestRowLogsInANewGuest() throws Exception
    {
        PTLoginActivity login = Robolectric.buildActivity(PTLoginActivity.class).setup().get();

        // Row index 3 is the row this test expects to log in a new guest.
        clickRow(list(login), 3);
        Intent next = waitForStarted(login);

        assertEquals(PTMainActivity.class.getName(), next.getComponent().getClassName());
        EFUser user = EFConfig.getUser();
        assertTrue(user.getGuest());
        assertTrue(user.getName().startsWith("Guest "));
        assertTrue(user.getUsername().startsWith("guest"));
        // The check asks the backend about the saved token, so it confirms that the session exists
        // on the backend's side as well as in the app's user object.
        assertTrue(call("GET", "/users/logged_in", "token=" + user.getToken()).getBoolean("success"));
    }

    @Test
    public void facebookRowLogsInTheAccountOfTheSessionToken() throws Exception
    {
        PTLoginActivity login = Robolectric.buildActivity(PTLoginActivity.class).setup().get();

        clickRow(list(login), 2);
        Intent next = waitForStarted(login);

        assertEquals(PTMainActivity.class.getName(), next.getComponent().getClassName());
        EFUser user = EFConfig.getUser();
        assertFalse(user.getGuest());
        // Logging in again with the active Facebook session's access token must yield the token
        // the app saved, which ties the app's user to that account.
        String token = com.facebook.Session.getActiveSession().getAccessToken();
        assertEquals(user.getToken(), call("POST", "/users/login", "access_token=" + token).getJSONObject("body").getString("token"));
    }
}
