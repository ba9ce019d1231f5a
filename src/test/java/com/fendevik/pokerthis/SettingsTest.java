/*
 * Drives the settings screen through its list rows and nav buttons against the backend, then
 * checks both the device's user and what the backend returns. Sound effects and tutorial are kept
 * only on the device. Allow random and username go to the backend, and a refused username leaves
 * the screen open with an alert. Linking a guest to Facebook can ask to replace or merge an
 * account before the login becomes the Facebook account's login.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.cells.EFSwitchCell;
import com.fendevik.pokerthis.activities.PTLoginActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.activities.PTSettingsActivity;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen: switches kept on the device, allow random and username saved with the
 * backend, Link to Facebook for a guest, Log Out, Help.
 */
public class SettingsTest extends AppTest
{
    @Before
    public void noFacebookSession() throws Exception
    {
        // Each test starts with no Facebook session, so linking and facebookAccount act on a
        // session the test itself opens.
        FacebookTest.forgetFacebook();
    }

    @Test
    public void settingsButtonOpensSettingsWhoseSwitchesAreKeptOnTheDevice() throws Exception
    {
        loginGuest();
        PTMainActivity main = openMain();
        // The right-hand nav button of the main screen opens settings; the started Intent is then
        // launched by hand.
        navButton(main, RelativeLayout.ALIGN_PARENT_RIGHT).performClick();
        PTSettingsActivity settings = start(waitForStarted(main));
        assertTrue(EFConfig.getUser().getSoundEffects());
        assertTrue(EFConfig.getUser().getTutorial());

        checkBox(settings, "Sound Effects").performClick();
        // Scrolling, the list reuses Sound Effects' cell (now off) for Show Tutorial (on)
        ListView list = list(settings);
        // getView is called with Sound Effects' row as the view to reuse. A checkbox that kept the
        // old row's off state would make the tutorial click below leave it on.
        adapter(list).getView(rowWithText(list, "Show Tutorial"), row(list, rowWithText(list, "Sound Effects")), list);
        checkBox(settings, "Show Tutorial").performClick();
        // Saving only device switches must not contact the backend, which is why isFinishing can
        // be checked with no wait.
        clickRow(list(settings), rowWithText(list(settings), "Save and Close"));

        // Nothing the backend keeps has changed, so no request: the screen closes at once.
        assertTrue(settings.isFinishing());
        forgetUser(); // read again from the device's storage
        assertFalse(EFConfig.getUser().getSoundEffects());
        assertFalse(EFConfig.getUser().getTutorial());
    }

    @Test
    public void allowRandomAndUsernameAreSavedWithTheBackend() throws Exception
    {
        JSONObject user = loginFacebook();
        PTSettingsActivity settings = openSettings();
        // A random suffix keeps the username clear of names left on the backend by earlier runs.
        String username = "ace" + UUID.randomUUID().toString().substring(0, 8);

        checkBox(settings, "Allow Random").performClick();
        typeUsername(list(settings), username);
        // On settings the right-hand nav button also saves, the same as the Save and Close row.
        navButton(settings, RelativeLayout.ALIGN_PARENT_RIGHT).performClick();
        waitUntil(settings::isFinishing);

        assertEquals(username, EFConfig.getUser().getUsername());
        assertFalse(EFConfig.getUser().getAllowRandom());
        // Reading the settings back from the backend with the login's token shows that both values
        // were stored there and not only on the device.
        JSONObject backend = call("POST", "/users/settings", "token=" + user.getString("token")).getJSONObject("body");
        assertEquals(username, backend.getString("username"));
        assertFalse(backend.getBoolean("allow_random"));
    }

    @Test
    public void takenUsernameIsRefused() throws Exception
    {
        // The guest login exists only to own a username; the Facebook login that follows becomes
        // the current user.
        String taken = loginGuest().getString("username");
        String own = loginFacebook().getString("username");
        PTSettingsActivity settings = openSettings();

        typeUsername(list(settings), taken);
        clickRow(list(settings), rowWithText(list(settings), "Save and Close"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertAlert("Couldn't Change Settings", "The username " + taken + " is taken.");
        assertFalse(settings.isFinishing());
        // After the refusal the device keeps the username it had before.
        assertEquals(own, EFConfig.getUser().getUsername());
    }

    @Test
    public void guestLinksToFacebook() throws Exception
    {
        JSONObject guest = loginGuest();
        PTSettingsActivity settings = openSettings();

        clickRow(list(settings), rowWithText(list(settings), "Link to Facebook"));
        waitUntil(settings::isFinishing);

        assertFalse(EFConfig.getUser().getGuest());
        // After linking, the device's Facebook session logs in to the guest's own login, so both
        // give the same token.
        assertEquals(guest.getString("token"), facebookAccount());
    }

    @Test
    public void linkAnsweredReplaceAsksAndReplacesAndTheNextUserIsAskedAgain() throws Exception
    {
        JSONObject guest = loginGuest();
        // Another device has linked this login to another Facebook account.
        call("POST", "/users/link_facebook", "token=" + guest.getString("token") + "&link_access_token=other-device");
        PTSettingsActivity settings = openSettings();

        AlertDialog replace = linkToFacebook(settings);
        assertEquals("Replace Facebook Account?", shadowOf(replace).getTitle().toString());
        // The positive button confirms replacing the other Facebook account with this device's.
        replace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(settings::isFinishing);
        assertEquals(guest.getString("token"), facebookAccount());

        // Logged out, another guest whose login is linked elsewhere too links on this device.
        PTSettingsActivity again = openSettings();
        // Log Out opens the login screen, and starting it clears the user before the next guest
        // logs in.
        clickRow(list(again), rowWithText(list(again), "Log Out"));
        start(waitForStarted(again));
        JSONObject next = loginGuest();
        call("POST", "/users/link_facebook", "token=" + next.getString("token") + "&link_access_token=third-device");

        // The second user gets the question too, so an earlier answer is not reused for another
        // login.
        assertEquals("Replace Facebook Account?", shadowOf(linkToFacebook(openSettings())).getTitle().toString());
    }

    @Test
    public void linkAnsweredMergeAsksAndMerges() throws Exception
    {
        // This device's Facebook account already has a login of its own.
        String before = call("POST", "/users/login", "access_token=" + FacebookTest.openSession()).getJSONObject("body").getString("token");
        JSONObject guest = loginGuest();
        PTSettingsActivity settings = openSettings();

        AlertDialog merge = linkToFacebook(settings);
        assertEquals("Merge Accounts?", shadowOf(merge).getTitle().toString());
        merge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(settings::isFinishing);

        assertEquals(guest.getString("token"), facebookAccount());
        // After the merge the login the Facebook account had before no longer counts as logged in.
        assertFalse(call("GET", "/users/logged_in", "token=" + before).getBoolean("success"));
    }

    @Test
    public void logOutOpensTheLoginScreenWhichClearsTheUser() throws Exception
    {
        loginFacebook();
        PTSettingsActivity settings = openSettings();

        clickRow(list(settings), rowWithText(list(settings), "Log Out"));
        Intent next = waitForStarted(settings);
        assertTrue(settings.isFinishing());
        assertEquals(PTLoginActivity.class.getName(), next.getComponent().getClassName());
        start(next);

        // The token is cleared when the login screen starts, not when Log Out is tapped.
        assertNull(EFConfig.getUser().getToken());
    }

    @Test
    public void helpOpensTheHelpAddressInABrowser()
    {
        PTSettingsActivity settings = openSettings();

        clickRow(list(settings), rowWithText(list(settings), "Help"));
        Intent browser = waitForStarted(settings);

        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://support.example"), browser.getData());
    }

    /* Helpers */

    /** Taps Link to Facebook and hands back the question the app asks. */
    static AlertDialog linkToFacebook(PTSettingsActivity settings)
    {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clickRow(list(settings), rowWithText(list(settings), "Link to Facebook"));
        // The wait compares dialogs by identity, so an alert left over from before the tap cannot
        // end it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logs in with a Facebook account of its own (not a guest), as the login screen does. */
    static JSONObject loginFacebook() throws Exception
    {
        // A fresh random access token gives a new Facebook login on each call, not shared with any
        // other test.
        JSONObject body = call("POST", "/users/login", "access_token=fb-" + UUID.randomUUID()).getJSONObject("body");
        EFConfig.getUser().updateInfoFromJson(body);
        return body;
    }

    static PTSettingsActivity openSettings()
    {
        return start(new Intent(EFConfig.getContext(), PTSettingsActivity.class));
    }

    /** The login the device's Facebook session logs in to. */
    static String facebookAccount() throws Exception
    {
        // Logging in with the active session's access token shows which login that Facebook
        // account now leads to.
        return call("POST", "/users/login", "access_token=" + Session.getActiveSession().getAccessToken()).getJSONObject("body").getString("token");
    }

    static android.widget.CheckBox checkBox(PTSettingsActivity settings, String label)
    {
        // The row found for the label has to be a switch cell; any other row fails the cast.
        return ((EFSwitchCell)row(list(settings), rowWithText(list(settings), label))).getCheckBox();
    }
}
