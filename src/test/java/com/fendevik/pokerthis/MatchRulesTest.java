/*
 * Checks the rules behind the summary and scoreboard screens: the credits earned for a score,
 * totals that skip unplayed rounds, ties, and when a round counts as a new high score. Screens are
 * opened as the head of a fresh screen queue built from hand-made JSON, so what they show comes
 * from that JSON, not from a game the user has played. The tie test also plays three rounds on the
 * backend, so that the game id it passes is a real game between two guests.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.pokerthis.activities.PTScoreboardActivity;
import com.fendevik.pokerthis.activities.PTSummaryActivity;
import com.fendevik.pokerthis.models.PTScreenQueue;
import com.fendevik.pokerthis.models.PTUser;
import com.fendevik.pokerthis.utilities.PTCreditsFromScore;
import com.fendevik.pokerthis.views.PTHighScoreView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the summary and the scoreboard rest on. */
public class MatchRulesTest extends AppTest
{
    @Test
    public void creditsGrowWithTheScoreInSteps()
    {
        int[] scores = {0, 1, 1999, 2000, 3999, 4000};
        // The expected credits for each score: 0 gives 0, any score from 1 to 1999 gives 1, 2000
        // gives 2 and 4000 gives 3.
        int[] credits = {0, 1, 1, 2, 2, 3};
        for(int i = 0; i < scores.length; i++)
        {
            assertEquals("score " + scores[i], credits[i], PTCreditsFromScore.creditsFromScore(scores[i]));
        }
    }

    @Test
    public void unplayedRoundsCountForNothingAndEqualTotalsEndInATie() throws Exception
    {
        JSONObject alice = loginGuest();
        JSONObject bob = loginGuest();
        // Each side ends three turns with 100, so the game exists on the backend; the scoreboard's
        // numbers come from the JSON below.
        String game = create(alice, bob);
        for(int round = 1; round <= 3; round++)
        {
            MatchTest.endTurn(alice, game, 100, "");
            MatchTest.endTurn(bob, game, 100, "");
        }
        // Alice becomes the app's user, as after logging in on this device.
        EFConfig.getUser().updateInfoFromJson(alice);
        // Rounds scored -1 add nothing: 100 + 250 = 350 and 300 + 50 = 350, so the totals are
        // equal and the result is a tie.
        Activity scoreboard = open(PTScoreboardActivity.class, new JSONObject().put("screen", "scoreboard").put("game_id", game)
                .put("opponent_name", "Bob").put("opponent_pic", "").put("scores", new JSONArray("[100, -1, 250]"))
                .put("opponent_scores", new JSONArray("[300, -1, 50]")).put("wins", 2).put("opponent_wins", 3).put("turn", 3));

        MatchTest.waitForNext(scoreboard).performClick();
        // Waiting for the Later button means the end-of-match result is on screen.
        MatchTest.button(scoreboard, "Later");

        assertEquals("$350", text(scoreboard, R.id.total_score_text_view));
        assertEquals("$350", text(scoreboard, R.id.total_score_text_view2));
        assertTrue(MatchTest.shows(scoreboard, R.drawable.bvc_tie_text));
        // The win counts come straight from the wins fields and do not depend on the tie.
        assertEquals("Total Wins: 2", text(scoreboard, R.id.wins_text_view));
        assertEquals("Total Wins: 3", text(scoreboard, R.id.wins_text_view2));
    }

    @Test
    public void onlyABetterRoundOfOnesOwnIsANewHighScore() throws Exception
    {
        PTUser user = (PTUser)EFConfig.getUser();
        // The stored high score starts at 500, so 500 equals it and 501 beats it by one.
        user.setHighScore(500);

        Activity same = open(PTSummaryActivity.class, summary(500, false));
        MatchTest.waitForNext(same);
        Activity opponents = open(PTSummaryActivity.class, summary(900, true));
        MatchTest.waitForNext(opponents);

        // A score equal to the high score, or a higher score in the opponent's round, shows no
        // high-score view and leaves the stored 500 as it was.
        assertTrue(find(same, PTHighScoreView.class).isEmpty());
        assertTrue(find(opponents, PTHighScoreView.class).isEmpty());
        assertEquals(500, user.getHighScore());

        Activity better = open(PTSummaryActivity.class, summary(501, false));
        MatchTest.waitForNext(better);

        // Beating the high score by one is enough to show the view and store 501.
        assertEquals("$501", MatchTest.text(find(better, PTHighScoreView.class).get(0), R.id.text_view));
        assertEquals(501, user.getHighScore());
    }

    static JSONObject summary(int score, boolean opponent) throws Exception
    {
        // The opponent flag marks the round as the opponent's; the other fields only need to be
        // present for the screen to open.
        return new JSONObject().put("screen", "summary").put("game_id", "g").put("name", "Bob").put("pic", "").put("score", score)
                .put("hands", new JSONArray()).put("turn", 1).put("opponent", opponent);
    }

    /** Opens the screen the way the app does: as the head of the active screen queue. */
    static Activity open(Class<? extends Activity> type, JSONObject screen)
    {
        EFScreenQueue.setActiveInstance(new PTScreenQueue(new JSONArray().put(screen)));
        // The activity reads its screen from the active queue, so the queue must be set before the
        // activity is built.
        return Robolectric.buildActivity(type).setup().get();
    }
}
