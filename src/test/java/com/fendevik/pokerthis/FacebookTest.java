/*
 * Covers the friends screen from start to finish. Each test logs a guest in and opens the screen,
 * either through the main list and its create-game panel or straight by intent. It then waits
 * until the list adapter has rows, clicks rows, tabs and dialog buttons, and reads the cells,
 * toasts and backend state. The nested shadow stops friend pictures from loading, and the @Before
 * step closes any active Facebook session, so every test starts without a linked login. The start,
 * list, row, clickRow, waitUntil, call and idle helpers are inherited from AppTest.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.modules.facebook.cells.EFFacebookCell;
import com.fendevik.ef_android_framework.utilities.EFAsyncImage;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.pokerthis.activities.PTFacebookActivity;
import com.fendevik.pokerthis.activities.PTGameActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.models.PTGameScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Facebook friends screen against the Facebook stand-in's friends (Alice, Ben and Carla have
 * the app; Dan, Eve and Finn do not) and the backend stand-in.
 */
@Config(shadows = FacebookTest.NoPictureDownloads.class, instrumentedPackages = "com.fendevik.ef_android_framework.utilities")
public class FacebookTest extends AppTest
{
    /**
     * The friends' cells load their pictures from graph.facebook.com; no test may reach it, so
     * here an image load never starts (the cell keeps its no_pic placeholder).
     */
    @Implements(EFAsyncImage.class)
    public static class NoPictureDownloads
    {
        /**
         * Robolectric runs this empty body in place of the real load for every EFAsyncImage,
         * because that class's package is listed in instrumentedPackages above.
         */
        @Implementation
        protected void load()
        {
        }
    }

    /**
     * Runs before each test, so a session opened by one test is never seen by the next.
     */
    @Before
    public void noFacebookSession() throws Exception
    {
        // Without this, a token cached by an earlier test could already link the guest and defeat
        // the assertions about linking.
        forgetFacebook();
    }

    @Test
    public void createGamePanelOpensFriendsInPlayingAndInviteTabs() throws Exception
    {
        // The returned JSON carries the guest's token, which is compared at the end with the
        // account the backend records.
        JSONObject guest = loginGuest();
        PTMainActivity main = openMain();
        // Row 1 of the main list brings up the create-game view; row 2 of that view's own list
        // asks for the friends screen.
        clickRow(list(main), 1);
        clickRow((ListView)child(main, EFCreateGameView.class).findViewById(R.id.list_view), 2);
        // Robolectric only records the started intent, so the test starts the friends activity
        // itself from that intent.
        PTFacebookActivity friends = start(waitForStarted(main));
        // Friends arrive asynchronously, so the list is read only once its adapter has rows.
        waitUntil(() -> adapter(list(friends)).getCount() > 0);

        assertEquals(List.of("Alice Archer", "ben Baker", "Carla Cruz"), names(friends));
        // A friend on the playing tab is offered a new game, which this caption on the first cell
        // shows.
        assertEquals("Start game!", ((EFFacebookCell)row(list(friends), 0)).getCaptionTextView().getText().toString());
        // The invite tab swaps the list to the friends who lack the app.
        friends.findViewById(R.id.invite_button).performClick();
        assertEquals(List.of("Dan Dyer", "Eve Ellis", "Finn Ford"), names(friends));
        friends.findViewById(R.id.playing_button).performClick();
        // Switching back to the playing tab restores its three rows.
        assertEquals(3, names(friends).size());
        // Opening the screen links the guest's login to the Facebook account.
        assertFalse(EFConfig.getUser().getGuest());
        // facebookAccount reads the account the backend now holds for this login, which must be
        // the guest's own token.
        assertEquals(guest.getString("token"), SettingsTest.facebookAccount());
    }

    @Test
    public void playingFriendStartsAGameAndFollowsItsScreens() throws Exception
    {
        JSONObject user = loginGuest();
        PTFacebookActivity friends = openFriends();

        // Row 0 of the playing tab is Alice, who has the app, so a click starts a game with her.
        clickRow(list(friends), 0);
        Intent next = waitForStarted(friends);

        assertEquals(PTGameActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP, together with the friends screen finishing, leaves the game above the
        // existing stack rather than above this screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(friends.isFinishing());
        // The game screen queued for the next activity carries the id of the game just created.
        String id = ((PTGameScreen)EFScreenQueue.getActiveInstance().nextScreen()).getGameId();
        // Reads this user's games from the backend to check the new game from the server's side.
        JSONArray games = call("GET", "/games", "token=" + user.getString("token")).getJSONObject("body").getJSONArray("games");
        // This stays null if no game matches, and the test then fails with a NullPointerException
        // at the first assertion below.
        JSONObject game = null;
        for(int i = 0; i < games.length(); i++)
        {
            // Ids are compared as strings; with several matches, the last one is kept.
            if(games.getJSONObject(i).getString("_id").equals(id))
            {
                game = games.getJSONObject(i);
            }
        }
        assertTrue(game.getString("opponent_name").startsWith("Facebook Friend"));
        assertEquals("ready", game.getString("status"));
    }

    @Test
    public void invitingAFriendAndSharingPostToTheFeed() throws Exception
    {
        JSONObject user = loginGuest();
        PTFacebookActivity friends = openFriends();
        // Switches to the invite tab, so row 0 is Dan, who lacks the app.
        friends.findViewById(R.id.invite_button).performClick();

        clickRow(list(friends), 0);
        // The invite appears as a share dialog; ShadowAlertDialog keeps the latest one shown.
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("I started a Swipe the Deck game with you!", shadowOf(invite).getTitle().toString());
        // The message starts with the logged-in guest's name, as the backend sent it at login.
        assertTrue(shadowOf(invite).getMessage().toString().startsWith(user.getString("name") + " has challenged you"));
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work, so the posting callback has shown its toast before it
        // is read.
        idle();
        assertEquals("Successfully posted to Facebook", ShadowToast.getTextOfLatestToast());

        // Sharing from the navigation bar, closed without posting: no toast.
        ShadowToast.reset();
        // The share button is the navigation bar child aligned to the parent's right edge.
        navButton(friends, RelativeLayout.ALIGN_PARENT_RIGHT).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play Swipe the Deck with me!", shadowOf(share).getTitle().toString());
        // The negative button closes the dialog without posting, so no toast should follow.
        share.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /* Helpers */

    static PTFacebookActivity openFriends()
    {
        // Starts the screen straight from an intent, bypassing the main list and its create-game
        // panel.
        PTFacebookActivity friends = start(new Intent(EFConfig.getContext(), PTFacebookActivity.class));
        // Returns only once friends have loaded, so callers can read rows at once.
        waitUntil(() -> adapter(list(friends)).getCount() > 0);
        return friends;
    }

    static List<String> names(PTFacebookActivity friends)
    {
        List<String> names = new ArrayList<String>();
        // The adapter count is read again on every pass, so rows added meanwhile are included.
        for(int i = 0; i < adapter(list(friends)).getCount(); i++)
        {
            // Each row is an EFFacebookCell, whose name view holds the friend's display name.
            names.add(((EFFacebookCell)row(list(friends), i)).getNameTextView().getText().toString());
        }
        return names;
    }

    /** No session open. */
    static void forgetFacebook() throws Exception
    {
        // With no active session there is nothing to close, and the step is skipped.
        if(Session.getActiveSession() != null)
        {
            // Also clears the cached token, so a later open cannot silently reuse this login.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    /** Opens the device's Facebook session, as a login with Facebook does, and hands back its token. */
    static String openSession()
    {
        // Passes no activity and a callback that ignores every state change; the token is read
        // straight from the returned session.
        return Session.openActiveSession(null, true, (session, state, exception) -> {}).getAccessToken();
    }
}
