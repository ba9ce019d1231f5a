package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.pokerthis.activities.PTGameActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.activities.PTScoreboardActivity;
import com.fendevik.pokerthis.cells.PTHandCell;
import com.fendevik.pokerthis.cells.PTRoundCell;
import com.fendevik.pokerthis.models.PTUser;
import com.fendevik.pokerthis.views.PTBlockView;
import com.fendevik.pokerthis.views.PTHighScoreView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * After the round: the summary, the scoreboard and a match played to its end between two users of
 * the backend stand-in. The app's user is switched between them as after a login on one device;
 * the other user's turns may be sent straight to the backend, as from another device.
 */
public class MatchTest extends AppTest
{
    @Test
    public void summaryShowsTheRoundThenTheOpponentsRound() throws Exception
    {
        JSONObject alice = loginGuest();
        JSONObject bob = loginGuest();
        String game = create(alice, bob);
        endTurn(alice, game, 640, QUEENS + "&hands[]=QHQD%3D32&hands[]=10S10H10D%3D67&power_ups[]=1&power_ups[]=3");

        Activity summary = after(play(bob, alice), true);
        waitForNext(summary);

        assertEquals(bob.getString("name"), text(summary, R.id.name_text_view));
        assertEquals("1 Hands", text(summary, R.id.hand_count_text_view));
        assertEquals(Arrays.asList("$32"), handPoints(summary));
        assertEquals("$32", text(summary, R.id.score_text_view));
        assertEquals("11", text(summary.findViewById(R.id.credits_count_view), R.id.text_view));
        assertEquals("$32", text(find(summary, PTHighScoreView.class).get(0), R.id.text_view));
        assertEquals(32, ((PTUser)EFConfig.getUser()).getHighScore());

        Activity opponent = after(summary);
        waitForNext(opponent);

        assertEquals(alice.getString("name"), text(opponent, R.id.name_text_view));
        assertEquals("2 Hands", text(opponent, R.id.hand_count_text_view));
        assertEquals(Arrays.asList("$67", "$32"), handPoints(opponent));
        assertEquals("$640", text(opponent, R.id.score_text_view));
        assertEquals(R.drawable.hv_extend_time_icon, image(opponent, R.id.hint_image_view1));
        assertEquals(R.drawable.hv_reveal_icon, image(opponent, R.id.hint_image_view2));
        assertTrue(find(opponent, PTHighScoreView.class).isEmpty());
        assertEquals(32, ((PTUser)EFConfig.getUser()).getHighScore());

        assertEquals(PTScoreboardActivity.class.getName(), pressNext(opponent));
    }

    @Test
    public void scoreboardShowsBothPlayersRoundsThenEndsTheTurnOrGoesOnToTheGame() throws Exception
    {
        JSONObject alice = loginGuest();
        JSONObject bob = loginGuest();
        String game = create(alice, bob);
        endTurn(alice, game, 640, QUEENS);
        endTurn(bob, game, 700, "");
        endTurn(alice, game, 300, QUEENS);

        Activity scoreboard = after(after(after(play(bob, alice), true)));
        waitForNext(scoreboard);

        assertEquals(bob.getString("name"), text(scoreboard, R.id.name_text_view));
        assertEquals(alice.getString("name"), text(scoreboard, R.id.name_text_view2));
        assertEquals("Total Wins: 0", text(scoreboard, R.id.wins_text_view));
        assertEquals(Arrays.asList("1 $700 $640", "2 $32 $300", "3 --- ---"), rounds(scoreboard));
        assertEquals("$732", text(scoreboard, R.id.total_score_text_view));
        assertEquals("$940", text(scoreboard, R.id.total_score_text_view2));

        // Bob's round 2 goes to the backend from the scoreboard; Alice sees it, then her own scoreboard
        assertEquals(PTMainActivity.class.getName(), pressNext(scoreboard));
        Activity bobsRound = play(alice, bob);
        waitForNext(bobsRound);
        assertEquals("1 Hands", text(bobsRound, R.id.hand_count_text_view));
        assertEquals("$32", text(bobsRound, R.id.score_text_view));
        Activity alicesScoreboard = after(bobsRound);
        waitForNext(alicesScoreboard);
        assertEquals(Arrays.asList("1 $640 $700", "2 $300 $32", "3 --- ---"), rounds(alicesScoreboard));
        assertEquals(PTGameActivity.class.getName(), pressNext(alicesScoreboard));
    }

    @Test
    public void matchEndsInAWinForOneThenPlayAgainOrLater() throws Exception
    {
        JSONObject alice = loginGuest();
        JSONObject bob = loginGuest();
        String game = create(alice, bob);
        for(int round = 1; round <= 2; round++)
        {
            endTurn(alice, game, 500, QUEENS);
            endTurn(bob, game, 900, "");
        }
        endTurn(alice, game, 500, QUEENS);

        Activity scoreboard = after(after(after(play(bob, alice))));
        waitForNext(scoreboard).performClick();
        Button playAgain = button(scoreboard, "Play Again!");

        assertTrue(shows(scoreboard, R.drawable.bvc_win_text));
        assertEquals("Total Wins: 1", text(scoreboard, R.id.wins_text_view));
        assertEquals("Total Wins: 0", text(scoreboard, R.id.wins_text_view2));
        // The winner's heads (added last, above the pictures) bob in turn until the screen closes
        ImageView head = find(scoreboard, ImageView.class).stream().filter(view -> view.getDrawable() != null && resId(view.getDrawable()) == R.drawable.bv_js).reduce((picture, added) -> added).get();
        assertTrue(bobs(head));

        playAgain.performClick();
        assertEquals(PTGameActivity.class.getName(), next(scoreboard).getComponent().getClassName());
        assertFalse(bobs(head));
        assertEquals(Arrays.asList("ready " + alice.getString("name")), games(bob));

        // Alice sees the last round and the final result; Later takes her back to her list
        Activity alicesScoreboard = after(play(alice, bob));
        waitForNext(alicesScoreboard).performClick();
        Button later = button(alicesScoreboard, "Later");

        assertTrue(shows(alicesScoreboard, R.drawable.bvc_lose_text));
        assertEquals("Total Wins: 0", text(alicesScoreboard, R.id.wins_text_view));
        assertEquals("Total Wins: 1", text(alicesScoreboard, R.id.wins_text_view2));

        later.performClick();
        assertEquals(PTMainActivity.class.getName(), next(alicesScoreboard).getComponent().getClassName());
        assertEquals(Arrays.asList("waiting " + bob.getString("name")), games(alice));
    }

    @Test
    public void opponentSeesTheGameReadyAndPlaysTheSameRound() throws Exception
    {
        JSONObject alice = loginGuest();
        JSONObject bob = loginGuest();
        create(alice, bob);

        // Alice plays round 1 with a free and a paid power-up, and her summary ends the turn
        PTGameActivity alicesGame = (PTGameActivity)play(alice, bob);
        Activity alicesSummary = after(alicesGame, false, 1, 2);
        assertEquals(PTMainActivity.class.getName(), pressNext(alicesSummary));

        assertEquals("Their Turn", text(cell(openMain(alice), bob.getString("name")), R.id.status_text_view));
        // the power-up in the paid slot cost one of her 5 hints
        assertEquals(4, call("GET", "/games", "token=" + token(alice)).getJSONObject("body").getJSONObject("user").getInt("hints"));
        PTMainActivity bobsMain = openMain(bob);
        EFGameCell bobsCell = cell(bobsMain, alice.getString("name"));
        assertEquals("Your Turn", text(bobsCell, R.id.status_text_view));

        // Bob is dealt the cards Alice was dealt, then sees her summary and the scoreboard
        bobsCell.findViewById(R.id.button).performClick();
        PTGameActivity bobsGame = start(next(bobsMain));
        Activity bobsSummary = after(bobsGame);
        assertEquals(dealt(alicesGame), dealt(bobsGame));

        Activity alicesRound = after(bobsSummary);
        waitForNext(alicesRound);
        assertEquals(alice.getString("name"), text(alicesRound, R.id.name_text_view));
        assertEquals("0 Hands", text(alicesRound, R.id.hand_count_text_view));
        assertEquals(R.drawable.hv_new_board_icon, image(alicesRound, R.id.hint_image_view1));
        assertEquals(R.drawable.hv_reveal_icon, image(alicesRound, R.id.hint_image_view2));
        assertEquals(PTMainActivity.class.getName(), pressNext(after(alicesRound)));

        EFGameCell alicesCell = cell(openMain(alice), bob.getString("name"));
        assertEquals("Your Turn", text(alicesCell, R.id.status_text_view));
        assertEquals("Their Turn", text(cell(openMain(bob), alice.getString("name")), R.id.status_text_view));
    }

    /* The two users and their moves */

    /** 42 cards for the follower's board: a pair of queens at the bottom of the first column, no other queen. */
    static final String QUEENS;

    static
    {
        StringBuilder form = new StringBuilder("&cards[]=QH&cards[]=QD");
        for(String rank : new String[] {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J"})
        {
            for(String suit : new String[] {"S", "H", "D", "C"})
            {
                form.append("&cards[]=").append(rank).append(suit);
            }
        }
        QUEENS = form.toString();
    }

    static String token(JSONObject user) throws Exception
    {
        return user.getString("token");
    }

    /** A turn played on another device. */
    static void endTurn(JSONObject user, String game, int score, String more) throws Exception
    {
        call("POST", "/games/turn/end", "token=" + token(user) + "&id=" + game + "&score=" + score + "&hints_used=0" + more);
    }

    /** The user's list on the backend: status and opponent of each game but the computer's. */
    static List<String> games(JSONObject user) throws Exception
    {
        JSONArray games = call("GET", "/games", "token=" + token(user)).getJSONObject("body").getJSONArray("games");
        List<String> list = new ArrayList<String>();
        for(int i = 1; i < games.length(); i++)
        {
            list.add(games.getJSONObject(i).getString("status") + " " + games.getJSONObject(i).getString("opponent_name"));
        }
        return list;
    }

    /** The app's user becomes this one, as after a login, and the main list opens. */
    static PTMainActivity openMain(JSONObject user)
    {
        EFConfig.getUser().updateInfoFromJson(user);
        return Robolectric.buildActivity(PTMainActivity.class).setup().get();
    }

    /** Plays the user's game against the opponent from the main list and hands back the screen it opens. */
    static Activity play(JSONObject user, JSONObject opponent) throws Exception
    {
        PTMainActivity main = openMain(user);
        cell(main, opponent.getString("name"), "Your Turn").findViewById(R.id.button).performClick();
        return start(next(main));
    }

    /** Finishes the screen (a round played, or Next pressed) and hands back the one it opens. */
    static Activity after(Activity activity, boolean pair, int... powerUps) throws Exception
    {
        if(activity instanceof PTGameActivity)
        {
            playRound((PTGameActivity)activity, pair, powerUps.length == 0 ? new int[] {1} : powerUps);
        }
        else
        {
            waitForNext(activity).performClick();
        }
        return start(next(activity));
    }

    static Activity after(Activity activity) throws Exception
    {
        return after(activity, false);
    }

    /**
     * Plays a round: takes the power-ups at these places of the bank, plays the pair of queens at
     * the bottom of the first column if asked, and lets the clock run out.
     */
    static void playRound(PTGameActivity game, boolean pair, int... powerUps) throws Exception
    {
        waitUntil(() -> game.findViewById(R.id.done_button) != null);
        for(int powerUp : powerUps)
        {
            ((ViewGroup)game.findViewById(R.id.bank_view)).getChildAt(powerUp).performClick();
        }
        game.findViewById(R.id.done_button).performClick();
        waitUntil(() -> field(game, "mTimer") != null);
        View tracker = game.findViewById(R.id.tracker_view);
        List<PTBlockView> queens = new ArrayList<PTBlockView>();
        waitUntil(() -> {
            queens.clear();
            queens.addAll(find(tracker, PTBlockView.class));
            boolean dealt = queens.size() == 42;
            queens.removeIf(b -> !b.getCard().toString().startsWith("Q") || b.getEFY() < tracker.getHeight() - 2 * b.getHeight());
            return dealt && (!pair || queens.size() == 2);
        });
        if(pair)
        {
            touch(tracker, MotionEvent.ACTION_DOWN, queens.get(0));
            touch(tracker, MotionEvent.ACTION_MOVE, queens.get(1));
            touch(tracker, MotionEvent.ACTION_UP, queens.get(1));
        }
        runClockOut(game);
    }

    /**
     * The round's clock is a java.util.Timer that posts a tick to the main looper every second of
     * real time; a tick still queued after the one that ends the round would end it again (and
     * fail on the cleared timer). So the test stops that timer, lets the ticks already posted run,
     * and gives the last tick itself.
     */
    static void runClockOut(PTGameActivity game) throws Exception
    {
        ((Timer)field(game, "mTimer")).cancel();
        Thread.sleep(1100); // a tick running at the cancel still posts
        shadowOf(Looper.getMainLooper()).idle();
        Field timeLeft = PTGameActivity.class.getDeclaredField("mTimeLeft");
        timeLeft.setAccessible(true);
        timeLeft.setInt(game, 1);
        Method tick = PTGameActivity.class.getDeclaredMethod("updateTimer");
        tick.setAccessible(true);
        tick.invoke(game);
    }

    @SuppressWarnings("unchecked")
    static List<String> dealt(PTGameActivity game)
    {
        return (List<String>)field(game, "mCards");
    }

    static void touch(View tracker, int action, PTBlockView block)
    {
        float half = block.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        tracker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, block.getEFX() + half, block.getEFY() + half, 0));
    }

    /* What the screens show */

    /** The main list's row of the game against this opponent (with this status), once the list has loaded. */
    static EFGameCell cell(Activity main, String opponent, String status)
    {
        List<EFGameCell> found = new ArrayList<EFGameCell>();
        waitUntil(() -> {
            found.clear();
            for(EFGameCell cell : find(main, EFGameCell.class))
            {
                if(cell.findViewById(R.id.name_text_view) != null && text(cell, R.id.name_text_view).equals(opponent)
                        && (status == null || text(cell, R.id.status_text_view).equals(status)))
                {
                    found.add(cell);
                }
            }
            return found.size() == 1;
        });
        return found.get(0);
    }

    static EFGameCell cell(Activity main, String opponent)
    {
        return cell(main, opponent, null);
    }

    /** Presses Next once it shows and hands back the class of the screen it opens. */
    static String pressNext(Activity activity)
    {
        waitForNext(activity).performClick();
        return next(activity).getComponent().getClassName();
    }

    static Button waitForNext(Activity activity)
    {
        Button next = (Button)activity.findViewById(R.id.next_button);
        waitUntil(() -> next.getVisibility() == View.VISIBLE);
        return next;
    }

    /** The button with this text, once the screen shows it. */
    static Button button(Activity activity, String label)
    {
        List<Button> found = new ArrayList<Button>();
        waitUntil(() -> {
            found.clear();
            for(Button button : find(activity, Button.class))
            {
                if(button.getText().toString().equals(label))
                {
                    found.add(button);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    static List<String> handPoints(Activity summary)
    {
        List<String> points = new ArrayList<String>();
        for(PTHandCell cell : find(summary, PTHandCell.class))
        {
            points.add(cell.getTextView().getText().toString());
        }
        return points;
    }

    static List<String> rounds(Activity scoreboard)
    {
        List<String> rounds = new ArrayList<String>();
        for(PTRoundCell cell : find(scoreboard, PTRoundCell.class))
        {
            rounds.add(text(cell, R.id.round_text_view) + " " + text(cell, R.id.score_text_view) + " " + text(cell, R.id.score_text_view2));
        }
        return rounds;
    }

    static String text(View parent, int id)
    {
        return ((TextView)parent.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id)
    {
        return resId(((ImageView)activity.findViewById(id)).getDrawable());
    }

    static boolean shows(Activity activity, int drawable)
    {
        for(ImageView view : find(activity, ImageView.class))
        {
            if(view.getDrawable() != null && resId(view.getDrawable()) == drawable)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the head bobs within one and a half cycles of the winner's heads. A bob is over
     * within one run of the looper, so the looper runs a task at a time.
     */
    static boolean bobs(View head)
    {
        long end = SystemClock.uptimeMillis() + 2000;
        for(int task = 0; task < 10000 && SystemClock.uptimeMillis() < end; task++)
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if(head.getAnimation() instanceof TranslateAnimation)
            {
                return true;
            }
        }
        return false;
    }

    /** The next activity this one starts (the main list also starts an intent that names none). */
    static Intent next(Activity activity)
    {
        while(true)
        {
            Intent intent = waitForStarted(activity);
            if(intent.getComponent() != null)
            {
                return intent;
            }
        }
    }

    static Object field(Object object, String name)
    {
        try
        {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        }
        catch(ReflectiveOperationException exception)
        {
            throw new RuntimeException(exception);
        }
    }
}
