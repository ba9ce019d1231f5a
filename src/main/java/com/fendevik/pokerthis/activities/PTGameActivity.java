/*
 * Runs one timed round of a card puzzle on a board 6 blocks wide and 7 high that refills from
 * above. The player drags through adjacent blocks to build poker hands of up to five cards for
 * points. A display timer ticks about 30 times a second to count up the shown score and slide
 * blocks into place. A one-second clock counts the round down, triggers idle hints and ends the
 * round. Cards are dealt from a two-set list of card codes, seeded first with preset tutorial,
 * generated or passed-in cards, and go back to that list when scored or cleared. Touch callbacks,
 * power-up buttons and the pause, hint and tutorial views all change shared state: the block
 * columns, the current hand, the track mode and the time left.
 */
package com.fendevik.pokerthis.activities;

import android.app.Service;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFScreenActivity;
import com.fendevik.ef_android_framework.custom_ui.EFButton;
import com.fendevik.ef_android_framework.custom_ui.EFTextView;
import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTCard;
import com.fendevik.pokerthis.models.PTCard.PTCardModifier;
import com.fendevik.pokerthis.models.PTCard.PTCardSuit;
import com.fendevik.pokerthis.models.PTCard.PTCardValue;
import com.fendevik.pokerthis.models.PTDfsNode;
import com.fendevik.pokerthis.models.PTGameScreen;
import com.fendevik.pokerthis.models.PTHand;
import com.fendevik.pokerthis.models.PTHint.PTHintType;
import com.fendevik.pokerthis.models.PTSummaryScreen;
import com.fendevik.pokerthis.views.PTBlockView;
import com.fendevik.pokerthis.views.PTHandView;
import com.fendevik.pokerthis.views.PTHintView;
import com.fendevik.pokerthis.views.PTPauseView;
import com.fendevik.pokerthis.views.PTTrackerView;
import com.fendevik.pokerthis.views.PTTutorialView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the delegate of the tracker (touch), pause, hint and tutorial views, so their
 * callbacks below drive the round. Timer tasks post their work with runOnUiThread, and handlers
 * are made on the UI thread, so the fields are read and written there.
 */
public class PTGameActivity extends EFScreenActivity implements
		PTTrackerView.PTTrackerViewDelegate,
		PTPauseView.PTPauseViewDelegate, PTHintView.PTHintViewDelegate, PTTutorialView.PTTutorialViewDelegate {
	
	/**
	 * OFF means no drag is in progress. BUILD means a drag is collecting blocks into mHand and is
	 * set on the first touch. SWAP means the swap power-up is waiting for two touched blocks, and
	 * lifting the finger does not leave it.
	 */
	private enum PTGameActivityTrackMode { OFF, BUILD, SWAP }
	
	/**
	 * Round length in seconds; 120 reads as 2:00 on the clock.
	 */
	private final static int PT_INITIAL_TIME = 120;
	/**
	 * Idle clock ticks before an idle hint. It is also the number of half-second steps a hint
	 * button's shake may be delayed, giving 0 to 2 seconds.
	 */
	private final static int PT_IDLE_HINT_DELAY = 5;
	/**
	 * Board height in blocks; row 0 is the bottom of the tracker view.
	 */
	private final static int PT_ROWS = 7;
	/**
	 * Board width in blocks. PT_COLUMNS - 1, which is 5, is reused as the most cards a hand or a
	 * search path may hold.
	 */
	private final static int PT_COLUMNS = 6;
	/**
	 * Fraction of a block's width a falling block moves per frame. At 0.2 a block drops one row in
	 * five frames, about 165 ms at the 33 ms frame interval.
	 */
	private final static float PT_FILL_SPEED = 0.2f;
	/**
	 * Percent chance, out of 100, that a refill card in turn 3 is a wild once no preset cards are
	 * left.
	 */
	private final static int PT_WILD_PROBABILITY = 4;
	/**
	 * Fraction of a block's width that responds to touch. At 0.8 a drag must enter the central 80%
	 * of a block to pick it.
	 */
	private final static float PT_THRESHOLD = 0.8f;
	
	private PTGameScreen mScreen;
	
	private Timer mTimer;
	private Timer mDisplayTimer;
	private Timer mTallyTimer;
	/**
	 * Score shown in the bar. It trails mScore by one point per frame until it catches up.
	 */
	private int mDisplayScore;
	/**
	 * True while the looping tally sound is playing.
	 */
	private boolean mTallyPlaying;
	/**
	 * Set by the pause toggle; it stops frame updates and clock ticks from doing any work.
	 */
	private boolean mPause;
	/**
	 * True while a hint search has not yet found a path, including the waits between shuffles; it
	 * holds off the idle hint.
	 */
	private boolean mDfsRunning;
	/**
	 * True while the arrows on the board belong to an idle hint, so removeIdleHint removes only
	 * the arrows it owns.
	 */
	private boolean mIdleHint;
	/**
	 * Reveals still owed; each scored hand triggers the next one.
	 */
	private int mRevealsLeft;
	
	/**
	 * Clock ticks since the last touch or hint.
	 */
	private int mSinceIdleHint;
	/**
	 * Seconds left in the round; power-ups add to it.
	 */
	private int mTimeLeft;
	private int mScore;
	private int mHintsUsed;
	/**
	 * One list per column, with index 0 as the bottom row. A column may be shorter than PT_ROWS
	 * between a scored hand or board clear and the next frame's refill.
	 */
	private ArrayList<ArrayList<PTBlockView>> mBlocks;
	/**
	 * Pool of detached block views that the refill reuses before inflating new ones.
	 */
	private ArrayList<PTBlockView> mReusableBlocks;
	/**
	 * Blocks picked in the current drag, in the order touched. The last one sets the adjacency
	 * rule in blockFromPoint.
	 */
	private ArrayList<PTBlockView> mActivatedBlocks;
	private float mBlockWidth;
	private float mBlockHalfWidth;
	/**
	 * Block currently drawn enlarged under the finger, or null.
	 */
	private PTBlockView mLastBlock;
	/**
	 * Card codes that can still be dealt, without modifiers. Cards leave it when dealt and come
	 * back when scored or cleared.
	 */
	private ArrayList<String> mDeck;
	/**
	 * Text of every card dealt this round, in order; it is passed to the summary screen.
	 */
	private ArrayList<String> mCards;
	/**
	 * Preset cards to deal before any fresh draws, taken from the end of the list.
	 */
	private ArrayList<PTCard> mOpponentCards;
	/**
	 * Arrows shown by a hint. When non-null it also stops the idle count and marks the z-order
	 * point under which new or zoomed blocks are inserted.
	 */
	private ArrayList<ImageView> mRevealArrows;
	/**
	 * Blocks picked while in SWAP mode; they are swapped as soon as it holds two.
	 */
	private ArrayList<PTBlockView> mHintSwapCards;
	private ImageView mHintSwapTooltip;
	
	/**
	 * Hand built from the current drag; null between drags.
	 */
	private PTHand mHand;
	/**
	 * Scored hands, in order, for the summary.
	 */
	private ArrayList<PTHand> mHands;
	/**
	 * Indexes of the power-ups picked in the hint view, for the summary.
	 */
	private ArrayList<Integer> mPowerUps;
	
	private PTTrackerView mTrackerView;
	private PTPauseView mPauseView;
	private ViewGroup mBarView;
	private TextView mScoreTextView;
	private ImageView mTimerClock;
	private TextView mTimerTextView;
	private PTHandView mHandView;
	private PTHintView mHintView;
	PTTutorialView mTutorialView;
	private Button mHintBtn1;
	private Button mHintBtn2;
	private Button mHintBtn3;
	
	private PTGameActivityTrackMode mTrackMode;
	
	/**
	 * Sets the layout before the base callback runs, then wires the views and starts the frame
	 * timer. The board cannot be sized until layout, so populate waits for the first global
	 * layout. The listener then removes itself so populate runs only once.
	 */
	protected void onCreateCallback() {
		setContentView(R.layout.pt_activity_game);
		super.onCreateCallback();
		
		// get ui elements
		mBarView = (ViewGroup) findViewById(R.id.bar_view);
		mScoreTextView = (TextView) findViewById(R.id.score_text_view);
		mTimerClock = (ImageView) findViewById(R.id.timer_image_view);
		mTimerTextView = (TextView) findViewById(R.id.timer_text_view);
		mHintBtn1 = (Button) findViewById(R.id.hint_button);
		mHintBtn2 = (Button) findViewById(R.id.hint_button2);
		mHintBtn3 = (Button) findViewById(R.id.hint_button3);
		mHandView = (PTHandView) findViewById(R.id.hand_view);
		mTrackerView = (PTTrackerView) findViewById(R.id.tracker_view);
		mTrackerView.setDelegate(this);
		
		// defaults
		mTrackMode = PTGameActivityTrackMode.OFF;
		
		// prepare block array
		mBlocks = new ArrayList<ArrayList<PTBlockView>>();
		// Columns start empty; updateFrame fills them once the clock runs.
		for (int i = 0; i < PT_COLUMNS; i++) {
			mBlocks.add(new ArrayList<PTBlockView>(PT_ROWS));
		}
		mReusableBlocks = new ArrayList<PTBlockView>(PT_ROWS - 2);
		mActivatedBlocks = new ArrayList<PTBlockView>(PT_ROWS - 2);
		
		// prep other arrays
		mCards = new ArrayList<String>(50);
		mHands = new ArrayList<PTHand>(20);
		
		mDisplayTimer = new Timer();
		TimerTask displayTimerTask = new TimerTask() {
			public void run() {
				PTGameActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						PTGameActivity.this.updateFrame();
					}
				});
			}
		};
		// This ticks every 33 ms, about 30 frames a second, until the round ends or the screen is
		// destroyed. TimerTask runs on the timer's own thread, so the frame work is posted to the
		// UI thread.
		mDisplayTimer.schedule(displayTimerTask, 0, 33);
		
		// populate screen when ready
		getRootViewGroup().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			// Runs after the first layout pass, when the tracker view has the width the block size
			// is derived from.
			public void onGlobalLayout() {
				PTGameActivity.this.populate();
				EFViewHelper.removeOnGlobalLayoutListener(PTGameActivity.this.getRootViewGroup().getViewTreeObserver(), this);
			}
		});
	}
	
	/**
	 * Each time the screen comes back, for example from the shop opened by hintViewOpenShop, the
	 * open hint view is refreshed from the user.
	 */
	protected void onResumeCallback() {
		super.onResumeCallback();
		
		if (mHintView != null) {
			mHintView.updateFromUser();
		}
	}
	
	/**
	 * Leaving the screen pauses the round through pause(). That call acts only once the clock runs
	 * and the hint view is closed.
	 */
	protected void onPauseCallback() {
		super.onPauseCallback();
		pause();
	}
	
	protected void onDestroyCallback() {
		super.onDestroyCallback();
		// A round left before its end still has its frame and clock timers
		if (mDisplayTimer != null) {
			mDisplayTimer.cancel();
			mDisplayTimer = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	/**
	 * The cast assumes a game screen; any other screen type throws ClassCastException.
	 */
	protected void setScreen(EFScreen screen) {
		mScreen = (PTGameScreen) screen; 
	}
	
	/**
	 * Leaves this activity for the next queued screen. A summary screen opens the summary
	 * activity; anything else opens the main activity with the tutorial create-game extra set.
	 */
	protected void followScreenQueue() {
		EFScreen nextScreen = mScreenQueue.nextScreen();
		if (nextScreen instanceof PTSummaryScreen) {
			Intent intent = new Intent(this, PTSummaryActivity.class);
			startActivity(intent);
			finish();
		} else {	
			Intent intent = new Intent(this, PTMainActivity.class);
			intent.putExtra(PTTutorialView.PT_TUTORIAL_CREATE_GAME_EXTRA_KEY, true);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Final step of a round, run 2.5 s after endRound. It stops frames and the tally sound. In a
	 * normal game it then queues a summary built from the score, hands, picked power-ups, hints
	 * used and dealt cards. The tutorial queues nothing and so falls through to the main screen.
	 */
	private void doEndRound() {
		mDisplayTimer.cancel();
		mDisplayTimer = null;
		stopTally();
		
		if (!mScreen.getTutorial()) {		
			// add summary screen
			EFUser user = EFConfig.getUser();
			
			PTSummaryScreen newSummaryScreen = new PTSummaryScreen();
			newSummaryScreen.setGameId(mScreen.getGameId());
			newSummaryScreen.setName(user.getName());
			newSummaryScreen.setPic(user.getPic());
			newSummaryScreen.setScore(mScore);
			newSummaryScreen.setPassedScore(mScore);
			newSummaryScreen.setHands(mHands);
			newSummaryScreen.setPassedHands(mHands);
			newSummaryScreen.setPowerUps(mPowerUps);
			newSummaryScreen.setPassedPowerUps(mPowerUps);
			newSummaryScreen.setTurn(mScreen.getTurn());
			newSummaryScreen.setHintsUsed(mHintsUsed);
			newSummaryScreen.setCards(mCards);
			mScreenQueue.push(newSummaryScreen);
		}
		
		followScreenQueue();
	}
	
	/**
	 * Begins the end of a round: touch is disabled, every hint overlay is dropped, and each block
	 * slides down past the board. Each drop lasts row*200 + 200 ms plus 0, 100 or 200 ms. The top
	 * row (6) is down by 1600 ms, before doEndRound runs at 2500 ms.
	 */
	private void endRound() {
		mTrackerView.disable();
		removeIdleHint();
		clearHintReveal();
		clearHintSwap();
		
    	EFSoundManager.playSound(R.raw.end_round);
    	
		// animate blocks to overflow bar
    	Random random = new Random();
    	for (ArrayList<PTBlockView> blockColumn : mBlocks) {
    		int row = 0;
    		for (PTBlockView blockView : blockColumn) {    		
        	    // setFillAfter keeps each block where the drop left it, since the animation does
        	    // not change its stored position.
        	    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, mTrackerView.getHeight() * 1.26f);
        	    animation.setFillAfter(true);
        	    int duration = row * 200 + 200 + random.nextInt(3) * 100;
        	    animation.setDuration(duration);
        	    blockView.startAnimation(animation);
        	    
        	    ++row;
    		}
    	}
    	
    	// push summary screen
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		public void run() {
    			PTGameActivity.this.doEndRound();
    		}
    	}, 2500);
	}
	
	/*
	 *  framing
	 */
	private float xForColumn(int column) {
		return mBlockWidth * (float) column;
	}
	
	/**
	 * Top edge of a row, counted up from the bottom. With a 700 px tall tracker and 100 px blocks,
	 * row 0 is at 600 and row 6 at 0.
	 */
	private float yForRow(int row) {
		return mTrackerView.getHeight() - mBlockWidth * (float) row - mBlockWidth;
	}
	
	/**
	 * Inverse of xForColumn; the int cast drops the fraction, so every x inside a column maps to
	 * it.
	 */
	private int columnFromX(float x) {
		return (int) (x / mBlockWidth);
	}
	
	/**
	 * Inverse of yForRow. The 1.0f shifts y one pixel down before dividing so a block's exact top
	 * edge falls in its own row. For y = 600 above, (700 - 601) / 100 = 0.99 gives row 0, where
	 * (700 - 600) / 100 would give row 1.
	 */
	private int rowFromY(float y) {
		return (int) ((mTrackerView.getHeight() - (1.0f+y)) / mBlockWidth);
	}
	
	/**
	 * True for the same cell or any of its eight neighbours, diagonals included.
	 */
	private boolean isColumnRowAdjacentToColumnRow(int column1, int row1, int column2, int row2) {
		return (Math.abs(column1 - column2) <= 1 && Math.abs(row1 - row2) <= 1);
	}
	
	/**
	 * Returns the block under a touch point, or null. A block counts only if it neighbours the
	 * last block of the current drag and the point lies inside its central area. A point over an
	 * empty slot at the top of a short column, or past the board, also gives null.
	 */
	private PTBlockView blockFromPoint(float x, float y) {
		int column = columnFromX(x);
		int row = rowFromY(y);
		
		// find last activated block
		int activatedBlocksCount = mActivatedBlocks.size();
		PTBlockView lastActivated = null;
		if (activatedBlocksCount > 0) {
			lastActivated = mActivatedBlocks.get(activatedBlocksCount - 1);
		}
		
		// if adjacent to last activated block, proceed
		if (lastActivated == null ||
				isColumnRowAdjacentToColumnRow(column, row, columnFromX(lastActivated.getEFX() + mBlockHalfWidth), rowFromY(lastActivated.getEFY() + mBlockHalfWidth))) {					
			// get space around block center that we'll allow to activate
			float deadzone = mBlockWidth - mBlockWidth * PT_THRESHOLD;
			// Halved because the margin applies on both sides. With PT_THRESHOLD 0.8 and 100 px
			// blocks, (100 - 80) / 2 = 10 px, so only points strictly between 10 and 90 px into
			// the cell pick it.
			deadzone /= 2;
			
			// locate block boundaries for row and column
			float blockMinX = xForColumn(column);
			float blockMinY = yForRow(row);
			
			// if point within deadzone, find block
			if (x > blockMinX + deadzone && x < blockMinX + mBlockWidth - deadzone && 
					y > blockMinY + deadzone && y < blockMinY + mBlockWidth - deadzone) {
				if (column >= 0 && column < PT_COLUMNS) {
					ArrayList<PTBlockView> blockColumn = mBlocks.get(column);	
					if (row >= 0 && row < blockColumn.size()) {
						return blockColumn.get(row);
					}					
				}	
			}
		}
		
		return null;
	}
	
	/**
	 * Moves a block one frame toward its slot. x snaps at once, while y grows by at most speed and
	 * stops at toY. A block above its slot falls; one below it jumps straight there. Returns
	 * whether anything changed.
	 */
	private boolean updateBlock(PTBlockView block, float toX, float toY, float speed) {
		float x = block.getEFX();
		float y = block.getEFY();
		if ((x != toX) || (y != toY)) {
			block.setEFX(toX);
			block.setEFY(Math.min(y + speed, toY));
			return true;
		}
		return false;
	}
	
	/*
	 * tally
	 */
	private void stopTally() {
		mTallyPlaying = false;
		EFSoundManager.stopSound(R.raw.tally2);
	}
	
	/**
	 * Moves one $1000 icon around the score in 18 steps, 50 ms apart, by calling itself with count
	 * + 1. The icon is made on the first call and removed at count 18, about 900 ms later.
	 */
	private void animate1000IconCount(final int count, ImageView icon) {
		if (count < 18) {
			// calculate size of $1000 icon
        	float iconScale = 1.0f;
            // Icon size and step offsets scale together: 11 dp on normal screens, 19.8 dp on large
            // and 23.1 dp on extra large.
            if (EFScreenHelper.isLarge()) {
            	iconScale = 1.8f;
            } else if (EFScreenHelper.isXLarge()) {
            	iconScale = 2.1f;
            }
            
            int width = (int) EFScreenHelper.dpToPx(getResources(), 11 * iconScale);
            int height = (int) EFScreenHelper.dpToPx(getResources(), 11 * iconScale);
			
			if (icon == null) {
	            icon = new ImageView(getApplicationContext());
	            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
	            icon.setLayoutParams(layoutParams);
	            icon.setImageResource(R.drawable.gvc_1000_icon);
	            mBarView.addView(icon);
			}
			
	    	// locate for count
	    	int top, left;
	    	// Steps 0 to 17 trace a loop in dp. The icon goes right along the top (top -2), down
	    	// the right side (left 100), back along the bottom (top 41) and up the left side (left
	    	// -2).
	    	if (count == 0) {
	    		left = 12;
	    		top = -2;
	    	} else if (count == 1) {
	    		left = 27;
	    		top = -2;
	    	} else if (count == 2) {
	    		left = 42;
	    		top = -2;
	    	} else if (count == 3) {
	    		left = 57;
	    		top = -2;
	    	} else if (count == 4) {
	    		left = 72;
	    		top = -2;
	    	} else if (count == 5) {
	    		left = 87;
	    		top = -2;
	    	} else if (count == 6) {
	    		left = 100;
	    		top = 5;
	    	} else if (count == 7) {
	    		left = 100;
	    		top = 19;
	    	} else if (count == 8) {
	    		left = 100;
	    		top = 34;
	    	} else if (count == 9) {
	    		left = 87;
	    		top = 41;
	    	} else if (count == 10) {
	    		left = 72;
	    		top = 41;
	    	} else if (count == 11) {
	    		left = 57;
	    		top = 41;
	    	} else if (count == 12) {
	    		left = 42;
	    		top = 41;
	    	} else if (count == 13) {
	    		left = 27;
	    		top = 41;
	    	} else if (count == 14) {
	    		left = 12;
	    		top = 41;
	    	} else if (count == 15) {
	    		left = -2;
	    		top = 34;
	    	} else if (count == 16) {
	    		left = -2;
	    		top = 19;
	    	} else {
	    		left = -2;
	    		top = 5;
	    	}
	    	
	    	// The offsets are relative to the score label's parent, so they are shifted by where
	    	// that parent sits inside the bar view.
	    	Point locationOffset = EFViewHelper.pointRelativeToAncestor(0, 0, (View)mScoreTextView.getParent(), mBarView);
	    	left = (int) EFScreenHelper.dpToPx(getResources(), left * iconScale) + locationOffset.x;
	    	top = (int) EFScreenHelper.dpToPx(getResources(), top * iconScale) + locationOffset.y;
	    	
	    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			layoutParams.setMargins(left, top, 0, 0);
			icon.setLayoutParams(layoutParams);
	    	
	    	final ImageView tempIcon = icon;
	    	Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    		public void run() {
	    			PTGameActivity.this.animate1000IconCount(count + 1, tempIcon);
	    		}
	    	}, 50);
		} else {
			final ImageView tempIcon = icon;
			// At count 18 the icon is detached on a later pass of the bar's message queue.
			mBarView.post(new Runnable() {
				@Override
				public void run() {
					mBarView.removeView(tempIcon);
				}
			});
		}
	}
	
	/**
	 * Marks each thousand: the score turns yellow, grows to 1.5x over 200 ms and shrinks back over
	 * the next 200 ms. It turns white again when done, and the icon loop starts alongside.
	 */
	private void animate1000() {
		// animate $
		mScoreTextView.setTextColor(Color.rgb(222, 227, 43));
		
	    AnimationSet animation = new AnimationSet(true);
	    
	    ScaleAnimation animation1 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation1.setDuration(200);
	    animation.addAnimation(animation1);
	    
	    ScaleAnimation animation2 = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation2.setStartOffset(200);
	    animation2.setDuration(200);
	    animation.addAnimation(animation2);
	    
	    animation.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
		    	PTGameActivity.this.mScoreTextView.setTextColor(Color.WHITE);
			}
		});
	    mScoreTextView.startAnimation(animation);
		
		animate1000IconCount(0, null);
	}
	
	/**
	 * Per-frame work, about 30 times a second: advance the shown score and, while the clock runs,
	 * refill and settle the board. Nothing happens while paused or after doEndRound has cleared
	 * mDisplayTimer. Until start() creates mTimer the board stays empty.
	 */
	private void updateFrame() {
		if (!mPause) {
    		if (mDisplayTimer != null) {
    			
    			// tally
    	    	if (mDisplayScore < mScore) {
    	    		// The shown score rises one point per frame, so a 300 point hand takes about
    	    		// 10 seconds to count up.
    	    		mScoreTextView.setText("$" + Integer.toString(++mDisplayScore));
    		    	
    		    	// Each new point cancels a pending stop, so the looping sound keeps going
    		    	// while points still arrive.
    		    	if (mTallyPlaying) {
    		    		if (mTallyTimer != null) {
    			    		mTallyTimer.cancel();
    			    		mTallyTimer = null;
    		    		}
    		    	} else {
    		    		mTallyPlaying = true;
    		    		EFSoundManager.playSound(R.raw.tally2, new EFSoundManager.EFSoundManagerCustomizer() {
							public void customize(MediaPlayer mediaPlayer) {
								mediaPlayer.setLooping(true);
							}
    		    		});
    		    	}
    		    	
    		    	// handle 1000 animation
    		    	if (mDisplayScore % 1000 == 0 && mDisplayScore > 0) {
    		    		animate1000();
    		        	EFSoundManager.playSound(R.raw.pts_1000);
    		    	}
    	    	} else {
    	    		// Once the count catches up, the sound stops 300 ms later. stopTally then runs
    	    		// on the UI thread, unless a gain has cancelled this timer by then.
    	    		if (mTallyPlaying && mTallyTimer == null) {
    		    		final Timer tallyTimer = new Timer();
    		    		mTallyTimer = tallyTimer;
    			    	TimerTask timerTask = new TimerTask() {
    			        	public void run() {
    			        		tallyTimer.cancel(); // its one task has run: end the timer's thread
    			        		PTGameActivity.this.runOnUiThread(new Runnable() {
    			        			public void run() {
    			        				if (mTallyTimer == tallyTimer) {
    			        					mTallyTimer = null;
    			        					stopTally();
    			        				}
    			        			}
    			        		});
    			        	}                	
    			        };
    			        mTallyTimer.schedule(timerTask, 300);
    		    	}
    	    	}
    			
    			// Blocks refill and move only while the round clock exists.
    			if (mTimer != null) {    				
    				// update blocks
    				for (int column = 0; column < PT_COLUMNS; column++) {
    					// fill columns
    					ArrayList<PTBlockView> blockColumn = mBlocks.get(column);
    					int count = 0;
        				// Fills each column up to PT_ROWS. A card comes first from the preset
        				// list; failing that, in turn 3 only, a 4% chance of a wild; failing that,
        				// a fresh draw from mDeck.
        				while (blockColumn.size() < PT_ROWS) {
        					PTCard card = null;
        					
        					int opponentCardCount = mOpponentCards.size();
        					if (opponentCardCount > 0) {
        						PTCard opponentCard = mOpponentCards.get(opponentCardCount - 1);
        						mOpponentCards.remove(opponentCardCount - 1);
        						card = opponentCard;
        						// find card in deck
        						String opponentCardString = opponentCard.toStringWithoutModifier();
        						// A preset card is dealt only if its code is still in mDeck, which
        						// then gives it up. If the code is absent, a non-wild card is
        						// dropped and replaced by a fresh draw, while a wild is kept. For
        						// example, a third preset 2S while both copies are out is
        						// replaced.
        						int foundAtIndex = 0;
        						for (String fetchedCardString : mDeck) {
        							if (!fetchedCardString.equals(opponentCardString)) {
        								++foundAtIndex;
        							} else {
        								break;
        							}
        						}
        						if (foundAtIndex < mDeck.size()) {
        							mDeck.remove(foundAtIndex);
        						} else {
        							if (opponentCard.getValue() != PTCardValue.WILD) {
        								card = null;
        							}
        						}
        					} else if (mScreen.getTurn() == 3) {
        						// generate wild card randomly
        						Random rand = new Random();
        						// nextInt(100) gives 0 to 99, so values 0 to 3 make 4 draws in 100
        						// wild.
        						int wildProb = rand.nextInt(100);
        						if (wildProb < PT_WILD_PROBABILITY) {
        							card = PTCard.wildCard();
        						}
        					}
        					
        					if (card == null) {
        						card = PTCard.cardForRoundFromDeck(mScreen.getTurn(), mDeck);
        					}
        					// Every dealt card is recorded as text for the summary.
        					mCards.add(card.toString());
        					
        					// reuse a block view or inflate a new one
        					PTBlockView blockView;
        					int reusableBlocksCount = mReusableBlocks.size();
        					if (reusableBlocksCount > 0) {
        						blockView = mReusableBlocks.get(reusableBlocksCount - 1);
        						mReusableBlocks.remove(reusableBlocksCount - 1);
        					} else {    				
        			    		LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        			    		blockView = (PTBlockView) layoutInflator.inflate(R.layout.pt_view_block, mTrackerView, false);
        			    		blockView.setEFWidth(mBlockWidth);
        			    		blockView.setEFHeight(mBlockWidth);
        			    		
        			    		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) blockView.getLayoutParams();
        			    		marginLayoutParams.rightMargin = Integer.MIN_VALUE;
        			    		marginLayoutParams.bottomMargin = Integer.MIN_VALUE;
        			    		blockView.setLayoutParams(marginLayoutParams);
        					}
        					
        					// A pooled view and a newly inflated one both take the new card here.
        					blockView.setCard(card);
        					blockColumn.add(blockView);
        					blockView.setEFX(xForColumn(column));
        					// New blocks start stacked above the board, one block higher for each
        					// block already added to this column this frame. The first starts at
        					// -width and the next at -2*width, so they fall in order.
        					blockView.setEFY(-count++ * mBlockWidth - mBlockWidth);
        					
        					// Inserting at the first arrow's index keeps new blocks beneath hint
        					// arrows.
        					if (mRevealArrows != null && mRevealArrows.size() > 0) {
        						ImageView revealArrow = mRevealArrows.get(0);
        						mTrackerView.addView(blockView, mTrackerView.indexOfChild(revealArrow));
        					} else {
        						mTrackerView.addView(blockView);
        					}
        				}
        				
        				// locate
        				int blockColumnCount = blockColumn.size();
        				// Each block slides toward the slot for its index. When a lower block is
        				// removed, the blocks above move down one index and fall into place.
        				for (int row = 0; row < blockColumnCount; row++) {        			
        					PTBlockView blockView = blockColumn.get(row);			
        		        	updateBlock(blockView, blockView.getEFX(), yForRow(row), PT_FILL_SPEED * mBlockWidth);        		        	
        				}
    				}
    			}
    		}
		}
	}    	
	    	
    /**
     * Plays the shake animation once on a single hint button.
     */
    private void doShakeHintsButton(Button button) {
	    Animation hintShakeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_shake);
	    button.startAnimation(hintShakeAnim);
    }
	    	
	/**
	 * Shakes each still-enabled hint button after a random delay of 0, 0.5, 1, 1.5 or 2 seconds.
	 * The cycle repeats every 8 seconds while at least one button is enabled, and stops once all
	 * are spent.
	 */
	private void shakeHints() {
		Random random = new Random();
		boolean atLeastOne = false;
		if (mHintBtn1.isEnabled()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
    				PTGameActivity.this.doShakeHintsButton(mHintBtn1);
				}
			}, random.nextInt(PT_IDLE_HINT_DELAY) * 500);
			
			atLeastOne = true;
		}
		if (mHintBtn2.isEnabled()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
    				PTGameActivity.this.doShakeHintsButton(mHintBtn2);
				}
			}, random.nextInt(PT_IDLE_HINT_DELAY) * 500);
			
			atLeastOne = true;
		}
		if (mHintBtn3.isEnabled()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
    				PTGameActivity.this.doShakeHintsButton(mHintBtn3);
				}
			}, random.nextInt(PT_IDLE_HINT_DELAY) * 500);
			
			atLeastOne = true;
		}
    	if (atLeastOne) {
        	Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			public void run() {
    				PTGameActivity.this.shakeHints();
    			}
    		}, 8000);
    	}
	}

	/**
	 * Puts a card's code back in mDeck so it can be dealt again. Wild cards never go back.
	 */
	private void returnCardToDeck(PTCard card) {
		if (card.getValue() != PTCardValue.WILD) {
			String cardString = card.toStringWithoutModifier();
			mDeck.add(cardString);
		}
	}
	
	/**
	 * Shows the power-up picker over the screen. While it is open pause() does nothing, and
	 * closing it starts the round.
	 */
	private void openHintView() {
		LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		mHintView = (PTHintView) layoutInflator.inflate(R.layout.pt_view_hint, getRootViewGroup(), false);
		mHintView.setDelegate(this);
		getRootViewGroup().addView(mHintView); // show at end so we can interact with it correctly
	}
	
	/*
	 * game logic
	 */
	private void populate() {
		// calculate block width
		mBlockWidth = mTrackerView.getWidth() / PT_COLUMNS;
		mBlockHalfWidth = mBlockWidth / 2.0f;
		
		if (mScreen.getTutorial()) {
			// add tutorial view
			LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			mTutorialView = (PTTutorialView) layoutInflator.inflate(R.layout.pt_view_tutorial, getRootViewGroup(), false);
			mTutorialView.setDelegate(this);
			mTutorialView.goToFrame(0); // show at beginning of the tutorial
			getRootViewGroup().addView(mTutorialView); // show at end so we can interact with it correctly
			
			// shake hints and start timer
			start();
		} else {
			// add hint view
			openHintView();
			
			//flurry
			if (mScreen.getCreateBy() != null) {
				HashMap<String, String> eventParameters = new HashMap<String, String>(1);
				eventParameters.put("Type", mScreen.getCreateBy());
				FlurryAgent.logEvent("createGame", eventParameters);
			}
		}
		
		// build deck
		mDeck = new ArrayList<String>(104);
		mDeck.add("2S");mDeck.add("2H");mDeck.add("2D");mDeck.add("2C");
	    mDeck.add("3S");mDeck.add("3H");mDeck.add("3D");mDeck.add("3C");
	    mDeck.add("4S");mDeck.add("4H");mDeck.add("4D");mDeck.add("4C");
	    mDeck.add("5S");mDeck.add("5H");mDeck.add("5D");mDeck.add("5C");
	    mDeck.add("6S");mDeck.add("6H");mDeck.add("6D");mDeck.add("6C");
	    mDeck.add("7S");mDeck.add("7H");mDeck.add("7D");mDeck.add("7C");
	    mDeck.add("8S");mDeck.add("8H");mDeck.add("8D");mDeck.add("8C");
	    mDeck.add("9S");mDeck.add("9H");mDeck.add("9D");mDeck.add("9C");
	    mDeck.add("10S");mDeck.add("10H");mDeck.add("10D");mDeck.add("10C");
	    mDeck.add("JS");mDeck.add("JH");mDeck.add("JD");mDeck.add("JC");
	    mDeck.add("QS");mDeck.add("QH");mDeck.add("QD");mDeck.add("QC");
	    mDeck.add("KS");mDeck.add("KH");mDeck.add("KD");mDeck.add("KC");
	    mDeck.add("AS");mDeck.add("AH");mDeck.add("AD");mDeck.add("AC");
	    
	    mDeck.add("2S");mDeck.add("2H");mDeck.add("2D");mDeck.add("2C");
	    mDeck.add("3S");mDeck.add("3H");mDeck.add("3D");mDeck.add("3C");
	    mDeck.add("4S");mDeck.add("4H");mDeck.add("4D");mDeck.add("4C");
	    mDeck.add("5S");mDeck.add("5H");mDeck.add("5D");mDeck.add("5C");
	    mDeck.add("6S");mDeck.add("6H");mDeck.add("6D");mDeck.add("6C");
	    mDeck.add("7S");mDeck.add("7H");mDeck.add("7D");mDeck.add("7C");
	    mDeck.add("8S");mDeck.add("8H");mDeck.add("8D");mDeck.add("8C");
	    mDeck.add("9S");mDeck.add("9H");mDeck.add("9D");mDeck.add("9C");
	    mDeck.add("10S");mDeck.add("10H");mDeck.add("10D");mDeck.add("10C");
	    mDeck.add("JS");mDeck.add("JH");mDeck.add("JD");mDeck.add("JC");
	    mDeck.add("QS");mDeck.add("QH");mDeck.add("QD");mDeck.add("QC");
	    mDeck.add("KS");mDeck.add("KH");mDeck.add("KD");mDeck.add("KC");
	    mDeck.add("AS");mDeck.add("AH");mDeck.add("AD");mDeck.add("AC");
	    
	    // Preset cards come from the tutorial script, from a fresh generation when the screen has
	    // none, or from the screen itself.
	    if (mScreen.getTutorial()) {
	    	ArrayList<String> serializedCards = mTutorialView.initialCards();
	    	ArrayList<PTCard> cards = new ArrayList<PTCard>(serializedCards.size());
	    	for (String serializedCard : serializedCards) {
		    	PTCard card = new PTCard(serializedCard);
		    	cards.add(card);
	    	}
	        mOpponentCards = cards;
	    } else if (mScreen.getCards().size() == 0) {
	    	// generate cards
	        ArrayList<PTCard> cards = new ArrayList<PTCard>(PT_ROWS * PT_COLUMNS);
	        // A full board is 42 cards. From turn 2 on, one slot is held back for a wild inserted
	        // at a random index from 0 to 41.
	        int count = PT_ROWS * PT_COLUMNS;
	        int turn = mScreen.getTurn();
	        if (turn > 1) {
	        	--count;
	        }
	        while (count > 0) {
	        	PTCard card = PTCard.cardForRoundFromDeck(turn, mDeck);
	        	// Each drawn card goes straight back, so generation leaves the deck full; the
	        	// refill removes cards as it actually deals them.
	        	returnCardToDeck(card);
	        	cards.add(card);
	        	--count;
	        }
	        if (turn > 1) {
	        	PTCard card = PTCard.wildCard();
	        	Random random = new Random();
	        	cards.add(random.nextInt(PT_ROWS * PT_COLUMNS), card);
	        }
	        mOpponentCards = cards;
	    } else {
	    	// use passed cards
	    	ArrayList<PTCard> cards = mScreen.getCards();
	    	// Reversed because the refill takes from the end, so the passed list is dealt in its
	    	// own order. The screen is then left holding no cards.
	    	Collections.reverse(cards);
	    	mOpponentCards = cards;
	    	mScreen.setCards(null);
	    }
	}
	
	/**
	 * Starts play: the start sound (not in the tutorial), the hint button shake cycle and the
	 * round clock.
	 */
	private void start() {
		if (!mScreen.getTutorial()) {
			EFSoundManager.playSound(R.raw.start);
		}
		shakeHints();
		startTimer();
	}
	
	/**
	 * Toggles pause in normal games; the tutorial ignores it. Pausing hides the board, shows the
	 * pause view and stops the tally sound. The pause sound plays only for a real press, since
	 * code passes a null view. Unpausing removes the pause view on a later pass.
	 */
	public void pauseButtonPressed(View view) {
		if (!mScreen.getTutorial()) {
	    	mPause = !mPause;
	    	
	    	// hide tracker
	    	mTrackerView.setVisibility(mPause ? View.GONE : View.VISIBLE);
    	    
	    	if (mPause) {	    			
	        	// add pause view
	            LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	        	mPauseView = (PTPauseView) layoutInflator.inflate(R.layout.pt_view_pause, getRootViewGroup(), false);
	        	mPauseView.setDelegate(this);
	        	getRootViewGroup().addView(mPauseView); // show at end so we can interact with it correctly
	        	
	        	// play sound
	        	if (view != null) {
	        		EFSoundManager.playSound(R.raw.pause);
	        	}
	        	
	        	stopTally();
	    	} else {
	    		// remove pause view
	    		final ViewGroup parent = getRootViewGroup();
	    		parent.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				parent.removeView(mPauseView);
	    				mPauseView = null;
	    			}
	    		});
		    	
	    	}
		}
	}
	
	private void pause() {
		// Pauses only a running round that is not already paused and has no hint view open.
		if ((!mPause && mHintView == null) && mTimer != null) {
			pauseButtonPressed(null);
		}
	}
	
	private void resume() {
		if (mPause) {
			pauseButtonPressed(null);
		}
	}
	
	/**
	 * Ends the round. Any drag is finished first, so a complete hand is still scored; then the
	 * clock stops.
	 */
	private void outOfTime() {
        trackerViewUpAtPoint(0, 0); // deactivate anything in progress
        
        mTimer.cancel();
        mTimer = null;
        
        endRound();
	}
	
	/**
	 * Wobbles the clock. It grows 10%, rotates between +7.4 and -7.4 degrees count times at 100 ms
	 * each, then shrinks back in 50 ms. Count 8 lasts 850 ms and count 50 lasts 5050 ms.
	 */
	private void shakeClockCount(int count) {
    	long duration = 100;
    	float degrees = 7.4f;
	    AnimationSet animation = new AnimationSet(true);
	    
	    ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation1.setDuration(duration);
	    animation.addAnimation(animation1);
	    
	    for (int i = 0; i < count; i++) {
	    	float fromDegs = 0.0f;
	    	// Step 0 starts at 0 degrees; each later step starts where the last ended: 0 to +7.4,
	    	// +7.4 to -7.4, -7.4 to +7.4.
	    	if (i > 0) {
		    	if ((i - 1) % 2 == 0) {
		    		fromDegs = degrees;
		    	} else {
		    		fromDegs = -degrees;
		    	}
	    	}
	    	
	    	float toDegs;
	    	if (i % 2 == 0) {
		    	toDegs = degrees;
	    	} else {
	    		toDegs = -degrees;
	    	}
	    	
	    	RotateAnimation rotateAnimation = new RotateAnimation(fromDegs, toDegs, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    	rotateAnimation.setDuration(duration);
	    	rotateAnimation.setStartOffset(i * duration);
		    animation.addAnimation(rotateAnimation);
	    }
	    
	    ScaleAnimation animationFinal = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animationFinal.setDuration(50);
	    animationFinal.setStartOffset(count * duration);
	    animation.addAnimation(animationFinal);
	    
	    mTimerClock.startAnimation(animation);
	}
	
	private void pulseTimerCount(int pulses) {
	    // Pulses the time text between 80% and 125% size, 200 ms per half, reversing direction
	    // pulses times.
	    ScaleAnimation animation = new ScaleAnimation(0.8f, 1.25f, 0.8f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(200);
	    animation.setRepeatCount(pulses);
	    animation.setRepeatMode(Animation.REVERSE);
	    mTimerTextView.startAnimation(animation);
	}
	
	/**
	 * Formats seconds as m:ss; 75 gives 1:15 and 65 gives 1:05.
	 */
	private void updateTimerTextView() {
    	int minutes = mTimeLeft / 60;
    	int seconds = mTimeLeft - minutes * 60;
    	mTimerTextView.setText(Integer.toString(minutes) + (seconds < 10 ? ":0" : ":") + Integer.toString(seconds));
	}
	
	/**
	 * One clock tick each second. The timer keeps firing in the tutorial and while paused, but the
	 * tick does nothing then.
	 */
	private void updateTimer() {
		if (!mScreen.getTutorial() && !mPause) {
			--mTimeLeft;
	        updateTimerTextView();
	        
	        // out of time?
	        if (mTimeLeft <= 0) {
	        	// use an unused extend time powerup before ending the round
	        	if (mHintBtn1.getTag() == PTHintType.EXTEND_TIME && mHintBtn1.isEnabled()) {
	        		hintButtonPressed(mHintBtn1);
	        	} else if (mHintBtn2.getTag() == PTHintType.EXTEND_TIME && mHintBtn2.isEnabled()) {
	        		hintButtonPressed(mHintBtn2);
	        	} else if (mHintBtn3.getTag() == PTHintType.EXTEND_TIME && mHintBtn3.isEnabled()) {
	        		hintButtonPressed(mHintBtn3);
	        	} else {
			        outOfTime();
			        return;
	        	}
	        } else if (mTimeLeft == 30) {
		        // count at 30 seconds
	        	mTimerTextView.setTextColor(Color.rgb(255, 230, 0));
	        	mTimerClock.setImageResource(R.drawable.gvc_timer_clock_yellow);
	        	shakeClockCount(8);
	        	pulseTimerCount(4);
	        	
	        	EFSoundManager.playSound(R.raw.timer_alert);
	        } else if (mTimeLeft == 5) {
		        // count at 5 seconds
	        	mTimerTextView.setTextColor(Color.rgb(255, 56, 56));
	        	mTimerClock.setImageResource(R.drawable.gvc_timer_clock_red);
	        	shakeClockCount(50);
	        	pulseTimerCount(25);
	        	
	        	EFSoundManager.playSound(R.raw.timer_countdown);
	        }
	        
	        // run idle hint in 5 seconds
	        if (!mDfsRunning && mTrackMode != PTGameActivityTrackMode.SWAP && mRevealArrows == null) {
	        	if (mSinceIdleHint >= PT_IDLE_HINT_DELAY) {
	        		idleHint();
	        	} else {
	        		++mSinceIdleHint;	        		
	        	}	        	
	        } else {
	        	mSinceIdleHint = 0;
	        }
		}
	}
	
	private void startTimer() {
		// The first tick comes one second after start and shows 1:59.
		mTimeLeft = PT_INITIAL_TIME;
    	mTimer = new Timer();
    	TimerTask timerTask = new TimerTask() {
        	public void run() {
				PTGameActivity.this.runOnUiThread(new Runnable() {
					public void run() {
				        PTGameActivity.this.updateTimer();
					}
				});
        	}                	
        };
        mTimer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * Enlarges the block under the finger to 125% around its centre: a 100 px block becomes 125 px
	 * and shifts -12.5 px on both axes.
	 */
	private void zoomLastBlock() {
		if (mLastBlock != null) {
			// zoom last block
			float width = mBlockWidth * 1.25f;
			float halfInflatedBorder = (width - mBlockWidth) / 2.0f;
			mLastBlock.setEFOffsetX(-halfInflatedBorder);
			mLastBlock.setEFOffsetY(-halfInflatedBorder);
			mLastBlock.setEFWidth(width);
			mLastBlock.setEFHeight(width);
			mLastBlock.updateLayoutParams();
			
			// keep below reveal arrows, above other blocks
			if (mRevealArrows != null && mRevealArrows.size() > 0) {
				ImageView revealArrow = mRevealArrows.get(0);
				mTrackerView.removeView(mLastBlock);
				mTrackerView.addView(mLastBlock, mTrackerView.indexOfChild(revealArrow));
			} else {
				mTrackerView.bringChildToFront(mLastBlock);
			}
		}
	}
	
	/**
	 * Returns the zoomed block to normal size and forgets it.
	 */
	private void restoreZoomLastBlock() {
		if (mLastBlock != null) {
			mLastBlock.setEFOffsetX(0);
			mLastBlock.setEFOffsetY(0);
			mLastBlock.setEFWidth(mBlockWidth);
			mLastBlock.setEFHeight(mBlockWidth);
			mLastBlock.updateLayoutParams();
			
			mLastBlock = null;
		}
	}
	
	/**
	 * Spends a power-up. The button is disabled (hintUpgradeMultipliers may re-enable it), and its
	 * tag, set when the hint view closed, picks the action. updateTimer also calls this to spend
	 * extend time.
	 */
	public void hintButtonPressed(View view) {
		// disable button
		view.setEnabled(false);
		
		// get type of hint
		PTHintType hintType = (PTHintType) view.getTag();
		if (hintType == PTHintType.EXTEND_TIME) {
			hintExtendTime();
		} else if (hintType == PTHintType.NEW_BOARD) {
			hintNewBoard();
		} else if (hintType == PTHintType.SWAP) {
			hintSwap();
		} else if (hintType == PTHintType.REVEAL) {
			hintReveal();
		} else if (hintType == PTHintType.UPGRADE_MULTIPLIERS) {
			hintUpgradeMultipliers();
		} else if (hintType == PTHintType.REMOVE_SUITS) {
			hintRemoveSuits();
		} else if (hintType == PTHintType.SPAWN_WILDS) {
			hintSpawnWilds();
		} else if (hintType == PTHintType.SPAWN_MULTIPLIERS) {
			hintSpawnMultipliers();
		}
	}
	
	/********** extend time **********/	
	private void hintExtendTime() {
		// change time
		int extendedTime = 15;
		mTimeLeft += extendedTime;
		updateTimerTextView();
		
		// remember current timer color
		final ColorStateList currentTextColor = mTimerTextView.getTextColors();
        
        ImageView plusIcon = new ImageView(getApplicationContext());
        int iconSizeDp = 25;
        if (EFScreenHelper.isLarge()) {
        	iconSizeDp = 45;
        } else if (EFScreenHelper.isXLarge()) {
        	iconSizeDp = 53;
        }
        int iconSize = (int) EFScreenHelper.dpToPx(getResources(), iconSizeDp);
        float textSize = 30.0f;
        if (EFScreenHelper.isLarge()) {
        	textSize = 54.0f;
        } else if (EFScreenHelper.isXLarge()) {
        	textSize = 63.0f;
        }
        
        RelativeLayout.LayoutParams plusIconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        plusIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        plusIcon.setLayoutParams(plusIconLayoutParams);
        plusIcon.setImageResource(R.drawable.gvc_extend_time_plus);
        
		EFTextView text = new EFTextView(getApplicationContext());
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayoutParams.leftMargin = iconSize;
		text.setLayoutParams(textLayoutParams);
		text.setPadding(0, 0, 0, 0);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		text.setText(Integer.toString(extendedTime));
		
		final RelativeLayout notification = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams notificationLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Aligns the badge's top with the clock's current top inside the bar.
		notificationLayoutParams.topMargin = mTimerClock.getTop();
		notification.setLayoutParams(notificationLayoutParams);
		notification.addView(plusIcon);
		notification.addView(text);
		
		// animate timer area
		shakeClockCount(8);
		pulseTimerCount(4);
		
		// show notification
		mBarView.addView(notification);
		Animation tooltipAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_extend_time);
		// removed when finished
		tooltipAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				mBarView.removeView(notification);
			}
		});
		notification.startAnimation(tooltipAnim);
		
		// change timer color back
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mTimerTextView.setTextColor(currentTextColor);
			}
		}, 1000);
		
    	EFSoundManager.playSound(R.raw.hint_extend_time);

		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupExtendTime", eventParameters);
	}
	
	/********** new board **********/	
	private void hintNewBoard() {
		removeIdleHint();
		clearHintReveal();
		clearHintSwap();
		trackerViewUpAtPoint(0, 0); // deactivate anything in progress
		
		// change time
		mTimeLeft += 3;
		
		// get rid of all cards
		int column = 0;
		for (ArrayList<PTBlockView> aBlockColumn : mBlocks) {
    		int row = 0;
    		for (final PTBlockView blockView : aBlockColumn) {
    			PTCard oldCard = blockView.getCard();
    			returnCardToDeck(oldCard);
    			
    			AnimationSet animation = new AnimationSet(true);    			    
    			final ScaleAnimation animation1 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    			animation1.setDuration(150);
    			// The position index column*7 + row staggers the fade. Column 5 row 6 is index 41,
    			// which starts at 1230 ms and ends at 1380 ms, just before the columns are emptied
    			// at 1400 ms.
    			animation1.setStartOffset((column * PT_ROWS + row)*30);
    			animation.addAnimation(animation1);
    			
    		    AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
    		    animation2.setDuration(150);
    		    animation2.setStartOffset((column * PT_ROWS + row)*30);
    		    animation.addAnimation(animation2);
    		    
    		    animation.setAnimationListener(new AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						mTrackerView.post(new Runnable() {							
							@Override
							public void run() {
				        		mTrackerView.removeView(blockView);
								mReusableBlocks.add(blockView);
							}
						});
					}
				});
    		    
    		    blockView.startAnimation(animation);
        		
        		++row;
            }
    		++column;
    	}
		
		// empty block columns
		Handler handler = new Handler();
		// Empty columns go in after the last fade so updateFrame deals a fresh board; until then
		// the old blocks stay in mBlocks.
		handler.postDelayed(new Runnable() {
			public void run() {
				ArrayList<ArrayList<PTBlockView>> blocks = new ArrayList<ArrayList<PTBlockView>>(PT_COLUMNS);
		    	for (int i = 0; i < PT_COLUMNS; i++) {
		    		blocks.add(new ArrayList<PTBlockView>(PT_ROWS));
		    	}
		    	mBlocks = blocks;
			}
		}, 1400);
    	
    	EFSoundManager.playSound(R.raw.hint_new_board);

		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupNewBoard", eventParameters);
	}
	
	/********** swap **********/
	private void hintSwap() {
		removeIdleHint();
		clearHintReveal();
		trackerViewUpAtPoint(0, 0); // deactivate anything in progress
		
		// change time
		mTimeLeft += 3;
		
		// swap mode
		mTrackMode = PTGameActivityTrackMode.SWAP;
		mHintSwapCards = new ArrayList<PTBlockView>(2);
		
		mHintSwapTooltip = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mHandView.getWidth(), mHandView.getHeight());
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.hand_view); // align top with hand
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.hand_view); // align left with hand
		mHintSwapTooltip.setLayoutParams(layoutParams);
		
    	float scale = 1.0f;
        if (EFScreenHelper.isLarge()) {
        	scale = 1.5f;
        } else if (EFScreenHelper.isXLarge()) {
        	scale = 2.1f;
        }        
        int padding = (int) EFScreenHelper.dpToPx(getResources(), (10 * scale));
        mHintSwapTooltip.setPadding(padding, padding, padding, padding);
        mHintSwapTooltip.setImageResource(R.drawable.gvc_swap_tooltip);
        RelativeLayout parent = (RelativeLayout)(mHandView.getParent());
        parent.addView(mHintSwapTooltip);
        
		Animation tooltipAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_swap_tooltip);
		mHintSwapTooltip.startAnimation(tooltipAnim);

    	EFSoundManager.playSound(R.raw.hint_swap1);
    	
		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupSwap", eventParameters);
	}
	
	/**
	 * Swaps two picked blocks. Both grow, travel to each other's spot and shrink back. mBlocks and
	 * each block's stored position change only when its animation ends. Swap mode ends at once,
	 * without waiting for the animations.
	 */
	private void doHintSwap() {
		if (mHintSwapCards.size() == 2) {
			final PTBlockView blockView1 = mHintSwapCards.get(0);
			final PTBlockView blockView2 = mHintSwapCards.get(1);
			final float blockX1 = blockView1.getEFX();
			final float blockY1 = blockView1.getEFY();
			final float blockX2 = blockView2.getEFX();
			final float blockY2 = blockView2.getEFY();
			final int originalColumn1 = columnFromX(blockX1);
			final int originalRow1 = rowFromY(blockY1);
			final int originalColumn2 = columnFromX(blockX2);
			final int originalRow2 = rowFromY(blockY2);
			final ArrayList<PTBlockView> blockColumn1 = mBlocks.get(originalColumn1);
			final ArrayList<PTBlockView> blockColumn2 = mBlocks.get(originalColumn2);
			
			mTrackerView.bringChildToFront(blockView1);
			mTrackerView.bringChildToFront(blockView2);
			
			// view 1 to spot 2
			float distance = (float) Math.sqrt(Math.pow(originalColumn1 - originalColumn2, 2.0) + Math.pow(originalRow1 - originalRow2, 2.0));
			// Travel takes 80 ms per cell of distance. Blocks at (0,0) and (3,4) are 5 cells
			// apart, so they move for 400 ms, or 800 ms with the scaling.
			long duration = (long)(80*distance); 
			
		    AnimationSet animation1 = new AnimationSet(true);
		    
		    ScaleAnimation animation1a = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation1a.setDuration(200);
		    animation1.addAnimation(animation1a);
		    
		    TranslateAnimation animation1b = new TranslateAnimation(0, blockX2-blockX1, 0, blockY2-blockY1);
		    animation1b.setStartOffset(200);
		    animation1b.setDuration(duration);
		    animation1.addAnimation(animation1b);
		    
		    ScaleAnimation animation1c = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation1c.setStartOffset(200 + duration);
		    animation1c.setDuration(200);
		    animation1.addAnimation(animation1c);
		    
		    animation1.setAnimationListener(new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Writes this block into the other block's original slot; the other listener
					// does the reverse, so both slots end up filled.
					blockColumn2.set(originalRow2, blockView1);
					blockView1.setEFX(blockX2);
					blockView1.setEFY(blockY2);
					blockView1.deactivate();
				}
			});
		    blockView1.startAnimation(animation1);
			
			// view 2 to spot 1
		    AnimationSet animation2 = new AnimationSet(true);
		    
		    ScaleAnimation animation2a = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation2a.setDuration(200);
		    animation2.addAnimation(animation2a);
		    
		    TranslateAnimation animation2b = new TranslateAnimation(0, blockX1-blockX2, 0, blockY1-blockY2);
		    animation2b.setStartOffset(200);
		    animation2b.setDuration(duration);
		    animation2.addAnimation(animation2b);
		    
		    ScaleAnimation animation2c = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation2c.setStartOffset(200 + duration);
		    animation2c.setDuration(200);
		    animation2.addAnimation(animation2c);
		    
		    animation2.setAnimationListener(new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					blockColumn1.set(originalRow1, blockView2);
					blockView2.setEFX(blockX1);
					blockView2.setEFY(blockY1);
					blockView2.deactivate();
				}
			});
		    blockView2.startAnimation(animation2);
			
    		EFSoundManager.playSound(R.raw.hint_swap2);
    		
    		// The picked blocks are not deactivated here; each listener deactivates its block when
    		// it lands.
    		clearHintSwapWithoutDeactivate();
		}
	}
		
	/**
	 * Leaves swap mode and removes the tooltip, if any.
	 */
	private void clearHintSwapWithoutDeactivate() {
		mTrackMode = PTGameActivityTrackMode.OFF;
		mHintSwapCards = null;
		if (mHintSwapTooltip != null) {
		    RelativeLayout parent = (RelativeLayout)(mHintSwapTooltip.getParent());
			parent.removeView(mHintSwapTooltip);
			mHintSwapTooltip = null;
		}	
	}
	
	/**
	 * Same as clearHintSwapWithoutDeactivate, but first un-highlights any blocks already picked.
	 */
	private void clearHintSwap() {
		if (mHintSwapCards != null) {
			for (PTBlockView blockView : mHintSwapCards) {
				blockView.deactivate();
			}
		}
		
		clearHintSwapWithoutDeactivate();
	}
	
	/********** reveal **********/	
	private void hintReveal() {
		// Grants three reveals: one now and one after each of the next two scored hands.
		mRevealsLeft = 3;
		doHintReveal();

		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupReveal", eventParameters);
	}
	
	/**
	 * Shows one reveal. It adds 3 seconds and clears other hints and the drag. It then searches
	 * for a path of at least four cards that forms a hand, and draws arrows and a moving icon
	 * along it.
	 */
	private void doHintReveal() {
		if (mRevealsLeft > 0) {
			--mRevealsLeft;
			mTimeLeft += 3;
			
			mDfsRunning = true;
			removeIdleHint();
			clearHintSwap();
			trackerViewUpAtPoint(0, 0); // deactivate anything in progress
			EFSoundManager.playSound(R.raw.hint_reveal);
			
			int revealScoreThreshold = 4;
			
			ArrayList<PTDfsNode> solutionPath = depthFirstSearch(revealScoreThreshold);
			if (solutionPath != null) {
				revealArrowsForSolutionPath(solutionPath, getResources().getDrawable(R.drawable.gvc_reveal_arrow));
				revealAnimateIcon(null, 0, solutionPath.get(solutionPath.size()-1));
				
				mDfsRunning = false;
			} else {
				// With no such path the reveal is given back, the board is shuffled and the search
				// is retried in 3 seconds while the clock runs. mDfsRunning stays true until a
				// path is found, which keeps the idle hint off.
				if (mTimer != null) {
					++mRevealsLeft;
					shuffle();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							PTGameActivity.this.doHintReveal();
						}
					}, 3000);
				}
			}
		}
	}

	/**
	 * Cancels any remaining reveals and removes the arrows.
	 */
	private void clearHintReveal() {
		mRevealsLeft = 0;
		removeRevealArrows();
	}
	
	/**
	 * Stops and detaches every hint arrow; null afterwards marks that none are shown.
	 */
	private void removeRevealArrows() {
		if (mRevealArrows != null) {
			for (ImageView arrow : mRevealArrows) {
				arrow.clearAnimation();
				mTrackerView.removeView(arrow);
			}
			mRevealArrows = null;
		}
	}
	
	/**
	 * Walks the reveal icon along the arrows. It appears at the first arrow, then moves 200 ms per
	 * step to each next arrow, calling itself from each animation end. After the last arrow it
	 * moves onto the final block's position and fades out there.
	 */
	private void revealAnimateIcon(ImageView icon, final int index, final PTDfsNode lastDfsNode) {
		float offX = EFScreenHelper.dpToPx(getResources(), 10);
		float offY = EFScreenHelper.dpToPx(getResources(), 10);
		
		final float toX;
		final float toY;
		if (mRevealArrows != null && index < mRevealArrows.size()) {			
			ImageView revealArrow = mRevealArrows.get(index);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) revealArrow.getLayoutParams();
			toX = offX + layoutParams.leftMargin;
			toY = offY + layoutParams.topMargin;
		} else {
			toX = offX + xForColumn(lastDfsNode.mColumn);
			toY = offY + yForRow(lastDfsNode.mRow);
		}

		AnimationSet animation1 = new AnimationSet(true);
		
		if (icon == null) {				
		    // animate in icon
			icon = new ImageView(getApplicationContext());
			
			float iconSizeWidth = 1.4f;
			float iconSizeHeight = 1.04f;
			// The icon is 1.4 block widths wide and 1.04 times that high; for 100 px blocks that
			// is 140 by about 145 px.
			float width = (iconSizeWidth * mBlockWidth);
			float height = (iconSizeHeight * width);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
			layoutParams.setMargins((int)toX, (int)toY, 0, 0);
			icon.setLayoutParams(layoutParams);
			icon.setImageResource(R.drawable.gvc_reveal_icon);
			mTrackerView.addView(icon);
			
		    ScaleAnimation animation1a = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation1a.setDuration(200);
		    animation1.addAnimation(animation1a);
		    
		    AlphaAnimation animation1b = new AlphaAnimation(0.0f, 1.0f);
		    animation1b.setDuration(200);
		    animation1.addAnimation(animation1b);
		} else {
			// move icon to next spot
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			
		    TranslateAnimation animation1a = new TranslateAnimation(0, toX - layoutParams.leftMargin, 0, toY - layoutParams.topMargin);
		    animation1a.setDuration(200);
		    animation1.addAnimation(animation1a);
		}
		
		final ImageView tempIcon = icon;
		// The end position is written into the layout margins when the move ends, so the next step
		// starts from there.
		final int tempX = (int) toX;
		final int tempY = (int) toY;
		
		AnimationListener animationListener;
		if (mRevealArrows != null && index < mRevealArrows.size()) {
			animationListener = new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempIcon.getLayoutParams();
					layoutParams.setMargins(tempX, tempY, 0, 0);
					tempIcon.setLayoutParams(layoutParams);
					
					revealAnimateIcon(tempIcon, index + 1, lastDfsNode);
				}
			};
		} else {
		    AlphaAnimation animation1a = new AlphaAnimation(1.0f, 0.0f);
		    animation1a.setStartOffset(200);
		    animation1a.setDuration(100);
		    animation1.addAnimation(animation1a);
		    
			animationListener = new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mTrackerView.removeView(tempIcon);
				}
			};
		}
		
		animation1.setAnimationListener(animationListener);
	    icon.startAnimation(animation1);
	 }
	
	/**
	 * Reveal arrows without the pulsing fade.
	 */
	private void revealArrowsForSolutionPath(ArrayList<PTDfsNode> solutionPath, Drawable arrowImage) {
		revealArrowsForSolutionPath(solutionPath, arrowImage, false);
	}
	
	/**
	 * Draws one arrow per step of the path, centred on the step's starting block, and stores them
	 * in mRevealArrows. Each arrow is half a block wide and 2.1 times that tall, and appears 200
	 * ms after the one before.
	 */
	private void revealArrowsForSolutionPath(ArrayList<PTDfsNode> solutionPath, Drawable arrowImage, boolean loop) {
		int pathLength = solutionPath.size();
		int pathLengthLessOne = pathLength - 1;
		ArrayList<ImageView> revealArrows = new ArrayList<ImageView>(pathLengthLessOne);
		for (int i = 0; i + 1 < pathLength; i++) {
			PTDfsNode dfsNode = solutionPath.get(i);
			int column = dfsNode.mColumn;
			int row = dfsNode.mRow;
			PTDfsNode nextDfsNode = solutionPath.get(i+1);
			int nextColumn = nextDfsNode.mColumn;
			int nextRow = nextDfsNode.mRow;
			
			float width = mBlockHalfWidth;
			float height = 2.1f * width;
			
			final ImageView arrow = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
			layoutParams.setMargins((int) (xForColumn(column) + mBlockHalfWidth - width / 2.0f), (int) (yForRow(row) + mBlockHalfWidth - height / 2.0f), 0, 0);
			arrow.setLayoutParams(layoutParams);
			arrow.setImageDrawable(arrowImage);
			
			AnimationSet animation = new AnimationSet(true);
			animation.setFillAfter(true);
			
			ScaleAnimation animation1 = new ScaleAnimation(0.1f, 1.25f, 0.1f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation1.setDuration(100);
			animation.addAnimation(animation1);
			
			ScaleAnimation animation2 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation2.setStartOffset(100);
			animation2.setDuration(100);
			animation.addAnimation(animation2);
			
			float offsetY = mBlockHalfWidth;
			// Diagonal steps use the square root of 2 times half a block: about 70.7 px for 100 px
			// blocks, against 50 px for straight steps.
			float offsetAng = (float) Math.sqrt(2.0f * mBlockHalfWidth * mBlockHalfWidth);
			
			TranslateAnimation animation3 = null;
			RotateAnimation animation4 = null;
			
			// The rotation follows the step direction, with rows counted upward. A step up in the
			// same column leaves the image unrotated; right is 90 degrees, down 180 and left -90,
			// and diagonals are 45 or 135 either way.
			if (column > nextColumn) {
				if (row > nextRow) {
					animation3 = new TranslateAnimation(0, 0, -offsetAng, -offsetAng);
					animation4 = new RotateAnimation(-135, -135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				} else if (row < nextRow) {
					animation3 = new TranslateAnimation(0, 0, -offsetAng, -offsetAng);
					animation4 = new RotateAnimation(-45, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				} else {
					animation3 = new TranslateAnimation(0, 0, -offsetY, -offsetY);
					animation4 = new RotateAnimation(-90, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				}
			} else if (column < nextColumn) {
				if (row > nextRow) {
					animation3 = new TranslateAnimation(0, 0, -offsetAng, -offsetAng);
					animation4 = new RotateAnimation(135, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				} else if (row < nextRow) {
					animation3 = new TranslateAnimation(0, 0, -offsetAng, -offsetAng);
					animation4 = new RotateAnimation(45, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				} else {
					animation3 = new TranslateAnimation(0, 0, -offsetY, -offsetY);
					animation4 = new RotateAnimation(90, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				}
			} else if (row > nextRow) {
				animation3 = new TranslateAnimation(0, 0, -offsetY, -offsetY);
				animation4 = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			} else {
				animation3 = new TranslateAnimation(0, 0, -offsetY, -offsetY);
			}
			
			if (animation3 != null) {
				animation3.setRepeatCount(Animation.INFINITE);
				animation.addAnimation(animation3);
			}
			if (animation4 != null) {
				animation4.setRepeatCount(Animation.INFINITE);
				animation.addAnimation(animation4);	
			}
			// Loop adds an endless fade between full and 60% opacity; the idle hint uses it.
			if (loop) {
			    AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.6f);
				animationAlpha.setDuration(600);
			    animationAlpha.setRepeatCount(Animation.INFINITE);
			    animationAlpha.setRepeatMode(Animation.REVERSE);
			    animation.addAnimation(animationAlpha);
			}
			
			// Each arrow is added at once but hidden until its delayed start, so the arrows appear
			// one after another.
			arrow.setVisibility(View.GONE);
			
			final AnimationSet finalAnimation = animation;
			
			Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        		public void run() {
        			arrow.setVisibility(View.VISIBLE);
            		arrow.startAnimation(finalAnimation);
        		}
        	}, i * 200);
			
			revealArrows.add(arrow);
        	mTrackerView.addView(arrow);
		}
		mRevealArrows = revealArrows;
	}
	
	/********** upgrade multipliers **********/
	private void hintUpgradeMultipliers() {
    	int count = 0;
		for (ArrayList<PTBlockView> blocks : mBlocks) {
			for (final PTBlockView block : blocks) {
				final PTCard card = block.getCard();
				if (card.getModifier() != null) {
					Handler handler = new Handler();
					final Runnable runnable = new Runnable(){
						@Override
						public void run() {
							PTCardModifier newModifier = card.getModifier();
							if (newModifier == PTCardModifier.TWO) { // upgrade 2x to 3x
								newModifier = PTCardModifier.THREE;
							} else if (newModifier == PTCardModifier.THREE) { // upgrade 3x to 4x
								newModifier = PTCardModifier.FOUR;
							}
							
							card.setModifier(newModifier);
							block.setCard(card);
							
							Animation modifierAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_upgrade_multipliers);
							block.getModifierImageView().startAnimation(modifierAnim);
						}
					};
					handler.postDelayed(runnable, 100*count++);
	            }
            }
        }
		
		// With no multipliers on the board the power-up is not spent: a tooltip shows over the
		// hand and its button is enabled again.
		if (count == 0) {
	        // show tooltip over hand
	        ImageView blocker = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mHandView.getWidth(), mHandView.getHeight());
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.hand_view); // align top with hand
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.hand_view); // align left with hand
			blocker.setLayoutParams(layoutParams);
			
	    	float scale = 1.0f;
	        if (EFScreenHelper.isLarge()) {
	        	scale = 1.5f;
	        } else if (EFScreenHelper.isXLarge()) {
	        	scale = 2.1f;
	        }        
	        int padding = (int) EFScreenHelper.dpToPx(getResources(), (10 * scale));
	        blocker.setPadding(padding, padding, padding, padding);
	        blocker.setImageResource(R.drawable.gvc_upgrade_multipliers_tooltip);
	        final RelativeLayout parent = (RelativeLayout)(mHandView.getParent());
	        final ImageView finalBlocker = blocker;
	        parent.addView(finalBlocker);
	        
			Animation tooltipAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_upgrade_multipliers_tooltip);
			// removed when finished
			tooltipAnim.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					parent.post(new Runnable() {
						@Override
						public void run() {
							parent.removeView(finalBlocker);
						}
					});
				}
			});
			finalBlocker.startAnimation(tooltipAnim);
	        
	        // enable button again immediately
	        Button button = null;
	        if (mHintBtn1.getTag() == PTHintType.UPGRADE_MULTIPLIERS) {
	        	button = mHintBtn1;
	        } else if (mHintBtn2.getTag() == PTHintType.UPGRADE_MULTIPLIERS) {
	        	button = mHintBtn2;
	        } else if (mHintBtn3.getTag() == PTHintType.UPGRADE_MULTIPLIERS) {
	        	button = mHintBtn3;
	        }
			button.setEnabled(true);
		} else {
			mTimeLeft += 3;
			
	    	EFSoundManager.playSound(R.raw.hint_upgrade_modifiers);

			HashMap<String, String> eventParameters = new HashMap<String, String>(1);
			eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
			FlurryAgent.logEvent("powerupUpgradeMult", eventParameters);
		}
	}
	
	/********** remove suits **********/	
	private void hintRemoveSuits() {
		removeIdleHint();
		clearHintReveal();
		clearHintSwap();
		trackerViewUpAtPoint(0, 0); // deactivate anything in progress
		
		// change time
		mTimeLeft += 3;
		
		// select suits to remove in random order
		ArrayList<PTCardSuit> suits = new ArrayList<PTCardSuit>();
    	suits.add(PTCardSuit.SPADE);
    	suits.add(PTCardSuit.HEART);
    	suits.add(PTCardSuit.DIAMOND);
    	suits.add(PTCardSuit.CLUB);
		Collections.shuffle(suits);
		final PTCardSuit suitOne = suits.get(0);
		final PTCardSuit suitTwo = suits.get(1);
		final ArrayList<PTBlockView> removedBlocks = new ArrayList<PTBlockView>();
		int column = 0;
		for (ArrayList<PTBlockView> aBlockColumn : mBlocks) {
    		for (final PTBlockView blockView : aBlockColumn) {
    			PTCard card = blockView.getCard();
    			if (card.getSuit() == suitOne || card.getSuit() == suitTwo) {
        			returnCardToDeck(card);
        			
        			removedBlocks.add(blockView);

        			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_remove_suits);
        			animation.setStartOffset(30 * removedBlocks.size());
        			animation.setAnimationListener(new AnimationListener() {
    					@Override public void onAnimationStart(Animation animation) {}
    					@Override public void onAnimationRepeat(Animation animation) {}
    					@Override
    					public void onAnimationEnd(Animation animation) {
    						blockView.setVisibility(View.GONE);
    					}
    				});
        			blockView.startAnimation(animation);
    			}
    		}
    		// True only after the last column, so the refill is scheduled once, after all n fades:
    		// 300 + 30n ms, or 900 ms for 20 removed blocks.
    		if (++column == PT_COLUMNS) {
				// generate new cards
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
				        int turn = mScreen.getTurn();

				        for (final PTBlockView blockView : removedBlocks) {
							PTCard card = null;
							// Draws until a card of neither removed suit comes up; each rejected
							// card goes back to mDeck.
							while (card == null) {
					        	card = PTCard.cardForRoundFromDeck(turn, mDeck);
					        	if (card.getSuit() == suitOne || card.getSuit() == suitTwo) {
				        	    	returnCardToDeck(card);
				        	    	card = null;						        	    	
					        	}
							}

	    					blockView.setCard(card);
	        		        mTrackerView.bringChildToFront(blockView);
	        		        
		        			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_remove_suits_restore);
		        			animation.setAnimationListener(new AnimationListener() {
		    					@Override
		    					public void onAnimationStart(Animation animation) {
		    						blockView.setVisibility(View.VISIBLE);
		    					}
		    					@Override public void onAnimationRepeat(Animation animation) {}
		    					@Override public void onAnimationEnd(Animation animation) {}
		    				});
		        			blockView.startAnimation(animation);
				        }
					}
				}, 300 + (30 * removedBlocks.size()));
    		}
    	}
		
    	EFSoundManager.playSound(R.raw.hint_remove_suits);
    	
		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupRemoveSuits", eventParameters);
	}
	
	/********** spawn five wilds **********/	
	private void hintSpawnWilds() {
		removeIdleHint();
		clearHintReveal();
		clearHintSwap();
		trackerViewUpAtPoint(0, 0); // deactivate anything in progress
		
		// change time
		mTimeLeft += 3;
		
		// generate list of all blocks
		final ArrayList<PTBlockView> allBlockViews = new ArrayList<PTBlockView>(PT_ROWS * PT_COLUMNS);
		for (ArrayList<PTBlockView> aBlockColumn : mBlocks) {
			for (PTBlockView blockView : aBlockColumn) {
				allBlockViews.add(blockView);
			}
		}
		
		// generate list of blocks for wilds
		int numWilds = 5;
		int wildsLeft = numWilds;
		Random random = new Random();
		
		while (wildsLeft > 0) {
            // randomly select a block, taken out of the list so that none is picked twice
			final PTBlockView blockView = allBlockViews.remove(random.nextInt(allBlockViews.size()));
            PTCard card = blockView.getCard();
            if (card.getValue() != PTCardValue.WILD) {
            	returnCardToDeck(card);
            	
    			Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
    				public void run() {
    					PTCard wildCard = PTCard.wildCard();
    					blockView.setCard(wildCard);
    					mTrackerView.bringChildToFront(blockView);
    					
        				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_spawn_wilds);
        				blockView.startAnimation(animation);
    				}
    			}, (numWilds-wildsLeft) * 100);
    			
    			--wildsLeft;
            }
        }
		
    	EFSoundManager.playSound(R.raw.hint_spawn_wilds);

		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupSpawnWild", eventParameters);
	}
	
	/********** spawn eight multipliers **********/	
	private void hintSpawnMultipliers() {
		mTimeLeft += 3;
		
		// generate list of all blocks
		final ArrayList<PTBlockView> allBlockViews = new ArrayList<PTBlockView>(PT_ROWS * PT_COLUMNS);
		for (ArrayList<PTBlockView> aBlockColumn : mBlocks) {
			for (PTBlockView blockView : aBlockColumn) {
				allBlockViews.add(blockView);
			}
		}
		
		// generate list of blocks for multipliers
		int numModifiers = 8;
		int modifiersLeft = numModifiers;
		Random random = new Random();
		
		while (modifiersLeft > 0) {
            // randomly select a block, taken out of the list so that none is picked twice
			final PTBlockView blockView = allBlockViews.remove(random.nextInt(allBlockViews.size()));
            final PTCard card = blockView.getCard();
            if (card.getValue() != PTCardValue.WILD && card.getModifier() == null) {
            	final Handler handler = new Handler();
            	handler.postDelayed(new Runnable() {
            		public void run() {            	
    					// The card object is changed in place and set on the view again so it
    					// redraws.
    					card.setModifier(mScreen.getTurn() == 2 ? PTCardModifier.TWO : PTCardModifier.THREE);
    					blockView.setCard(card);

						Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pt_gvc_hint_spawn_multipliers);
						blockView.getModifierImageView().startAnimation(animation);
            		}
				}, (numModifiers-modifiersLeft) * 100);
        		--modifiersLeft;
            }
        }
		
    	EFSoundManager.playSound(R.raw.hint_spawn_multipliers);

		HashMap<String, String> eventParameters = new HashMap<String, String>(1);
		eventParameters.put("roundTriggered", Integer.toString(mScreen.getTurn()));
		FlurryAgent.logEvent("powerupSpawnMult", eventParameters);
	}
	
	/********** shuffle **********/
	private void shuffle() {
		removeIdleHint();
		removeRevealArrows();
		clearHintSwap();
		trackerViewUpAtPoint(0, 0); // deactivate anything in progress

		EFSoundManager.playSound(R.raw.shuffle);
		
		// generate list of all blocks
		final ArrayList<PTBlockView> allBlockViews = new ArrayList<PTBlockView>(PT_ROWS * PT_COLUMNS);
		for (ArrayList<PTBlockView> aBlockColumn : mBlocks) {
			for (PTBlockView blockView : aBlockColumn) {
				allBlockViews.add(blockView);
			}
		}
		
		// shuffle
		Collections.shuffle(allBlockViews);
		
		// assign row-by-row
		int column = 0;
		int row = 0;
		Random random = new Random();
		ArrayList<PTBlockView> blockColumn = mBlocks.get(column);
		for (final PTBlockView blockView : allBlockViews) {
			// scan for next spot
			while (true) {
				// When the current column is full the scan moves to the next. The block count
				// equals the total of the column lengths, so the column index stays in range.
				if (row < blockColumn.size()) {
					blockColumn.set(row, blockView);
					
					final float x = xForColumn(column);
					final float y = yForRow(row);
				    TranslateAnimation animation = new TranslateAnimation(0, x - blockView.getEFX(), 0, y - blockView.getEFY());
				    animation.setDuration(random.nextInt(3) * 100 + 100);
				    animation.setAnimationListener(new AnimationListener() {
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
					    	blockView.setEFX(x);
					    	blockView.setEFY(y);
					    	blockView.updateLayoutParams();
						}
					});
				    blockView.startAnimation(animation);
					
					++row;
					break;
				} else {
					blockColumn = mBlocks.get(++column);
					row = 0;
				}
			}
		}
	}
	
	/********** idle hint **********/
	private void removeIdleHint() {
		mSinceIdleHint = 0;
		if (mIdleHint) {
			removeRevealArrows();
		}
		mIdleHint = false;
	}
	
	/**
	 * Looks for any hand on the board and points at it with pulsing arrows. If there is none, it
	 * shuffles and tries again 3 seconds later while the clock runs.
	 */
	private void idleHint() {
		
		mDfsRunning = true;
		ArrayList<PTDfsNode> solutionPath = depthFirstSearch(0);
		
		if (solutionPath != null) {
			mIdleHint = true;
			revealArrowsForSolutionPath(solutionPath, getResources().getDrawable(R.drawable.gvc_idle_arrow), true);
	    	EFSoundManager.playSound(R.raw.idle_hint);
			mDfsRunning = false;
		} else {
			if (mTimer != null) {
				shuffle();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						PTGameActivity.this.idleHint();
					}
				}, 3000);
			}
		}
	}
	
	/********** DFS **********/
	private ArrayList<PTDfsNode> depthFirstSearchFromPath(ArrayList<PTDfsNode> path, PTHand hand, int scoreThreshold) {
		int pathLength = path.size();
		
		if (pathLength >= scoreThreshold && hand.isHand()) {
			return path;
		}
		
		if (pathLength >= PT_COLUMNS - 1) {
			return null; // path already has five cards
		}

		PTDfsNode dfsNode = path.get(pathLength - 1);
		int baseColumn = dfsNode.mColumn;
		int shiftLowerColumn = Math.max(0, baseColumn - 1);
		int shiftUpperColumn = Math.min(PT_COLUMNS - 1, baseColumn + 1);
		int baseRow = dfsNode.mRow;
		int shiftLowerRow = Math.max(0, baseRow - 1);
		int shiftUpperRow = Math.min(PT_ROWS - 1, baseRow + 1);
		for (int column = shiftLowerColumn; column <= shiftUpperColumn; column++) {
			ArrayList<PTBlockView> blockColumn = mBlocks.get(column);
			// row < blockColumn.size() skips empty slots above a short column.
			for (int row = shiftLowerRow; row <= shiftUpperRow && row < blockColumn.size(); row++) {
				dfsNode = new PTDfsNode(column, row);
				if (!path.contains(dfsNode)) { // avoid going back over itself
					PTBlockView blockView = blockColumn.get(row);
					
					// build new path and fetch corresponding hand
					ArrayList<PTDfsNode> newPath = new ArrayList<PTDfsNode>(path);
					newPath.add(dfsNode);
					// Each branch works on its own copy of the path and hand, so a dead end leaves
					// the caller's unchanged.
					PTHand newHand = hand.clone();
					newHand.addCard(blockView.getCard());
					
					// recurse
					ArrayList<PTDfsNode> foundPath = depthFirstSearchFromPath(newPath, newHand, scoreThreshold);
					if (foundPath != null) {
						return foundPath;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Tries every block as a start in random order, so repeated hints can point at different
	 * hands. Returns the first path found, or null.
	 */
	private ArrayList<PTDfsNode> depthFirstSearch(int scoreThreshold) {
		// make every block a starting point
		ArrayList<PTDfsNode> nodes = new ArrayList<PTDfsNode>(PT_ROWS * PT_COLUMNS);
		for (int column = 0; column < PT_COLUMNS; column++) {
			ArrayList<PTBlockView> blockColumn = mBlocks.get(column);
			int blockColumnSize = blockColumn.size();
			for (int row = 0; row < blockColumnSize; row++) {
				PTDfsNode node = new PTDfsNode(column, row);
				nodes.add(node);
			}
		}
		Collections.shuffle(nodes); // to hit random combos
		
		// dfs
		for (PTDfsNode node : nodes) {
			// node block view
			ArrayList<PTBlockView> nodeBlockColumn = mBlocks.get(node.mColumn);
			PTBlockView nodeBlockView = nodeBlockColumn.get(node.mRow);
			
			// dfs path
			ArrayList<PTDfsNode> newPath = new ArrayList<PTDfsNode>(PT_COLUMNS - 1);
			newPath.add(node);

			PTHand newHand = new PTHand();
			newHand.addCard(nodeBlockView.getCard());
			
			ArrayList<PTDfsNode> foundPath = depthFirstSearchFromPath(newPath, newHand, scoreThreshold);
			if (foundPath != null) {
				return foundPath;
			}
		}
		
		return null; // no hand on the board
	}

	/*
	 * PTTrackerViewDelegate methods
	 */
	public void trackerViewUpAtPoint(float x, float y) {
		boolean tutorialIsHand = true;
		
		// enforce tutorial hand requirements
		if (mScreen.getTutorial()) {
			ArrayList<PTDfsNode> tutorialNodes = mTutorialView.cardCoordinatesForCurrentFrame();
			if (tutorialNodes != null && mHand.getCards().size() != tutorialNodes.size()) {
				tutorialIsHand = false;
			} else if (!mTutorialView.handFrame()) {
				return;
			}
		}
		
		// deactivate last block
		restoreZoomLastBlock();
		
		// Only BUILD drags are scored and OFF just resets. SWAP returns early, so lifting the
		// finger between the two picks keeps swap mode.
		if (mTrackMode == PTGameActivityTrackMode.BUILD) {
			if (mHand == null || !mHand.isHand() || !tutorialIsHand) {
				// no hand
				for (PTBlockView blockView : mActivatedBlocks) {
					blockView.deactivate();
				}
				
				if (mScreen.getTutorial()) {
					// for tutorial hide hand since we don't want them to start understanding what a hand is quite yet. . .
					mHandView.hide();
				} else {
					mHandView.wrong();
				}
			} else {
				// hand
				removeRevealArrows();

				// remove activated blocks so their columns refill
				for (PTBlockView blockView : mActivatedBlocks) {
					mTrackerView.removeView(blockView);
					ArrayList<PTBlockView> blockColumn = mBlocks.get(columnFromX(blockView.getEFX()));
					blockColumn.remove(blockView);
					mReusableBlocks.add(blockView);
				}
				
				// add to score
				mScore += mHand.points();
				mHands.add(mHand);
				
				// animate hand
				mHandView.correctWithHand(mHand);
				
				// return cards
				for (PTCard card : mHand.getCards()) {
					returnCardToDeck(card);
				}
				
				// if reveal has more uses, do another
				if (mRevealsLeft > 0) {
					doHintReveal();
				}
				
				if (mScreen.getTutorial()) {
					// on to the next frame!
					mTutorialView.nextFrame();
				}
			}
	    	
	    	// empty block selection
			mActivatedBlocks.clear();
        	mHand = null;
	    	
		} else if (mTrackMode == PTGameActivityTrackMode.SWAP) {
			return;
		}
	    
	    mTrackMode = PTGameActivityTrackMode.OFF;
	}
	
	/**
	 * Touch down or move. From OFF it starts a BUILD drag, then adds the block under the finger if
	 * it is new and next to the last pick, up to five cards. In SWAP mode it collects blocks and
	 * swaps once two are picked.
	 */
	public void trackerViewDownAtPoint(float x, float y) {
		removeIdleHint();
		
		if (mTrackMode == PTGameActivityTrackMode.OFF) {
			mTrackMode = PTGameActivityTrackMode.BUILD;
		}

		if (mTrackMode == PTGameActivityTrackMode.BUILD) {
			if (mHand == null) {
				mHand = new PTHand();
			}
			
			// Once five cards are held, further moves add nothing and leave the zoom alone.
			if (mHand.getCards().size() < PT_COLUMNS - 1) {
				// check for tutorial frame selection limits
				if (mScreen.getTutorial()) {
					ArrayList<PTDfsNode> tutorialNodes = mTutorialView.cardCoordinatesForCurrentFrame();
					if (tutorialNodes != null) {
						// checking cards
						int column = columnFromX(x);
						int row = rowFromY(y);
						
						boolean foundTutorialNode = false;
						for (PTDfsNode tutorialNode : tutorialNodes) {
							if (tutorialNode.mColumn == column && tutorialNode.mRow == row) {
								foundTutorialNode = true;
								break;
							}
						}
						
						if (!foundTutorialNode) {
							return;
						}
					} else if (!mTutorialView.handFrame()) {
						return;
					}
				}
				
				// activate block
				PTBlockView blockView = blockFromPoint(x, y);
				// A block already in the drag is skipped, so moving back over it neither removes
				// it nor adds it again.
				if (blockView != null && !mActivatedBlocks.contains(blockView)) {
					blockView.activate();
					mActivatedBlocks.add(blockView);
					mHand.addCard(blockView.getCard());
					mHandView.setHand(mHand);
					// The sound key carries the number of blocks picked so far.
					EFSoundManager.playSound(R.raw.block_activate, "blockActivate" + Integer.toString(mActivatedBlocks.size()));
				}
				
				// zoom block if found
				if (blockView != mLastBlock) {
					restoreZoomLastBlock();
					mLastBlock = blockView;
					zoomLastBlock();
				}
			}
		} else if (mTrackMode == PTGameActivityTrackMode.SWAP) {
			PTBlockView blockView = blockFromPoint(x, y);
			if (blockView != null && !mHintSwapCards.contains(blockView)) {
				blockView.activate();
				mHintSwapCards.add(blockView);
				EFSoundManager.playSound(R.raw.block_activate, "blockActivate" + Integer.toString(mActivatedBlocks.size()));
			}
			if (mHintSwapCards.size() == 2) {
				doHintSwap();
			}
		}
	}
	
	/**
	 * Moves are handled as fresh touches, so a drag picks blocks as the finger passes over them.
	 */
	public void trackerViewMovedAtPoint(float x, float y) {
		trackerViewDownAtPoint(x, y);
	}

	/*
	 * PTPauseViewDelegate
	 */
	public void pauseViewResumeButtonPressed() {
		resume();
	}

	/*
	 * PTHintViewDelegate methods
	 */
	public int hintViewCurrentRound() {
		return mScreen.getTurn();
	}

	/**
	 * Closes the hint view. Outside the tutorial it loads up to three picked power-ups onto the
	 * hint buttons in order, records them for the summary, starts the round and logs the picks. In
	 * the tutorial neither argument is read, so tutorialViewCloseHintView's null list is never
	 * touched.
	 */
	public void hintViewCloseWithSelectedHints(ArrayList<PTHintType> hints, int hintsUsed) {
		// remove view connected to delegate
		final ViewGroup parent = getRootViewGroup();
		parent.post(new Runnable() {
			@Override
			public void run() {
				parent.removeView(mHintView);
				mHintView = null;
			}
		});
		if (!mScreen.getTutorial()) {
			mHintsUsed = hintsUsed;
			
			mPowerUps = new ArrayList<Integer>(hints.size());
			for (PTHintType hint : hints) {
				mPowerUps.add( Integer.valueOf(hint.index) );
			}
			
			// setup hints
			int count = 0;
			ArrayList<String> powerUps = new ArrayList<String>(hints.size());
			for (PTHintType hint : hints) {
				EFButton button = null;
				if (count == 0) {
					button = (EFButton) mHintBtn1;
				} else if (count == 1) {
					button = (EFButton) mHintBtn2;
				} else if (count == 2) {
					button = (EFButton) mHintBtn3;
				}
				// The tag is what hintButtonPressed and updateTimer read to know the button's
				// power-up.
				button.setTag(hint);
				button.setNormalBgResId(hint.imageResId);
				button.setEnabled(true);
				
				// add power up for flurry
				if (hint == PTHintType.EXTEND_TIME) {
					powerUps.add("powerupExtendTime");
				} else if (hint == PTHintType.NEW_BOARD) {
					powerUps.add("powerupNewBoard");
				} else if (hint == PTHintType.REVEAL) {
					powerUps.add("powerupReveal");
				} else if (hint == PTHintType.UPGRADE_MULTIPLIERS) {
					powerUps.add("powerupUpgradeMult");
				} else if (hint == PTHintType.SWAP) {
					powerUps.add("powerupSwap");
				} else if (hint == PTHintType.REMOVE_SUITS) {
					powerUps.add("powerupRemoveSuits");
				} else if (hint == PTHintType.SPAWN_WILDS) {
					powerUps.add("powerupSpawnWild");
				} else if (hint == PTHintType.SPAWN_MULTIPLIERS) {
					powerUps.add("powerupSpawnMult");
				}
				
				count++;
			}
			
			start();
			
			// Games against the computer are logged under a separate event name, one per turn.
			if (mScreen.getGameId().equals("computer")) {
				HashMap<String, String> eventParameters = new HashMap<String, String>(1);
				eventParameters.put("Powerups", TextUtils.join(",", powerUps));
				FlurryAgent.logEvent("spPowerupR" + Integer.toString(mScreen.getTurn()), eventParameters);
			} else {
				HashMap<String, String> eventParameters = new HashMap<String, String>(1);
				eventParameters.put("Powerups", TextUtils.join(",", powerUps));
				FlurryAgent.logEvent("powerupR" + Integer.toString(mScreen.getTurn()), eventParameters);
			}
		}
	}

	/**
	 * Opens the shop on top of this screen without finishing it; onResumeCallback refreshes the
	 * hint view on return.
	 */
	public void hintViewOpenShop() {
        Intent intent = new Intent(this, PTShopActivity.class);
        startActivity(intent);
	}

	/*
	 * PTTutorialViewDelegate
	 */
	public void tutorialViewOpenHintView() {
		// Shows the hint view for the tutorial and keeps the tutorial overlay above it.
		openHintView();
		mTutorialView.bringToFront();
	}
	
	public void tutorialViewCloseHintView() {
		hintViewCloseWithSelectedHints(null, 0);
	}

	public void tutorialViewShowRevealArrows(ArrayList<PTDfsNode> solutionDfsPath) {
		revealArrowsForSolutionPath(solutionDfsPath, getResources().getDrawable(R.drawable.tv_arrow));
	}

	public void tutorialViewEndGame() {
		// The tutorial's end takes the same path as running out of time.
		outOfTime();
	}

	public Point tutorialViewPointFromDfsNode(PTDfsNode dfsNode) {	    	
    	// Converts a board cell to a point in root-view coordinates, at the block's top-left
    	// corner.
    	return EFViewHelper.pointRelativeToAncestor((int) xForColumn(dfsNode.mColumn), (int) yForRow(dfsNode.mRow), mTrackerView, getRootViewGroup());
	}

	public float tutorialViewBlockWidth() {
		return mBlockWidth;
	}

	/**
	 * Reports the info button's top-left corner relative to the root view; the last two RectF
	 * values are the button's width and height.
	 */
	public RectF tutorialViewInfoButtonRect() {
		Button button = mHintView.getInfoButton();
		Point point = EFViewHelper.pointRelativeToAncestor(0, 0, button, getRootViewGroup());
		return new RectF(point.x, point.y, button.getWidth(), button.getHeight());
	}

	public RectF tutorialViewScoringButtonRect() {
		Button button = mHintView.getScoringButton();
		Point point = EFViewHelper.pointRelativeToAncestor(0, 0, button, getRootViewGroup());
		return new RectF(point.x, point.y, button.getWidth(), button.getHeight());
	}
}
