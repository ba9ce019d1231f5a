/*
 * Drives the game screen through real touch events and backend-made games. turn() logs in an
 * opponent guest and a new guest, creates their game and posts turn ends carrying the board cards,
 * so the main list's ready game deals those cards; play() then starts it and can pick power-ups in
 * the picker. The board helpers turn a column and row into the tracker's pixel position and look
 * up the visible PTBlockView there, while drag, touch and tap feed MotionEvents to the window as a
 * finger would. The Choreographer is paused before each test and resumed after it. The round clock
 * is moved on by writing mTimeLeft through reflection.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.pokerthis.activities.PTGameActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.activities.PTShopActivity;
import com.fendevik.pokerthis.activities.PTSummaryActivity;
import com.fendevik.pokerthis.cells.PTHintInfoCell;
import com.fendevik.pokerthis.cells.PTScoringCell;
import com.fendevik.pokerthis.models.PTCard;
import com.fendevik.pokerthis.models.PTCard.PTCardSuit;
import com.fendevik.pokerthis.models.PTHint.PTHintType;
import com.fendevik.pokerthis.models.PTSummaryScreen;
import com.fendevik.pokerthis.models.PTUser;
import com.fendevik.pokerthis.views.PTBlockView;
import com.fendevik.pokerthis.views.PTHintInfoView;
import com.fendevik.pokerthis.views.PTHintTooltipView;
import com.fendevik.pokerthis.views.PTHintView;
import com.fendevik.pokerthis.views.PTNoPowerUpView;
import com.fendevik.pokerthis.views.PTPauseView;
import com.fendevik.pokerthis.views.PTScoringView;
import com.fendevik.pokerthis.views.PTTrackerView;
import com.fendevik.pokerthis.views.PTTutorialView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The game screen as the main list starts it: a round played by dragging over the board, the
 * power-up picker, the power-ups, pause and the tutorial. The board fills from the cards the
 * opponent was dealt, which another device sends to the backend stand-in.
 */
public class GameTest extends AppTest
{
    /** Dealt column by column, each from the bottom row up. */
    static final String[] BOARD = {
        "QH", "QD", "3C", "4S", "7D", "8C", "9S",
        "2H", "5H", "9H", "JH", "KH", "3S", "4C",
        "2C", "3D", "4D", "5S", "6C", "7S", "8D",
        "9C", "10S", "JC", "KC", "AS", "2S", "3H",
        "4H", "5D", "6S", "7C", "8S", "9D", "10C",
        "JS", "QS", "KS", "AC", "2D", "6D", "10D"};

    /**
     * Runs before each test, ahead of any activity being built.
     */
    @Before
    public void pauseChoreographer()
    {
        // Frames then come only as the clock moves on; otherwise the looping reveal arrows ask
        // for frame after frame at once and idling never ends.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resumeChoreographer()
    {
        // setPaused is static in ShadowChoreographer, so it is reset after each test to keep a
        // paused clock from reaching later test classes.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void roundDealsTheGivenCardsScoresDragsAndEndsAtZero() throws Exception
    {
        // NEW_BOARD is picked first and takes the free slot, and REVEAL costs one hint, which the
        // summary's hint count of 1 shows below.
        PTGameActivity game = play(turn(1, BOARD), PTHintType.NEW_BOARD, PTHintType.REVEAL);
        PTTrackerView tracker = board(game);
        // Card i of BOARD lands in column i / 7, row i % 7: index 0 QH at (0, 0), index 41 10D at
        // (5, 6).
        assertEquals("QH", at(tracker, 0, 0));
        assertEquals("10D", at(tracker, 5, 6));
        // A minutes digit of 1 means the two-minute clock has started ticking.
        waitUntil(() -> text(game, R.id.timer_text_view).matches("1:\\d\\d"));

        // QH at (0, 0) and QD at (0, 1) make a pair.
        drag(game, 0, 0, 0, 1);
        // Column 1, rows 0 to 4, holds 2H 5H 9H JH KH, a flush.
        drag(game, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4);
        // 2C at (2, 0) and 9C at (3, 0) make no hand, so this drag must remove nothing.
        drag(game, 2, 0, 3, 0);
        waitUntil(() -> settled(tracker));

        // The pair and the flush fell out and the cards above fell into their places.
        assertEquals("3C", at(tracker, 0, 0));
        // Column 1 lost rows 0 to 4, so 3S falls from row 5 to row 0.
        assertEquals("3S", at(tracker, 1, 0));
        // Column 2 keeps 2C at the bottom, because the 2C–9C drag removed nothing.
        assertEquals("2C", at(tracker, 2, 0));

        set(game, "mTimeLeft", 6);
        // One tick after mTimeLeft is set to 6, the clock shows 0:05.
        waitUntil(() -> text(game, R.id.timer_text_view).equals("0:05"));
        // At five seconds left, the clock image has turned red.
        assertEquals(R.drawable.gvc_timer_clock_red, resId(((ImageView)game.findViewById(R.id.timer_image_view)).getDrawable()));
        assertEquals(PTSummaryActivity.class.getName(), waitForStarted(game).getComponent().getClassName());
        PTSummaryScreen summary = (PTSummaryScreen)EFScreenQueue.getActiveInstance().nextScreen();
        // 167 is the pair's 32 plus the flush's 135.
        assertEquals(167, summary.getScore());
        assertEquals("[QHQD=32, 2H5H9HJHKH=135]", summary.getHands().toString());
        // The two chosen power-ups, listed by index.
        assertEquals(Arrays.asList(2, 3), summary.getPowerUps());
        assertEquals(1, summary.getHintsUsed());
        // The first 42 cards are the board as dealt.
        assertEquals(Arrays.asList(BOARD), summary.getCards().subList(0, 42));
        // 49 is 42 plus the 7 new cards that filled the 2 + 5 emptied cells.
        assertEquals(49, summary.getCards().size());
    }

    @Test
    public void computerGameTakesTheOfferedPowerUpWhenNoneIsChosen() throws Exception
    {
        loginGuest();
        // The computer game comes from the same main list, found by its status.
        PTGameActivity game = play(cell(main(), "computer"));
        // Done with no power-up picked brings up the PTNoPowerUpView offer.
        game.findViewById(R.id.done_button).performClick();
        PTNoPowerUpView offer = find(game, PTNoPowerUpView.class).get(0);
        String title = ((TextView)offer.findViewById(R.id.text_view)).getText().toString();
        offer.findViewById(R.id.ok_button).performClick();
        // Once the offer is accepted, the offered power-up is placed on the first hint button,
        // tagged with its PTHintType.
        waitUntil(() -> game.findViewById(R.id.hint_button).isEnabled());
        PTHintType offered = (PTHintType)game.findViewById(R.id.hint_button).getTag();
        assertEquals(offered.title, title);
        // Only one power-up was given, so the second slot stays disabled.
        assertFalse(game.findViewById(R.id.hint_button2).isEnabled());

        // Used at once, so that the clock runs out (an unused Extend Time would be spent then).
        board(game);
        game.findViewById(R.id.hint_button).performClick();
        set(game, "mTimeLeft", 1);
        assertEquals(PTSummaryActivity.class.getName(), waitForStarted(game).getComponent().getClassName());
        PTSummaryScreen summary = (PTSummaryScreen)EFScreenQueue.getActiveInstance().nextScreen();
        assertEquals("computer", summary.getGameId());
        assertEquals(Arrays.asList(offered.index), summary.getPowerUps());
        // The offered power-up cost no hint.
        assertEquals(0, summary.getHintsUsed());
    }

    @Test
    public void pickerCostsHintsAndFillsTheThreeHintButtons() throws Exception
    {
        PTGameActivity game = play(turn(1, BOARD));
        // A new guest starts here with five hints.
        assertEquals("5", text(game, R.id.hint_count_button));

        bank(game, PTHintType.REVEAL).performClick();
        assertEquals("5", text(game, R.id.hint_count_button)); // the first slot is free
        // EXTEND_TIME and NEW_BOARD cost one hint each: 5 goes to 4, then to 3.
        bank(game, PTHintType.EXTEND_TIME).performClick();
        bank(game, PTHintType.NEW_BOARD).performClick();
        assertEquals("3", text(game, R.id.hint_count_button));
        // A chosen power-up leaves the bank.
        assertEquals(View.GONE, bank(game, PTHintType.NEW_BOARD).getVisibility());

        // A chosen power-up is given back from its slot, and its hint refunded.
        ViewGroup selected = game.findViewById(R.id.selected_view);
        // Child 1 of the selected row is EXTEND_TIME, the second one picked.
        selected.getChildAt(1).performClick();
        assertEquals("4", text(game, R.id.hint_count_button));
        assertEquals(View.VISIBLE, bank(game, PTHintType.EXTEND_TIME).getVisibility());
        // Picking it again costs one more hint, 4 back to 3.
        bank(game, PTHintType.EXTEND_TIME).performClick();

        game.findViewById(R.id.done_button).performClick();
        // Done closes the picker; its PTHintView is removed before the hint buttons are read.
        waitUntil(() -> find(game, PTHintView.class).isEmpty());
        assertEquals(PTHintType.REVEAL, game.findViewById(R.id.hint_button).getTag());
        // EXTEND_TIME, picked last, still comes out on the second button, ahead of NEW_BOARD.
        assertEquals(PTHintType.EXTEND_TIME, game.findViewById(R.id.hint_button2).getTag());
        assertEquals(PTHintType.NEW_BOARD, game.findViewById(R.id.hint_button3).getTag());
        assertTrue(game.findViewById(R.id.hint_button3).isEnabled());
    }

    @Test
    public void pickerLocksRoundTwoPowerUpsAndSendsLockedPremiumOnesToTheShop() throws Exception
    {
        PTGameActivity game = play(turn(1, BOARD));
        // In round one SWAP stays in the bank and nothing is selected, so the click is refused.
        bank(game, PTHintType.SWAP).performClick();
        assertEquals(View.VISIBLE, bank(game, PTHintType.SWAP).getVisibility());
        assertEquals(0, ((ViewGroup)game.findViewById(R.id.selected_view)).getChildCount());
        // A locked premium power-up sends the user to the shop instead of selecting it.
        bank(game, PTHintType.SPAWN_WILDS).performClick();
        // Robolectric records the started intent rather than starting it, so it is read back here.
        assertEquals(PTShopActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Round two, with the premium power-ups bought and three hints: a premium one costs two
        // and never takes the free slot, and one that costs more than is left is refused.
        PTUser user = (PTUser)EFConfig.getUser();
        user.setUnlockedHintSpawnWilds(true);
        user.setUnlockedHintRemoveSuits(true);
        // The round-two game is a fresh game with the same user, found through a new main list.
        game = play(turn(2, BOARD));
        user.setHints(3); // as when back from elsewhere, the picker shows the user's hints
        // The pause and resume cycle makes the picker re-read the user's hint count of 3.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
        // SPAWN_WILDS costs two, even though the free slot is empty: 3 goes to 1.
        bank(game, PTHintType.SPAWN_WILDS).performClick();
        assertEquals("1", text(game, R.id.hint_count_button));
        bank(game, PTHintType.REMOVE_SUITS).performClick();
        // REMOVE_SUITS needs two with only one left, so a dialog refuses it.
        assertEquals("Not enough credits.", shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getTitle());
        // SWAP, unlocked in round two, takes the free slot and the count stays 1.
        bank(game, PTHintType.SWAP).performClick();
        assertEquals("1", text(game, R.id.hint_count_button));
        assertEquals(2, ((ViewGroup)game.findViewById(R.id.selected_view)).getChildCount());
    }

    @Test
    public void pickerShowsTooltipsAndTheInfoAndScoringLists() throws Exception
    {
        PTGameActivity game = play(turn(1, BOARD));
        View reveal = bank(game, PTHintType.REVEAL);
        // Holding a bank button down shows its tooltip; lifting the finger hides it.
        reveal.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        PTHintTooltipView tooltip = find(game, PTHintTooltipView.class).get(0);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals(PTHintType.REVEAL.description, tooltip.getTextView().getText().toString());
        assertEquals(R.drawable.hv_tooltip, resId(tooltip.getBackground()));
        reveal.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(View.GONE, tooltip.getVisibility());
        View swap = bank(game, PTHintType.SWAP);
        swap.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // SWAP is locked in round one, so its tooltip uses the disabled background.
        assertEquals(R.drawable.hv_tooltip_disabled, resId(tooltip.getBackground()));
        // CANCEL ends the touch without counting as a click.
        swap.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 10, 10));

        game.findViewById(R.id.info_button).performClick();
        PTHintInfoView info = find(game, PTHintInfoView.class).get(0);
        // The info list fills asynchronously.
        waitUntil(() -> find(info, PTHintInfoCell.class).size() > 1);
        PTHintInfoCell cell = find(info, PTHintInfoCell.class).get(0);
        assertEquals("Extend Time", cell.getTitleTextView().getText().toString());
        assertEquals(R.drawable.hv_extend_time_icon, resId(cell.getImageView().getDrawable()));
        // Eleven power-ups are described, starting with Extend Time.
        assertEquals(11, ((ListView)info.findViewById(R.id.list_view)).getAdapter().getCount());
        info.findViewById(R.id.back_button).performClick();
        waitUntil(() -> find(game, PTHintInfoView.class).isEmpty());

        game.findViewById(R.id.scoring_button).performClick();
        PTScoringView scoring = find(game, PTScoringView.class).get(0);
        waitUntil(() -> find(scoring, PTScoringCell.class).size() > 1);
        assertEquals("$10*", find(scoring, PTScoringCell.class).get(0).getScoreTextView().getText().toString());
        // Ten scoring rows, the first reading $10*.
        assertEquals(10, ((ListView)scoring.findViewById(R.id.list_view)).getAdapter().getCount());
        scoring.findViewById(R.id.back_button).performClick();
        // Going back also shows the container again once the scoring view is gone.
        waitUntil(() -> find(game, PTScoringView.class).isEmpty()
            && game.findViewById(R.id.container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void extendTimeUpgradeAndSpawnMultipliersFromTheHintButtons() throws Exception
    {
        // Eight cards without a multiplier, as many as Spawn Multipliers gives one: none may be picked twice.
        String[] cards = BOARD.clone();
        // The cards at indices 0 and 1 carry multipliers 2 and 3, and indices 10 to 41 carry 4;
        // indices 2 to 9 have none.
        cards[0] = "QH-2";
        cards[1] = "QD-3";
        for(int i = 10; i < cards.length; i++)
        {
            cards[i] += "-4";
        }
        // The third power-up, SPAWN_MULTIPLIERS, is premium and round three; powerUps unlocks it
        // first.
        PTGameActivity game = powerUps(cards, PTHintType.EXTEND_TIME, PTHintType.UPGRADE_MULTIPLIERS, PTHintType.SPAWN_MULTIPLIERS);
        PTTrackerView tracker = board(game);

        int left = secondsLeft(game);
        game.findViewById(R.id.hint_button).performClick();
        // Extend Time adds fifteen seconds, read back through the timer text.
        assertEquals(left + 15, secondsLeft(game));

        game.findViewById(R.id.hint_button2).performClick();
        // Upgrade raises each multiplier by one: QH-2 becomes QH-3 and QD-3 becomes QD-4.
        waitUntil(() -> at(tracker, 0, 0).equals("QH-3") && at(tracker, 0, 1).equals("QD-4"));
        // 10D-4 stays at 4 after the upgrade.
        assertEquals("10D-4", at(tracker, 5, 6));
        // Upgrade is spent once used.
        assertFalse(game.findViewById(R.id.hint_button2).isEnabled());

        // Round three's multipliers are 3x, on eight cards that had none.
        game.findViewById(R.id.hint_button3).performClick();
        // The nine cards are QH-3 from the upgrade plus the eight plain cards at indices 2 to 9.
        waitUntil(() -> cards(tracker).stream().filter(card -> card.endsWith("-3")).count() == 1 + 8);
    }

    @Test
    public void swapSpawnWildsAndNewBoardFromTheHintButtons() throws Exception
    {
        // Five cards that are not wild, as many as Spawn Wilds makes wild: none may be picked twice.
        String[] cards = BOARD.clone();
        // Indices 4 to 40 become wild, leaving QH, QD, 3C, 4S and 10D as the five cards that are
        // not.
        Arrays.fill(cards, 4, 41, "WW");
        PTGameActivity game = powerUps(cards, PTHintType.NEW_BOARD, PTHintType.SWAP, PTHintType.SPAWN_WILDS);
        PTTrackerView tracker = board(game);

        // Swap: the next two cards touched change places, and no hand is made of them.
        game.findViewById(R.id.hint_button2).performClick();
        // A one-cell drag is a tap on that card; Swap takes the next two such touches.
        drag(game, 0, 0);
        drag(game, 5, 6);
        waitUntil(() -> at(tracker, 0, 0).equals("10D") && at(tracker, 5, 6).equals("QH"));
        // Only the two swapped cells change; QD above them stays in place.
        assertEquals("QD", at(tracker, 0, 1));
        // The score stays $0, because the swap made no hand.
        assertEquals("$0", text(game, R.id.score_text_view));

        game.findViewById(R.id.hint_button3).performClick();
        // Spawn Wilds makes all five remaining non-wild cards wild, so the whole board is WW.
        waitUntil(() -> cards(tracker).stream().allMatch(card -> card.equals("WW")));

        List<String> before = cards(tracker);
        game.findViewById(R.id.hint_button).performClick();
        // New Board deals different cards; the board must settle with them, still 42 blocks.
        waitUntil(() -> settled(tracker) && !cards(tracker).equals(before));
        assertEquals(42, find(tracker, PTBlockView.class).size());
    }

    @Test
    public void upgradeWithoutMultipliersIsKeptRevealMarksHandsAndRemoveSuitsLeavesTwo() throws Exception
    {
        PTGameActivity game = powerUps(BOARD, PTHintType.REVEAL, PTHintType.UPGRADE_MULTIPLIERS, PTHintType.REMOVE_SUITS);
        PTTrackerView tracker = board(game);

        int left = secondsLeft(game);
        // With no multipliers on BOARD, Upgrade does nothing and is kept: the button stays enabled
        // and the time is unchanged.
        game.findViewById(R.id.hint_button2).performClick();
        assertTrue(game.findViewById(R.id.hint_button2).isEnabled());
        assertEquals(left, secondsLeft(game));
        // A tooltip image is shown instead.
        assertTrue(find(game, ImageView.class).stream().anyMatch(view -> view.getDrawable() != null && resId(view.getDrawable()) == R.drawable.gvc_upgrade_multipliers_tooltip));

        // Reveal: arrows along a hand of four or five cards, shown again after the next hand.
        game.findViewById(R.id.hint_button).performClick();
        // Reveal draws at least three arrows along a hand of four or five cards.
        waitUntil(() -> arrows(tracker, R.drawable.gvc_reveal_arrow) >= 3);
        drag(game, 0, 0, 0, 1);
        // After the pair is played, the arrows return once the board settles.
        waitUntil(() -> settled(tracker) && arrows(tracker, R.drawable.gvc_reveal_arrow) >= 3);

        game.findViewById(R.id.hint_button3).performClick();
        // Remove Suits leaves at most two suits; suits() ignores wild cards.
        waitUntil(() -> settled(tracker) && suits(tracker).size() <= 2);
        assertEquals(2, suits(tracker).size());
    }

    @Test
    public void idleHintShowsAHandAfterFiveSecondsWithoutPlayUntilTouched() throws Exception
    {
        PTGameActivity game = play(turn(1, BOARD), PTHintType.REVEAL);
        PTTrackerView tracker = board(game);
        assertEquals(0, arrows(tracker, R.drawable.gvc_idle_arrow));
        // The idle arrows come after five seconds without play; the clock runs in real time, so
        // this waits for them.
        waitUntil(() -> arrows(tracker, R.drawable.gvc_idle_arrow) > 0);
        // From 120 seconds, at most 114 shown means at least six seconds have passed.
        assertTrue(secondsLeft(game) <= 120 - 6);

        // A finger down anywhere on the board clears the idle arrows.
        touch(game, MotionEvent.ACTION_DOWN, 2, 6);
        assertEquals(0, arrows(tracker, R.drawable.gvc_idle_arrow));
        touch(game, MotionEvent.ACTION_UP, 2, 6);
    }

    @Test
    public void pauseHidesTheBoardAndStopsTheClockUntilResumed() throws Exception
    {
        PTGameActivity game = play(turn(1, BOARD), PTHintType.REVEAL);
        PTTrackerView tracker = board(game);
        // The pause button is child 3 of the row that holds the hint buttons.
        View pause = ((ViewGroup)game.findViewById(R.id.hint_button).getParent()).getChildAt(3);
        pause.performClick();
        // Pausing hides the board.
        assertEquals(View.GONE, tracker.getVisibility());
        String time = text(game, R.id.timer_text_view);
        // The clock is a java.util.Timer on real time, so a real 1.5-second sleep is needed;
        // waitUntil(() -> true) then runs any queued UI updates.
        Thread.sleep(1500);
        waitUntil(() -> true);
        assertEquals(time, text(game, R.id.timer_text_view));

        find(game, PTPauseView.class).get(0).findViewById(R.id.resume_button).performClick();
        waitUntil(() -> find(game, PTPauseView.class).isEmpty());
        assertEquals(View.VISIBLE, tracker.getVisibility());
        // After resume, the timer text changes again, so the clock is running.
        waitUntil(() -> !text(game, R.id.timer_text_view).equals(time));

        // Leaving the app pauses the round as well.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        // Going into the background shows the pause view, just as the pause button does.
        assertEquals(1, find(game, PTPauseView.class).size());
        assertEquals(View.GONE, tracker.getVisibility());
    }

    @Test
    public void tutorialRunsFromLearnToPlayToTheCreateGamePanel() throws Exception
    {
        loginGuest();
        // The tutorial game is started from the main list by its status.
        PTGameActivity game = play(cell(main(), "tutorial"));
        PTTrackerView tracker = board(game);
        PTTutorialView tutorial = find(game, PTTutorialView.class).get(0);
        // A tap moves the bubble on to the pair step.
        tap(game);
        waitUntil(() -> bubble(tutorial).contains("1 Pair"));

        // Off the shown cards a drag does nothing; the shown ones make the hand.
        drag(game, 0, 0, 0, 1);
        assertTrue(bubble(tutorial).contains("1 Pair"));
        drag(game, 3, 1, 4, 1);
        waitUntil(() -> bubble(tutorial).contains("3 of a Kind") && settled(tracker));
        drag(game, 1, 1, 2, 2, 3, 1);
        waitUntil(() -> bubble(tutorial).contains("Flush") && settled(tracker));
        drag(game, 1, 1, 1, 2, 2, 2, 2, 3, 1, 3);
        // The first three steps each ask for one more hand, made with whatever pair pair() finds;
        // "natural" needs no drag.
        for(String next : new String[] {"3 hands", "2 more", "1 more", "natural"})
        {
            waitUntil(() -> bubble(tutorial).contains(next) && settled(tracker));
            if(!next.equals("natural"))
            {
                drag(game, pair(tracker));
            }
        }
        // Each tap moves on one bubble; the picker stays up for every bubble but "basics".
        for(String next : new String[] {"selector", "Pick", "Power-Ups, you", "scoring", "basics"})
        {
            tap(game);
            waitUntil(() -> bubble(tutorial).contains(next));
            assertEquals(!next.equals("basics"), !find(game, PTHintView.class).isEmpty());
        }
        tap(game);

        Intent next = waitForStarted(game);
        // The tutorial ends by starting the main list with this extra, and clears the user's
        // tutorial flag.
        assertTrue(next.getBooleanExtra("com.fendevik.pokerthis.tutorialCreateGameOpen", false));
        assertFalse(EFConfig.getUser().getTutorial());
        Activity main = start(next);
        assertEquals(1, find(main, EFCreateGameView.class).size());
        PTTutorialView overlay = find(main, PTTutorialView.class).get(0);
        // The new main list opens the create-game panel with a tutorial overlay over it.
        waitUntil(() -> bubble(overlay).startsWith("Find a friend"));
    }

    @Test
    public void leavingARoundStopsItsFramesAndClock() throws Exception
    {
        loginGuest();
        PTMainActivity main = main();
        cell(main, "computer").findViewById(R.id.button).performClick();
        Intent intent = waitForStarted(main);
        // Threads that existed before the game started are noted, so only the round's own threads
        // are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Built through a controller, so the activity can be paused, stopped and destroyed below.
        ActivityController<PTGameActivity> controller = Robolectric.buildActivity(PTGameActivity.class, intent).setup();
        PTGameActivity game = controller.get();
        waitUntil(() -> game.findViewById(R.id.done_button) != null);
        // Picking NEW_BOARD and pressing done starts the round and its clock.
        bank(game, PTHintType.NEW_BOARD).performClick();
        game.findViewById(R.id.done_button).performClick();
        waitUntil(() -> text(game, R.id.timer_text_view).matches("1:\\d\\d"));

        controller.pause().stop().destroy();

        for(Thread thread : Thread.getAllStackTraces().keySet())
        {
            // java.util.Timer threads are named starting with "Timer" by default.
            if(!before.contains(thread) && thread.getName().startsWith("Timer"))
            {
                // Each new timer thread gets a second to end after the activity is destroyed.
                thread.join(1000);
                assertFalse("the round's timers still run", thread.isAlive());
            }
        }
    }

    /* The players and their games */

    /** A round-three game of a user who has bought the premium power-ups, with these chosen. */
    static PTGameActivity powerUps(String[] cards, PTHintType... powerUps) throws Exception
    {
        // The three premium power-ups are unlocked on the logged-in user, so the picker accepts
        // any of them.
        PTUser user = (PTUser)EFConfig.getUser();
        user.setUnlockedHintRemoveSuits(true);
        user.setUnlockedHintSpawnWilds(true);
        user.setUnlockedHintSpawnMultipliers(true);
        // Round three, with these power-ups picked, so the game starts at once.
        return play(turn(3, cards), powerUps);
    }

    /**
     * Logs a new guest in whose turn it is in round r of a game against another guest, the other
     * having been dealt the given cards in that round; hands back the main list.
     */
    static PTMainActivity turn(int round, String... cards) throws Exception
    {
        // The opponent is a second guest, logged in straight through the backend.
        JSONObject other = call("POST", "/users/login", "guest=1").getJSONObject("body");
        // loginGuest makes the new guest the app's user, so the main list shows this guest's
        // games.
        JSONObject me = loginGuest();
        String token = "token=" + other.getString("token");
        // The game is created by the opponent, who therefore deals first.
        String id = create(other, me);
        for(int r = 1; r <= round; r++)
        {
            StringBuilder form = new StringBuilder(token + "&id=" + id + "&score=10");
            for(String card : cards)
            {
                form.append("&cards[]=").append(card);
            }
            call("POST", "/games/turn/end", form.toString());
            // Except in the last round, this user also ends a turn, without cards. For round 3 the
            // turn order is other, me, other, me, other, which leaves this user's turn in round 3.
            if(r < round)
            {
                call("POST", "/games/turn/end", "token=" + me.getString("token") + "&id=" + id + "&score=10");
            }
        }
        // A fresh main list, loaded after the backend state is in place.
        return main();
    }

    static PTMainActivity main()
    {
        PTMainActivity main = Robolectric.buildActivity(PTMainActivity.class).setup().get();
        // Waits for at least two game rows, so the loaded games are in the list.
        waitUntil(() -> find(main, EFGameCell.class).size() > 1);
        return main;
    }

    /** The list's row of the game with this status ("ready", "computer", "tutorial"). */
    static EFGameCell cell(PTMainActivity main, String status)
    {
        // Returns the first row with a matching status, or fails the test if none matches.
        for(EFGameCell cell : find(main, EFGameCell.class))
        {
            if(cell.game().getStatus().equals(status))
            {
                return cell;
            }
        }
        throw new AssertionError("no " + status + " game");
    }

    /** Plays the ready game from the list and picks these power-ups (if any) in the picker. */
    static PTGameActivity play(PTMainActivity main, PTHintType... powerUps)
    {
        PTGameActivity game = play(cell(main, "ready"));
        // With no power-ups given, the picker is left open for the caller.
        if(powerUps.length > 0)
        {
            for(PTHintType powerUp : powerUps)
            {
                bank(game, powerUp).performClick();
            }
            game.findViewById(R.id.done_button).performClick();
        }
        return game;
    }

    static PTGameActivity play(EFGameCell cell)
    {
        Activity main = (Activity)cell.getContext();
        // The row's button starts the game; the intent is then started by hand.
        cell.findViewById(R.id.button).performClick();
        PTGameActivity game = start(waitForStarted(main));
        // Waits for either the power-up picker's done button or the tutorial overlay.
        waitUntil(() -> game.findViewById(R.id.done_button) != null || !find(game, PTTutorialView.class).isEmpty());
        return game;
    }

    static View bank(Activity game, PTHintType type)
    {
        // Searches both bank rows; enum tags are compared by identity.
        for(int bank : new int[] {R.id.bank_view, R.id.bank_view2})
        {
            ViewGroup buttons = game.findViewById(bank);
            for(int i = 0; i < buttons.getChildCount(); i++)
            {
                if(buttons.getChildAt(i).getTag() == type)
                {
                    return buttons.getChildAt(i);
                }
            }
        }
        throw new AssertionError(type + " not in the bank");
    }

    /* The board: column 0 at the left, row 0 at the bottom */

    /** The tracker once its 42 blocks have all come to rest. */
    static PTTrackerView board(Activity game)
    {
        PTTrackerView tracker = game.findViewById(R.id.tracker_view);
        // Returns only once every cell has a visible block at rest.
        waitUntil(() -> settled(tracker));
        return tracker;
    }

    /** Every cell holds a shown block at rest, and there are no others. */
    static boolean settled(PTTrackerView tracker)
    {
        // Counts every visible block, including any still moving.
        int shown = (int)find(tracker, PTBlockView.class).stream().filter(block -> block.getVisibility() == View.VISIBLE).count();
        for(int cell = 0; cell < 42; cell++)
        {
            // Column cell / 7 and row cell % 7 cover the 6 by 7 board.
            if(block(tracker, cell / 7, cell % 7) == null)
            {
                return false;
            }
        }
        // Exactly 42 visible blocks means none is still moving or left over.
        return shown == 42;
    }

    static PTBlockView block(PTTrackerView tracker, int column, int row)
    {
        for(PTBlockView block : find(tracker, PTBlockView.class))
        {
            // Positions are compared exactly, so a block still moving matches no cell.
            if(block.getEFX() == x(tracker, column) && block.getEFY() == y(tracker, row) && block.getVisibility() == View.VISIBLE)
            {
                return block;
            }
        }
        return null;
    }

    static String at(PTTrackerView tracker, int column, int row)
    {
        return block(tracker, column, row).getCard().toString();
    }

    /** All the cards on the board, column by column from the bottom row up. */
    static List<String> cards(PTTrackerView tracker)
    {
        List<String> cards = new ArrayList<String>();
        for(int cell = 0; cell < 42; cell++)
        {
            // Same order as BOARD, so a fresh deal compares equal to it.
            cards.add(at(tracker, cell / 7, cell % 7));
        }
        return cards;
    }

    /** Where the game puts a cell: columns and rows as wide as a sixth of the board. */
    static float x(PTTrackerView tracker, int column)
    {
        // getWidth() / 6 is integer division before widening: a width of 605 gives 100 per column,
        // so column 5 is at x = 500.
        float width = tracker.getWidth() / 6;
        return width * column;
    }

    static float y(PTTrackerView tracker, int row)
    {
        float width = tracker.getWidth() / 6;
        // Row 0 is at the bottom: with height 700 and cell size 100, row 0 is at y = 600 and row 6
        // at y = 0.
        return tracker.getHeight() - width * row - width;
    }

    /** Two cards of one value next to each other: column, row, column, row. */
    static int[] pair(PTTrackerView tracker)
    {
        for(int cell = 0; cell < 42; cell++)
        {
            // Looks right, up, up-right and down-right from each cell.
            for(int[] step : new int[][] {{1, 0}, {0, 1}, {1, 1}, {1, -1}})
            {
                PTBlockView a = block(tracker, cell / 7, cell % 7);
                // b is null when the step leaves the board, and that cell is then skipped.
                PTBlockView b = block(tracker, cell / 7 + step[0], cell % 7 + step[1]);
                if(b != null && a.getCard().getValue() == b.getCard().getValue())
                {
                    // Returned in drag's column, row, column, row order.
                    return new int[] {cell / 7, cell % 7, cell / 7 + step[0], cell % 7 + step[1]};
                }
            }
        }
        throw new AssertionError("no pair on the board");
    }

    /* Fingers */

    /** A finger down on the first cell, moved over the others and lifted on the last. */
    static void drag(Activity game, int... cells)
    {
        // DOWN on the first cell and MOVE over each later one; a one-cell drag is DOWN then UP on
        // the same cell.
        for(int i = 0; i < cells.length; i += 2)
        {
            touch(game, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i], cells[i + 1]);
        }
        touch(game, MotionEvent.ACTION_UP, cells[cells.length - 2], cells[cells.length - 1]);
        // Runs pending looper work, so the hand is handled before the next step.
        waitUntil(() -> true);
    }

    /** A touch at the middle of a board cell, given to the window as the screen would. */
    static void touch(Activity game, int action, int column, int row)
    {
        PTTrackerView tracker = game.findViewById(R.id.tracker_view);
        int[] origin = new int[2];
        tracker.getLocationInWindow(origin);
        // Half a cell, so the touch lands at the cell's centre: the cell's top-left corner plus
        // half its size.
        float half = tracker.getWidth() / 6 / 2f;
        // Sending the event to the decor view routes it through the whole view tree, as a real
        // touch would be.
        game.getWindow().getDecorView().dispatchTouchEvent(
            event(action, origin[0] + x(tracker, column) + half, origin[1] + y(tracker, row) + half));
    }

    static void tap(Activity activity)
    {
        View window = activity.getWindow().getDecorView();
        // The middle of the window's width, a third of the way down, as DOWN then UP.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, window.getWidth() / 2, window.getHeight() / 3));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, window.getWidth() / 2, window.getHeight() / 3));
    }

    static MotionEvent event(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /* What the screen shows */

    static String bubble(PTTutorialView tutorial)
    {
        return ((TextView)tutorial.findViewById(R.id.text_view)).getText().toString();
    }

    static int secondsLeft(Activity game)
    {
        String[] time = text(game, R.id.timer_text_view).split(":");
        // "1:05" gives 65 seconds.
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /** The board's arrows of this drawable (reveal or idle hint) that have come up. */
    static long arrows(PTTrackerView tracker, int arrow)
    {
        // Only visible ImageViews whose drawable is this resource are counted.
        return find(tracker, ImageView.class).stream()
            .filter(view -> view.getVisibility() == View.VISIBLE && view.getDrawable() != null && resId(view.getDrawable()) == arrow).count();
    }

    static Set<PTCardSuit> suits(PTTrackerView tracker)
    {
        Set<PTCardSuit> suits = new HashSet<PTCardSuit>();
        for(String card : cards(tracker))
        {
            suits.add(new PTCard(card).getSuit());
        }
        // Wild cards have no real suit, so they are left out of the count.
        suits.remove(PTCardSuit.WILD);
        return suits;
    }

    /**
     * The round's clock is a java.util.Timer ticking every second of real time, not the looper's
     * clock: a test sets the seconds left rather than wait out two minutes.
     */
    static void set(PTGameActivity game, String name, int value) throws Exception
    {
        // getDeclaredField finds the field whatever its access; setAccessible lets setInt write
        // it, and setInt fails if the field is not an int.
        Field field = PTGameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(game, value);
    }
}
