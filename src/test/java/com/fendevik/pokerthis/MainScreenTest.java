/*
 * Runs the main activity against the backend, with a logged-in guest, and drives its games list,
 * its rows and the create-game panel through taps and touch gestures. Other players are made and
 * moved with direct backend calls, and the state on the backend is then compared with what the
 * rows show. Some tests replace the backend with a fixed reply or an unused port, then restore it
 * before pressing OK, to check how failures are shown and retried. One test lowers the nudge
 * threshold through a system property, which the After method clears again.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFMainActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.pokerthis.activities.PTGameActivity;
import com.fendevik.pokerthis.activities.PTLoginActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.cells.PTHighScoreCell;
import com.fendevik.pokerthis.models.PTGameScreen;
import com.fendevik.pokerthis.views.PTLoaderView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen against the backend stand-in: the games list and its rows, the create-game
 * panel, nudge and resign, and what a failing request does. Other players act through call().
 */
public class MainScreenTest extends AppTest
{
    @After
    public void nudgeAfterTheUsualTime()
    {
        // Clearing the property after each test keeps the lowered threshold from reaching later
        // tests in the same JVM.
        System.clearProperty("backend.nudge.after");
    }

    @Test
    public void listShowsEachRowByStatusAndTurn() throws Exception
    {
        JSONObject me = loginGuest();
        JSONObject ann = newGuest(), bob = newGuest(), cat = newGuest();
        // The creator plays first, so after one turn from each side this game is in round 2 and
        // the move is back with me.
        String annGame = create(me, ann);
        call("POST", "/games/turn/end", as(me) + "&id=" + annGame + "&score=10");
        call("POST", "/games/turn/end", as(ann) + "&id=" + annGame + "&score=20");
        // Bob creates this game, so on my list it waits on bob in round 1.
        create(bob, me);
        // Cat creates a game against me and resigns it at once, which gives the ended, Player Quit
        // row.
        call("POST", "/games/resign", as(cat) + "&id=" + create(cat, me));

        PTMainActivity main = openMain();
        ListView list = list(main);

        // Row 0 holds the user's name and row 2 the section header; other tests tap rows 1 and 5
        // to open the create-game panel.
        assertEquals(me.getString("username"), ((TextView)row(list, 0).findViewById(R.id.text_view)).getText().toString());
        assertEquals("Current Games", ((TextView)row(list, 2).findViewById(R.id.text_view)).getText().toString());
        // Row 3 is the computer game, shown as a high-score cell; a new guest's high score reads
        // $0.
        PTHighScoreCell computer = (PTHighScoreCell)row(list, 3);
        assertEquals("Play", button(computer).getText().toString());
        assertEquals("$0", computer.getHighScoreTextView().getText().toString());
        // Game rows are looked up by opponent name, so the order the list gives them does not
        // matter to these checks.
        assertCell(gameCell(list, cat.getString("name")), "Player Quit", "OK", true, R.drawable.mvc_game_over, R.drawable.mvc_pic_bg_ended);
        assertCell(gameCell(list, bob.getString("name")), "Their Turn", "Wait", false, R.drawable.mvc_round1, R.drawable.mvc_pic_bg_wait);
        assertCell(gameCell(list, ann.getString("name")), "Your Turn", "Play", true, R.drawable.mvc_round2, R.drawable.mvc_pic_bg_play);
        assertCell(gameCell(list, "Tutorial"), "Learn to Play", "Start", true, R.drawable.mvc_tutorial, R.drawable.mvc_pic_bg_tutorial);
        // The credits on the app's user must equal the credits the backend reports for the same
        // token after loading the list.
        assertEquals(call("GET", "/games", as(me)).getJSONObject("body").getJSONObject("user").getInt("credits"), EFConfig.getUser().getCredits());
        assertEquals(R.drawable.navigation_bar_logo, resId(((ImageView)main.findViewById(R.id.image_view)).getDrawable()));
    }

    @Test
    public void listReloadsOnResumeAndOnPull() throws Exception
    {
        JSONObject me = loginGuest();
        // The controller is kept so that the same activity instance can be paused and resumed
        // later.
        ActivityController<PTMainActivity> controller = Robolectric.buildActivity(PTMainActivity.class).setup();
        ListView list = list(controller.get());
        // A new guest's adapter starts with one game, which gives the baseline count for the
        // reloads below.
        waitUntil(() -> games(list).size() == 1);

        create(newGuest(), me);
        // Pausing and resuming the same activity must reload the list, so the game just created
        // appears.
        controller.pause().resume();
        waitUntil(() -> games(list).size() == 2);

        create(newGuest(), me);
        // A pull gesture must trigger a reload as well, and bring in the third game.
        pull(list);
        waitUntil(() -> games(list).size() == 3);
    }

    @Test
    public void randomCreatesAGameAtTheTopOfTheList() throws Exception
    {
        // This runs before the login, so that the random game created below finds nothing to pair
        // with and stays waiting.
        pairOffWaitingRandomGames();
        loginGuest();
        PTMainActivity main = openMain();

        clickRow(list(main), 1);
        // Panel row 4 is the random-opponent choice; the panel goes away once the game is made.
        clickRow(panelList(main), 4);
        waitUntil(() -> panel(main) == null);

        // The new game is expected at index 0 of the adapter's games, named Random Opponent
        // because no one has joined it yet.
        assertEquals("Random Opponent", games(list(main)).get(0).getOpponentName());
        assertEquals("waiting", games(list(main)).get(0).getStatus());
    }

    @Test
    public void usernameCreatesAGameAndFollowsItsScreens() throws Exception
    {
        loginGuest();
        JSONObject ann = newGuest();
        PTMainActivity main = openMain();
        clickRow(list(main), 5);
        // Panel row 3 is tapped before typing, then tapped again after each name to send it.
        clickRow(panelList(main), 3);

        typeUsername(panelList(main), "nobody");
        clickRow(panelList(main), 3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An unknown username must raise an alert and leave the panel open, so a second name can
        // be tried.
        assertAlert("Can't Create Game", "User not found.");
        assertNotNull(panel(main));

        typeUsername(panelList(main), ann.getString("username"));
        clickRow(panelList(main), 3);

        // A known username starts the game activity at once.
        assertEquals(PTGameActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // The queue's next screen names the new game, and that game must also appear in ann's list
        // on the backend.
        assertNotNull(gameOf(ann, ((PTGameScreen)EFScreenQueue.getActiveInstance().nextScreen()).getGameId()));
    }

    @Test
    public void closingThePanelRemovesIt() throws Exception
    {
        loginGuest();
        PTMainActivity main = openMain();
        clickRow(list(main), 1);

        // The close button alone must take the panel off the screen; no backend call is checked.
        panel(main).findViewById(R.id.close_button).performClick();
        waitUntil(() -> panel(main) == null);
    }

    @Test
    public void nudgeRemindsAnIdleOpponent() throws Exception
    {
        // With the threshold at 0, the opponent counts as idle at once, so the row offers Nudge
        // where it would offer Wait.
        System.setProperty("backend.nudge.after", "0");
        JSONObject me = loginGuest();
        JSONObject ann = newGuest();
        create(ann, me);
        PTMainActivity main = openMain();
        EFGameCell cell = gameCell(list(main), ann.getString("name"));
        assertCell(cell, "Idle Player", "Nudge", true, R.drawable.mvc_round1, R.drawable.mvc_pic_bg_wait);

        button(cell).performClick();

        // The button is checked right after the tap, before the test waits for the alert.
        assertFalse(button(cell).isEnabled());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAlert("Played Notified", "A reminder was sent to your opponent.");
    }

    @Test
    public void resignAndDismissTakeGamesOffTheList() throws Exception
    {
        JSONObject me = loginGuest();
        JSONObject ann = newGuest(), bob = newGuest();
        // Ann's game is in progress; bob's game is created and resigned by bob, so on my list it
        // only needs to be dismissed.
        String annGame = create(me, ann);
        call("POST", "/games/resign", as(bob) + "&id=" + create(bob, me));
        PTMainActivity main = openMain();
        ListView list = list(main);

        String annName = ann.getString("name"), bobName = bob.getString("name");
        EFGameCell cell = gameCell(list, annName);
        // A swipe turns the row's status into a confirmation, and its button then resigns the
        // game.
        swipe(cell);
        assertEquals("End Game?", ((TextView)cell.findViewById(R.id.status_text_view)).getText().toString());
        button(cell).performClick();
        waitUntil(() -> gameCell(list, annName) == null);
        // The resignation is read from ann's side of the backend, where the game must show as
        // resigned.
        assertEquals("resigned", gameOf(ann, annGame).getString("status"));

        // The ended game is dismissed with a single tap on its OK button, with no swipe needed.
        button(gameCell(list, bobName)).performClick();
        waitUntil(() -> gameCell(list, bobName) == null);
        // With both games gone, the backend lists one game for me.
        assertEquals(1, call("GET", "/games", as(me)).getJSONObject("body").getJSONArray("games").length());

        EFGameCell tutorial = gameCell(list, "Tutorial");
        swipe(tutorial);
        button(tutorial).performClick();
        // The tutorial row is checked without a wait: right after the tap, the user's tutorial
        // flag must be off and the row gone.
        assertFalse(EFConfig.getUser().getTutorial());
        assertNull(gameCell(list, "Tutorial"));
    }

    @Test
    public void replyThatIsNotJsonAlertsAndOkRetries() throws Exception
    {
        loginGuest();
        // Status 200 with an HTML body makes the reply fail JSON parsing; a latch already at zero
        // lets the reply go out at once.
        fakeBackend(200, "<html>Bad gateway</html>", new CountDownLatch(0));
        PTMainActivity main = start(new Intent(EFConfig.getContext(), PTMainActivity.class));

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAlert("Invalid Response", null);
        // The backend is restored before OK is pressed, so the retry that OK triggers succeeds and
        // the list loads its one game.
        backToTheBackend();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        waitUntil(() -> games(list(main)).size() == 1);
    }

    @Test
    public void transportErrorAlertsConnectionLostAndOkRetries() throws Exception
    {
        loginGuest();
        int closed;
        // Binding port 0 on loopback takes a free port; closing the socket right away leaves a
        // port that nothing listens on.
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closed = socket.getLocalPort();
        }
        // Requests routed to the closed port fail while connecting, which the app must report as a
        // lost connection.
        routeTo(closed);
        PTMainActivity main = start(new Intent(EFConfig.getContext(), PTMainActivity.class));

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertAlert("Connection Lost", null);
        backToTheBackend();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        waitUntil(() -> games(list(main)).size() == 1);
    }

    @Test
    public void notLoggedInOpensTheLoginScreen() throws Exception
    {
        // A token the backend does not know must open the login screen and finish the main
        // activity.
        EFConfig.getUser().setToken("unknown");
        PTMainActivity main = start(new Intent(EFConfig.getContext(), PTMainActivity.class));
        // The login screen is looked for among activities started on the application, not on the
        // main activity.
        assertEquals(PTLoginActivity.class.getName(), waitForStartedByApp().getComponent().getClassName());
        assertTrue(main.isFinishing());

        loginGuest();
        // Second case: the session is real, but the reply itself says the user is not logged in,
        // and that must lead to the same result.
        fakeBackend(200, "{\"success\": false, \"body\": \"Not logged in.\"}", new CountDownLatch(0));
        PTMainActivity again = start(new Intent(EFConfig.getContext(), PTMainActivity.class));
        assertEquals(PTLoginActivity.class.getName(), waitForStartedByApp().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void slowRequestShowsTheLoaderUntilItEnds() throws Exception
    {
        loginGuest();
        PTMainActivity main = openMain();
        clickRow(list(main), 1);
        CountDownLatch reply = new CountDownLatch(1);
        // The latch holds the fake reply until it is counted down, so the request stays open while
        // the loader is checked.
        fakeBackend(200, "{\"success\": true, \"body\": {}}", reply);

        clickRow(panelList(main), 4);
        idle();
        // Right after the looper runs, the loader is not there yet; it appears only later while
        // the request is still open.
        assertNull(loader(main));
        waitUntil(() -> loader(main) != null);
        reply.countDown();

        // Releasing the reply must remove both the loader and the panel.
        waitUntil(() -> loader(main) == null && panel(main) == null);

        // A request that ends after the loader's timer has fired, before the loader is added
        new EFBackendAsyncLoader()
        {
            {
                showLoader();
                clearLoader();
            }
        };
        // Running the looper lets any delayed add of the loader fire; the check then requires that
        // no loader is left on the screen.
        idle();
        assertNull(loader(main));
    }

    @Test
    public void tapOnTheSpaceAboveTheRowsOpensNothing() throws Exception
    {
        loginGuest();
        PTMainActivity main = openMain();
        ListView list = list(main);

        // A click on the list's first child at position 0 must not start any activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();

        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /* Other players, through the backend */

    static JSONObject newGuest() throws Exception
    {
        // The guest is logged in straight on the backend, so the app's own user does not change;
        // the reply's body holds the name, username and token that the tests read.
        return call("POST", "/users/login", "guest=1").getJSONObject("body");
    }

    static String as(JSONObject user) throws Exception
    {
        // Builds the form field that the tests put first in a request's body.
        return "token=" + user.getString("token");
    }

    static JSONObject gameOf(JSONObject user, String id) throws Exception
    {
        // Looks in that user's own backend list and returns null when the id is not in it.
        JSONArray games = call("GET", "/games", as(user)).getJSONObject("body").getJSONArray("games");
        for(int i = 0; i < games.length(); i++)
        {
            if(games.getJSONObject(i).getString("_id").equals(id))
            {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    /** A random game another test left waiting would pair with ours: new guests join each, the last one's is joined. */
    static void pairOffWaitingRandomGames() throws Exception
    {
        // Each new guest's random request joins a waiting game while the reply carries screens;
        // the loop stops once a guest's game is left waiting.
        while(call("POST", "/games/create/random", as(newGuest())).getJSONObject("body").has("screens"))
        {
        }
        // One more guest joins the game the loop left waiting, so no random game is left open.
        call("POST", "/games/create/random", as(newGuest()));
    }

    /* The app's screens */

    static ArrayList<EFGame> games(ListView list)
    {
        // The cast holds only because the main list's adapter is an EFMainActivityAdapter.
        return ((EFMainActivityAdapter)adapter(list)).getGames();
    }

    static EFGameCell gameCell(ListView list, String opponentName)
    {
        for(int i = 0; i < adapter(list).getCount(); i++)
        {
            EFBaseCell cell = row(list, i);
            // The computer row is a PTHighScoreCell, which is also a game cell, so it is skipped;
            // null when no row matches, which the resign test waits for.
            if(cell instanceof EFGameCell && !(cell instanceof PTHighScoreCell) && ((EFGameCell)cell).game().getOpponentName().equals(opponentName))
            {
                return (EFGameCell)cell;
            }
        }
        return null;
    }

    static Button button(View cell)
    {
        return (Button)cell.findViewById(R.id.button);
    }

    /**
     * Compares the status text, button label and enabled state, and the drawable resource ids of
     * the round image and the picture background.
     */
    static void assertCell(EFGameCell cell, String status, String button, boolean enabled, int roundImage, int picBackground)
    {
        assertEquals(status, ((TextView)cell.findViewById(R.id.status_text_view)).getText().toString());
        assertEquals(button, button(cell).getText().toString());
        assertEquals(enabled, button(cell).isEnabled());
        assertEquals(roundImage, resId(((ImageView)cell.findViewById(R.id.round_image_view)).getDrawable()));
        assertEquals(picBackground, resId(cell.findViewById(R.id.pic_view).getBackground()));
    }

    /** A finger's horizontal swipe across the cell. */
    static void swipe(View cell)
    {
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x 300 and lifts at x 100, all on y 50: a 200-pixel leftward
        // swipe within 100 ms.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    /** A finger's drag down the list from its top, let go far down. */
    static void pull(ListView list)
    {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves every 20 pixels from y 30 down to y 590, with event times that grow in step with
        // y, then lifts at y 600 after 700 ms.
        for(int y = 30; y <= 600; y += 20)
        {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    static EFCreateGameView panel(Activity activity)
    {
        return child(activity, EFCreateGameView.class);
    }

    static ListView panelList(Activity activity)
    {
        // The looper runs first, so the panel added by the tap just before is present when its
        // list is read.
        idle();
        return (ListView)panel(activity).findViewById(R.id.list_view);
    }

    static PTLoaderView loader(Activity activity)
    {
        return child(activity, PTLoaderView.class);
    }

    static Intent waitForStartedByApp()
    {
        // Peeking leaves the intent in place while waiting, and the next line then takes it off.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
