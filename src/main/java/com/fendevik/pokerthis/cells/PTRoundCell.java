/*
 * Shows one round's row: the round number, the player's and the opponent's scores, and a win, lose
 * or tie icon for each side. setRoundScoreOpponentScoreHighlight binds the data and stores the
 * score difference. highlightWithCompletion then animates that result, adds overlay stars and
 * plays a sound. When its score animation ends, it starts a pulse on the winning score and runs
 * the callback. The pulse and the overlay stars carry over from one call to the next, so binding
 * again clears both.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public class PTRoundCell extends EFBaseCell {
	/**
	 * True while the pulse runs on the score views, so that startPulse and stopPulse each act only
	 * once.
	 */
	private boolean mPulsing;

	private TextView mScoreTextView;
	private TextView mScoreTextView2;

	private TextView mRoundTextView;

	private ImageView mStarImageView;
	private ImageView mStarImageView2;

	// The win or tie stars that highlightWithCompletion lays over the icons
	private ImageView mOverlayStarImageView;
	private ImageView mOverlayStarImageView2;

	/**
	 * The score minus opponentScore from the last bind. Its sign picks the winner for the icons,
	 * the pulse, the overlay stars and the sound.
	 */
	private int mScoreDifference;

	//
	// Constructors
	//

	public PTRoundCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTRoundCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTRoundCell(Context context) {
		super(context);
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mScoreTextView = (TextView)findViewById(R.id.score_text_view);
		mScoreTextView2 = (TextView)findViewById(R.id.score_text_view2);
		mStarImageView = (ImageView)findViewById(R.id.star_image_view);
		mStarImageView2 = (ImageView)findViewById(R.id.star_image_view2);
		mRoundTextView = (TextView)findViewById(R.id.round_text_view);
	}

	@Override
	protected Canvas clipPath(Canvas canvas) {
		return canvas;
	}

	public void setRoundScoreOpponentScoreHighlight(int round, int score, int opponentScore, boolean highlight) {
		// A reused cell must not go on pulsing its former round's score
		stopPulse();
		// nor show its former round's stars
		mContainer.removeView(mOverlayStarImageView);
		mContainer.removeView(mOverlayStarImageView2);
		mRoundTextView.setText(Integer.toString(round));

		// A highlighted row gets darker score colors and the highlight background. Its icons end
		// up as lose icons below, because icons are worked out only for complete rows that are not
		// highlighted.
		if (highlight) {
			mScoreTextView.setTextColor(Color.rgb(54, 94, 0));
			mScoreTextView2.setTextColor(Color.rgb(122, 122, 122));
			EFViewHelper.setBackgroundDrawable(this, R.drawable.bvc_highlight);
		} else {
			mScoreTextView.setTextColor(Color.rgb(163, 204, 33));
			mScoreTextView2.setTextColor(Color.rgb(199, 199, 199));
		}

		boolean complete = true;

		// A score of -1 means the round has not been played yet
		if (score == -1) {
			complete = false;
			mScoreTextView.setText("---");
		} else {
			mScoreTextView.setText("$" + Integer.toString(score));
		}

		if (opponentScore == -1) {
			complete = false;
			mScoreTextView2.setText("---");
		} else {
			mScoreTextView2.setText("$" + Integer.toString(opponentScore));
		}

		// A score of 120 against 80 gives 40, a player win, and 80 against 80 gives 0, a tie. When
		// either score is -1 the icons ignore this value, because complete is false.
		mScoreDifference = score - opponentScore;

		if (complete && !highlight) {
			if (mScoreDifference > 0) {
				mStarImageView.setImageResource(R.drawable.bvc_round_win_icon);
				mStarImageView2.setImageResource(R.drawable.bvc_round_lose_icon);
			} else if (mScoreDifference < 0) {
				mStarImageView.setImageResource(R.drawable.bvc_round_lose_icon);
				mStarImageView2.setImageResource(R.drawable.bvc_round_win_icon);
			} else {
				mStarImageView.setImageResource(R.drawable.bvc_round_tie_icon);
				mStarImageView2.setImageResource(R.drawable.bvc_round_tie_icon);
			}
		} else {
			// Unplayed or highlighted rows show the lose icon on both sides.
			mStarImageView.setImageResource(R.drawable.bvc_round_lose_icon);
			mStarImageView2.setImageResource(R.drawable.bvc_round_lose_icon);
		}
	}

	private void startPulse() {
		if (!mPulsing) {
			mPulsing = true;

			// Only the winner's score pulses, and on a tie both scores do. Each view gets its own
			// loaded animation.
			if (mScoreDifference > 0) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
				mScoreTextView.startAnimation(animation);
			} else if (mScoreDifference < 0) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
				mScoreTextView2.startAnimation(animation);
			} else {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
				mScoreTextView.startAnimation(animation);

				animation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
				mScoreTextView2.startAnimation(animation);
			}
		}
	}

	private void stopPulse() {
		if (mPulsing) {
			mPulsing = false;

			// Clearing both score views covers every case of startPulse, which only animates these
			// two.
			mScoreTextView.clearAnimation();
			mScoreTextView2.clearAnimation();
		}
	}

	//
	// Actions
	//

	public void highlightWithCompletion(final Runnable onComplete) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_cell_round_score);
		// Only the first score view's animation has a listener, so the pulse and onComplete wait
		// for that animation to end. onComplete may be null.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startPulse();

				if (onComplete != null) {
					onComplete.run();
				}
			}
		});
		mScoreTextView.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_cell_round_score);
		mScoreTextView2.startAnimation(animation);

		// Overlay stars copy the static icon's size and are aligned to it. They are added to
		// mContainer on every call, and the next bind of the cell removes them.
		ImageView starImageView = null;
		ImageView starImageView2 = null;

		// The winner gets a win star over its icon, and a tie gets a tie star on both sides. The
		// loser gets no overlay, so one of the two references stays null.
		if (mScoreDifference > 0) {
			starImageView = new ImageView(getContext());
			starImageView.setImageResource(R.drawable.bvc_round_win_icon);
		} else if (mScoreDifference < 0) {
			starImageView2 = new ImageView(getContext());
			starImageView2.setImageResource(R.drawable.bvc_round_win_icon);
		} else {
			starImageView = new ImageView(getContext());
			starImageView.setImageResource(R.drawable.bvc_round_tie_icon);
		
			starImageView2 = new ImageView(getContext());
			starImageView2.setImageResource(R.drawable.bvc_round_tie_icon);
		}
		mOverlayStarImageView = starImageView;
		mOverlayStarImageView2 = starImageView2;

		// The overlay size is copied from the first static icon's params and used for both
		// overlays.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mStarImageView.getLayoutParams();
		int width = params.width;
		int height = params.height;

		if (starImageView != null) {
			params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.star_image_view);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.star_image_view);

			starImageView.setLayoutParams(params);
			mContainer.addView(starImageView);

			animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_cell_round_star);
			starImageView.startAnimation(animation);
		}

		if (starImageView2 != null) {
			params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.star_image_view2);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.star_image_view2);

			starImageView2.setLayoutParams(params);
			mContainer.addView(starImageView2);

			animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_cell_round_star);
			starImageView2.startAnimation(animation);
		}

		// A tie plays the losing sound, because only a positive difference counts as a win here.
		if (mScoreDifference > 0) {
			EFSoundManager.playSound(R.raw.win_round);
		} else {
			EFSoundManager.playSound(R.raw.lose_round);
		}
	}
}
