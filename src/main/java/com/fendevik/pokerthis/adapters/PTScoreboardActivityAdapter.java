/*
 * Shows one row per round, PT_ROUNDS rows in a single section, and reads scores from the owning
 * PTScoreboardActivity's screen each time a row is bound. Rows that have a score entry show both
 * scores. Later rows are bound with -1 for both. The row whose round number equals the screen's
 * turn is highlighted, its score difference is pushed to the activity, the cell is remembered as
 * the current round cell and the delegate is notified. Because this happens during binding,
 * setDelegate must be called before that row renders, and the notification repeats whenever the
 * row is rebound.
 */
package com.fendevik.pokerthis.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.adapters.EFBaseAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCellDrawableCustomizer;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.activities.PTScoreboardActivity;
import com.fendevik.pokerthis.cells.PTRoundCell;
import com.fendevik.pokerthis.models.PTScoreboardScreen;

import java.util.ArrayList;

public class PTScoreboardActivityAdapter extends EFBaseAdapter {

    public interface PTScoreboardActivityAdapterDelegate {
        void scoreboardActivityAdapterRendered();
    }

    private PTScoreboardActivityAdapterDelegate mDelegate;

    /**
     * The cell last bound to the current turn's row. List cells are recycled, so it may later be
     * rebound to a different row.
     */
    private PTRoundCell mCurrentRoundCell;

    public PTScoreboardActivityAdapter(PTScoreboardActivity scoreboardActivity, ListView listView) {
        super(scoreboardActivity, scoreboardActivity, listView);
    }

    public void setDelegate(PTScoreboardActivityAdapterDelegate delegate) {
        mDelegate = delegate;
    }

    public PTRoundCell getCurrentRoundCell() {
        return mCurrentRoundCell;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        return PTScoreboardScreen.PT_ROUNDS;
    }

    @Override
    public Object getItem(int section, int row) {
        return null;
    }

    @Override
    public long getItemId(int section, int row) {
        return 0;
    }

    @Override
    public View getView(final int origSection, final int origRow, View convertView, ViewGroup parent) {
        EFBaseCell cell = (EFBaseCell)convertView;

        int row = origRow;

        if (cell == null) {
            cell = inflateCell(parent, R.layout.pt_cell_round);
        }

        PTRoundCell roundCell = (PTRoundCell)cell;

        roundCell.setDrawableCustomizer(new EFCellDrawableCustomizer() {
            @Override
            public Drawable customizeDrawable(Drawable drawable, boolean pressed) {
                return null;
            }
        });

        // mOwner is the scoreboard activity passed to the constructor, so these casts rely on
        // that.
        PTScoreboardScreen scoreboardScreen = ((PTScoreboardActivity)mOwner).getScreen();

        ArrayList<Integer> playerScores = scoreboardScreen.getScores();
        ArrayList<Integer> opponentScores = scoreboardScreen.getOpponentScores();

        // The same index is read from both lists, so opponentScores needs at least as many entries
        // as playerScores.
        if (row < playerScores.size()) {
            int playerScore = playerScores.get(row);
            int opponentScore = opponentScores.get(row);

            // Rounds are numbered from 1. Row 2 is round 3 and is highlighted when getTurn()
            // returns 3. A player score of 120 against 90 sends a difference of 30.
            if ((row + 1 == scoreboardScreen.getTurn())) {
                ((PTScoreboardActivity)mOwner).setRoundScoreDifference(playerScore - opponentScore);

                roundCell.setRoundScoreOpponentScoreHighlight(row + 1, playerScore, opponentScore, true);

                mCurrentRoundCell = roundCell;

                mDelegate.scoreboardActivityAdapterRendered();
            }
            else {
                roundCell.setRoundScoreOpponentScoreHighlight(row + 1, playerScore, opponentScore, false);
            }
        }
        else {
            // Rounds not yet played are bound with -1 for both scores.
            roundCell.setRoundScoreOpponentScoreHighlight(row + 1, -1, -1, false);
        }

        return super.getView(origSection, origRow, cell, parent);
    }

    @Override
    public int getItemViewType(int section, int row) {
        // Every row uses the same round-cell layout.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onItemClick(int section, int row, View view) {

    }
}
