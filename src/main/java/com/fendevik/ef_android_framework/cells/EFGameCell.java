/*
 * Shows one game in a list: opponent name, picture, a status line and an action button, all filled
 * from the game's status string by populate. Taps on the button and horizontal swipes on the cell
 * are turned into calls on an EFGameCellDelegate. A swipe toggles a delete mode held in mDeleting:
 * entering it swaps the button to Resign and the status to End Game?, and leaving it repopulates
 * from the game. setGame clears the mode, and setCache and setGame both rely on onFinishInflate
 * having found the child views.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.ef_android_framework.views.EFPicView;
import com.fendevik.pokerthis.R;

public class EFGameCell extends EFBaseCell {
    protected EFGame mGame;
    protected EFDataCache mCache;
    /**
     * True while the cell is in delete mode; while it is set, buttonPressed asks the delegate to
     * delete, whatever the status.
     */
    protected boolean mDeleting;

    protected TextView mStatusTextView;
    protected Button mButton;
    protected EFPicView mPicView;
    protected TextView mNameTextView;

    /**
     * Must be set before the button is pressed, because buttonPressed calls it without a null
     * check in the delete, play and nudge cases.
     */
    protected EFGameCellDelegate mDelegate;

    /**
     * X of the current touch-down, or -1 when no swipe is being tracked, that is after lift-off or
     * after a swipe has fired.
     */
    private float mDownX;

    public EFGameCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFGameCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFGameCell(Context context) {
        super(context);
    }

    public void setDelegate(EFGameCellDelegate delegate) {
        mDelegate = delegate;
    }

    public EFGame game() {
        return mGame;
    }

    public void setGame(EFGame game) {
        // Leaving delete mode here means a newly set game starts in its normal state; with a null
        // game the views keep their previous content.
        mDeleting = false;
        mGame = game;

        if (mGame != null) {
            populate();
        }
    }

    public void setCache(EFDataCache cache) {
        mCache = cache;
        mPicView.setCache(mCache);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mStatusTextView = (TextView)findViewById(R.id.status_text_view);

        mButton = (Button)findViewById(R.id.button);

        mButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                buttonPressed();
            }
        });

        mPicView = (EFPicView)findViewById(R.id.pic_view);

        mNameTextView = (TextView)findViewById(R.id.name_text_view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            // Returning true claims the gesture, so the MOVE and UP events that follow are
            // delivered here.
            return true;
        case MotionEvent.ACTION_UP:
            mDownX = -1;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mDownX != -1) {
                float moveX = event.getX();

                float diff = EFScreenHelper.dpToPx(getResources(), 30);

                // A horizontal move beyond the threshold in either direction counts as a swipe
                if (mDownX - moveX > diff || moveX - mDownX > diff) {
                    // Clearing the start point means one drag fires at most one swipe until the
                    // next touch-down.
                    mDownX = -1;
                    swiped();
                }
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    protected void populate() {
        populateNameTextView();
        populatePicView();
        populateButton();
        populateStatusTextView();
    }

    protected void populateNameTextView() {
        mNameTextView.setText(mGame.getOpponentName());
    }

    protected void populatePicView() {
        mPicView.setImageFromUrl(mGame.getOpponentPic());
    }

    protected void populateButton() {
        String status = mGame.getStatus();

        // Statuses other than these four leave the button as it was.
        if (status.equals("resigned")) {
            mButton.setText("OK");
            mButton.setEnabled(true);

            EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_red_btn, R.drawable.mvc_red_btn_active);
            EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(214, 92, 0));
        }
        else if (status.equals("ready")) {
            mButton.setText("Play");
            mButton.setEnabled(true);

            EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_green_btn, R.drawable.mvc_green_btn_active);
            EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(23, 59, 0));
        }
        else if (status.equals("nudge")) {
            mButton.setText("Nudge");
            mButton.setEnabled(true);

            EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_yellow_btn, R.drawable.mvc_yellow_btn_active);
            EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(64, 38, 0));
        }
        else if (status.equals("waiting")) {
            populateWaitingButton();
        }
    }

    protected void populateStatusTextView() {
        // Mirrors populateButton's status branches; an unknown status leaves the text unchanged.
        String status = mGame.getStatus();

        if (status.equals("resigned")) {
            mStatusTextView.setText("Player Quit");
        }
        else if (status.equals("ready")) {
            mStatusTextView.setText("Your Turn");
        }
        else if (status.equals("nudge")) {
            mStatusTextView.setText("Idle Player");
        }
        else if (status.equals("waiting")) {
            populateWaitingStatusTextView();
        }
    }

    protected void populateWaiting() {
        populateWaitingButton();
        populateWaitingStatusTextView();
    }

    protected void populateWaitingButton() {
        mButton.setText("Wait");
        // Disabled, so a waiting game cannot be acted on from the button.
        mButton.setEnabled(false);

        EFViewHelper.setBackgroundDrawable(mButton, R.drawable.mvc_gray_btn);
        EFTextHelper.setColorsForView(mButton, Color.rgb(51, 51, 51), Color.rgb(51, 51, 51));
    }

    protected void populateWaitingStatusTextView() {
        mStatusTextView.setText("Their Turn");
    }

    protected void populateEndGame() {
        populateEndGameButton();
        populateEndGameStatusTextView();
    }

    protected void populateEndGameButton() {
        mButton.setText("Resign");
        mButton.setEnabled(true);

        EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_red_btn, R.drawable.mvc_red_btn_active);
        EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(214, 92, 0));
    }

    protected void populateEndGameStatusTextView() {
        mStatusTextView.setText("End Game?");
    }

    protected void buttonPressed() {
        String status = mGame.getStatus();

        // Delete mode takes priority over status, so after a swipe the Resign button deletes even
        // a ready or nudge game; a resigned game's OK button deletes too.
        if (mDeleting || status.equals("resigned")) {
            mDelegate.gameCellDelete(mGame);
        }
        else if (status.equals("ready")) {
            mDelegate.gameCellPlay(mGame);
        }
        else if (status.equals("nudge")) {
            // Switches the view to Wait and Their Turn at once, then tells the delegate; mGame's
            // status is not changed here, so a later populate shows Nudge again unless the game
            // object changes.
            populateWaiting();
            mDelegate.gameCellNudge(mGame);
        }
    }

    protected void swiped() {
        // Leaving delete mode: repopulate from the game's status to undo the Resign look.
        if (mDeleting) {
            populate();
        }
        else {
            // A resigned game keeps its OK button, which already deletes, but the flag below still
            // toggles.
            if (!mGame.getStatus().equals("resigned")) {
                populateEndGame();
            }
        }

        mDeleting = !mDeleting;
    }

    /**
     * Callbacks the cell fires from buttonPressed; each receives the cell's current game.
     */
    public interface EFGameCellDelegate {
        void gameCellDelete(EFGame game);
        void gameCellPlay(EFGame game);
        void gameCellNudge(EFGame game);
    }
}
