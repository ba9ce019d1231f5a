/*
 * Adapts a game list cell to the status strings tutorial, computer, resigned, ready, nudge and
 * waiting. For each status it picks the button text and colors, the status text, the picture
 * style, the round image and what the button does. populate adds the round image after the base
 * population. In button, status and picture population and in the button action, any status not
 * handled here gets the base behavior. Every method calls equals on mGame.getStatus(), so the
 * status must not be null, and mRoundImageView is set only once onFinishInflate has run.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.views.PTPicView;

public class PTGameCell extends EFGameCell {
	private ImageView mRoundImageView;

	//
	// Constructors
	//

	public PTGameCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTGameCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTGameCell(Context context) {
		super(context);
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mRoundImageView = (ImageView)findViewById(R.id.round_image_view);
	}

	@Override
	protected void populate() {
		super.populate();

		populateRoundImageView();
	}

	//
	// Button
	//

	@Override
	protected void populateButton() {
		String status = mGame.getStatus();

		// Tutorial and computer games get their own green button with fixed text, and the base
		// button population is skipped for them.
		if (status.equals("tutorial")) {
			mButton.setText("Start");
			mButton.setEnabled(true);

			EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_green_btn, R.drawable.mvc_green_btn_active);
			EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(23, 59, 0));
		} else if (status.equals("computer")) {
			mButton.setText("Play");
			mButton.setEnabled(true);

			EFViewHelper.setBackgroundDrawableStates(mButton, R.drawable.mvc_green_btn, R.drawable.mvc_green_btn_active);
			EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(23, 59, 0));
		} else {
			// Every other status gets the base button first, and then only its text colors change.
			// They are set after the base call so they replace its colors. Statuses other than the
			// three below keep the base colors.
			super.populateButton();

			if (status.equals("resigned")) {
				EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(214, 92, 0));
			} else if (status.equals("ready")) {
				EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(23, 59, 0));
			} else if (status.equals("nudge")) {
				EFTextHelper.setColorsForView(mButton, Color.WHITE, Color.rgb(64, 38, 0));
			}
		}
	}

	//
	// Status Text View
	//

	@Override
	protected void populateStatusTextView() {
		if (mGame.getStatus().equals("tutorial")) {
			mStatusTextView.setText("Learn to Play");
		} else {
			super.populateStatusTextView();
		}
	}

	//
	// Pic View
	//

	@Override
	protected void populatePicView() {
		super.populatePicView();

		String status = mGame.getStatus();

		// The base picture is set first and then restyled by status. Tutorial also swaps in its
		// own image, and waiting uses the same helper as populateWaiting.
		if (status.equals("tutorial")) {
			PTPicView picView = (PTPicView)mPicView;
			picView.setTutorialStlye();

			mPicView.getImageView().setImageResource(R.drawable.mvc_tutorial_pic);
		} else if (status.equals("computer")) {
			PTPicView picView = (PTPicView)mPicView;
			picView.setPlayStlye();
		} else if (status.equals("resigned")) {
			PTPicView picView = (PTPicView)mPicView;
			picView.setEndedStlye();
		} else if (status.equals("ready")) {
			PTPicView picView = (PTPicView)mPicView;
			picView.setPlayStlye();
		} else if (status.equals("nudge")) {
			PTPicView picView = (PTPicView)mPicView;
			picView.setWaitStlye();
		} else if (status.equals("waiting")) {
			populateWaitingPicView();
		}
	}

	@Override
	protected void populateWaiting() {
		super.populateWaiting();

		populateWaitingPicView();
	}

	//
	// Actions
	//

	@Override
	protected void buttonPressed() {
		String status = mGame.getStatus();

		if (status.equals("tutorial")) {
			// In delete mode the tutorial button deletes the game instead of playing it, while a
			// computer game's button plays it in either mode.
			if (mDeleting) {
				mDelegate.gameCellDelete(mGame);
			} else {
				mDelegate.gameCellPlay(mGame);
			}
		} else if (status.equals("computer")) {
			mDelegate.gameCellPlay(mGame);
		} else {
			super.buttonPressed();
		}
	}

	//
	// Convenience
	//

	protected void populateWaitingPicView() {
		PTPicView picView = (PTPicView)mPicView;
		picView.setWaitStlye();
	}

	protected void populateRoundImageView() {
		String status = mGame.getStatus();

		if (status.equals("tutorial")) {
			mRoundImageView.setImageResource(R.drawable.mvc_tutorial);
		} else if (status.equals("resigned")) {
			mRoundImageView.setImageResource(R.drawable.mvc_game_over);
		} else {
			// Other statuses look up a drawable by name from the turn number, so turn 3 looks up
			// mvc_round3 in this app's package. getIdentifier returns 0 when no drawable has that
			// name.
			mRoundImageView.setImageResource(
				this.getResources().getIdentifier("mvc_round" + Integer.toString(mGame.getTurn()),"drawable", getContext().getPackageName()));
		}
	}
}
