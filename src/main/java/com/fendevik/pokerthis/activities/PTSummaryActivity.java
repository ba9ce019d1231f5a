/*
 * Shows the end-of-turn summary for the player or an opponent, then lets the user move on. After
 * the first layout pass, it fills in the name, picture, round image and hand list (sorted by
 * points). It then chains animations through completion runnables: power-up icons pop, the score
 * counts up with a looping tally sound, credits drop in for the player, and finally the next
 * button opens. Pressing next reads the shared screen queue and goes to a scoreboard, another
 * summary, or posts the turn to the backend and returns to the main activity. The screen model and
 * the loading and pulsing flags are shared between these steps.
 */
package com.fendevik.pokerthis.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFScreenActivity;
import com.fendevik.ef_android_framework.models.EFScreen;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.ef_android_framework.views.EFCreditsCountView;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.adapters.PTSummaryActivityAdapter;
import com.fendevik.pokerthis.models.PTHand;
import com.fendevik.pokerthis.models.PTHint;
import com.fendevik.pokerthis.models.PTScoreboardScreen;
import com.fendevik.pokerthis.models.PTSummaryScreen;
import com.fendevik.pokerthis.models.PTUser;
import com.fendevik.pokerthis.views.PTHighScoreView;
import com.fendevik.pokerthis.views.PTPicView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class PTSummaryActivity extends EFScreenActivity {

	private static final String PT_END_GAME_TURN_PATH = "/games/turn/end";
	
	private PTSummaryScreen mScreen;
	/**
	 * Score currently shown in the score text; counts up toward mScreen.getScore() and never
	 * passes it.
	 */
	private int mDisplayScore;
	/**
	 * Tracks whether the pulse animation is on the score text, so start and stop are each applied
	 * at most once in a row.
	 */
	private boolean mPulsing;
	/**
	 * Set when next is pressed so that further presses do nothing; only a failed end-turn request
	 * clears it again.
	 */
	private boolean mLoading;
	
	private ImageView mRoundImageView;
	private EFCreditsCountView mCreditsCountView;
	private PTPicView mPicView;
	private RelativeLayout mNameViewContainer;
	private RelativeLayout mNameView;
	private TextView mNameTextView;
	private TextView mHandCountTextView;
	private RelativeLayout mPowerUpContainer;
	private ImageView mHintImageView1;
	private ImageView mHintImageView2;
	private ImageView mHintImageView3;
	/**
	 * Holds the plus icon and every coin added by the credits animation, so they can all be faded
	 * and removed together; it is null outside that animation.
	 */
	private ArrayList<ImageView> mCreditsImageViews; 
	private RelativeLayout mListViewContainer;
	private ImageView mListViewBgImageView;
	private ListView mListView;
	private PTSummaryActivityAdapter mAdapter;
	private TextView mScoreTextView;
	private Button mNextButton;
	
	public PTSummaryScreen getScreen() {
		return mScreen;
	}
	
	@Override
	protected void onCreateCallback() {
		setContentView(R.layout.pt_activity_summary);
		
		super.onCreateCallback();
		
		mRoundImageView = (ImageView) findViewById(R.id.round_image_view);
		mCreditsCountView = (EFCreditsCountView) findViewById(R.id.credits_count_view);
		mPicView = (PTPicView) findViewById(R.id.pic_view);
		mNameViewContainer = (RelativeLayout) findViewById(R.id.name_view_container);
		mNameView = (RelativeLayout) findViewById(R.id.name_view);
		mNameTextView = (TextView) findViewById(R.id.name_text_view);
		mHandCountTextView = (TextView) findViewById(R.id.hand_count_text_view);
		mPowerUpContainer = (RelativeLayout) findViewById(R.id.power_up_container);
		mHintImageView1 = (ImageView) findViewById(R.id.hint_image_view1);
		mHintImageView2 = (ImageView) findViewById(R.id.hint_image_view2);
		mHintImageView3 = (ImageView) findViewById(R.id.hint_image_view3);
		mListViewContainer = (RelativeLayout) findViewById(R.id.list_view_container);
		mListViewBgImageView = (ImageView) findViewById(R.id.list_view_bg_image_view);
		mScoreTextView = (TextView) findViewById(R.id.score_text_view); 
		mNextButton = (Button) findViewById(R.id.next_button);
		
		setUpListView();
		// The margin and the credit positions need measured view bounds, so this work waits for
		// the first global layout; the listener removes itself at the end so it runs only once,
		// even though changing layout params triggers another layout.
		getRootViewGroup().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Splits the space between the name container and the next button that the
				// power-up-to-list block does not use into thirds. For example, next top 1000,
				// name bottom 200, list bottom 800 and power-up top 300 give (1000 - 200 - 500) /
				// 3 = 100.
				int margin = (mNextButton.getTop() - mNameViewContainer.getBottom() - (mListViewContainer.getBottom() - mPowerUpContainer.getTop())) / 3;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPowerUpContainer.getLayoutParams();
				layoutParams.topMargin = margin;
				mPowerUpContainer.setLayoutParams(layoutParams);
				
				populate();
				animate();
				
				EFViewHelper.removeOnGlobalLayoutListener(getRootViewGroup().getViewTreeObserver(), this);
			}
		});
	}
	
	@Override
	protected void setScreen(EFScreen screen) {
		mScreen = (PTSummaryScreen) screen;
	}
	
	@Override
	protected void followScreenQueue() {
		EFScreen nextScreen = mScreenQueue.nextScreen();
		
		// An empty queue means the summary sequence is over, so the turn is sent to the backend;
		// mLoading stays true until that request answers.
		if (nextScreen == null) {
			endTurn();
		}
		else if (nextScreen instanceof PTScoreboardScreen) {
			
			// -1 marks that no passed score exists; in that case the scoreboard screen is opened
			// without receiving this player's passed results.
			if (mScreen.getPassedScore() != -1) {
				PTScoreboardScreen scoreboardScreen = (PTScoreboardScreen) nextScreen;
				
				ArrayList<Integer> scores = scoreboardScreen.getScores();
				// The passed score is appended to the scoreboard's list and the list is set back
				// on the screen.
				scores.add(mScreen.getPassedScore());
				scoreboardScreen.setScores(scores);
				
				scoreboardScreen.setHintsUsed(mScreen.getHintsUsed());
				scoreboardScreen.setScore(mScreen.getPassedScore());
				scoreboardScreen.setHands(mScreen.getPassedHands());
				scoreboardScreen.setPowerUps(mScreen.getPassedPowerUps());
			}
			
			Intent intent = new Intent(this, PTScoreboardActivity.class);
			startActivity(intent);
			finish();
		}
		else if (nextScreen instanceof PTSummaryScreen) {

			PTSummaryScreen summaryScreen = (PTSummaryScreen) nextScreen;
			
			// Carries the hints used and the passed score, hands and power-ups forward so the
			// chain of summary screens can hand them to a later scoreboard.
			summaryScreen.setHintsUsed(mScreen.getHintsUsed());
			summaryScreen.setPassedScore(mScreen.getPassedScore());
			summaryScreen.setPassedHands(mScreen.getPassedHands());
			summaryScreen.setPassedPowerUps(mScreen.getPassedPowerUps());
			
			Intent intent = new Intent(this, PTSummaryActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch skips the count-up by putting the display one below the total; the next tick
		// then adds min(delta / 1.5, 1). For example, total 500 and shown 120 become 499, then
		// 500, and the completion runs as usual. Once the total is reached, a touch changes
		// nothing.
		int totalScore = mScreen.getScore();
		if (mDisplayScore < totalScore) {
			mDisplayScore = totalScore - 1;
		}
		
		return true;
	}
	
	private void setUpListView() {
		mListView = (ListView) findViewById(R.id.list_view);
		setUpAdapter();
	}
	
	private void setUpAdapter() {
		mAdapter = new PTSummaryActivityAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
	}
	
	private void endTurn() {
		// Posts the game id, score, hints used, cards, hands and power-ups to the end-turn path.
		// Success plays a sound and replaces this activity with the main one. Failure logs and
		// clears mLoading so that next can be pressed again.
		EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
		asyncLoader.setUrl(PT_END_GAME_TURN_PATH);
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", mScreen.getGameId());
		data.put("score", mScreen.getScore());
		data.put("hints_used", mScreen.getHintsUsed());
		data.put("cards", mScreen.getCards());
		data.put("hands", mScreen.getHands());
		data.put("power_ups", mScreen.getPowerUps());
		asyncLoader.setData(data);
		asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
			
			@Override
			public void success(int responseCode, String responseBody) {
				EFSoundManager.playSound(R.raw.whip_in);
				
				Intent intent = new Intent(PTSummaryActivity.this, PTMainActivity.class);
				startActivity(intent);
				finish();
			}
			
			@Override
			public void failure() {
				Log.e(getClass().getName(), "Error in response.");
				
				mLoading = false;
			}
		});
		
		asyncLoader.post();
	}
	
	public void nextButtonPressed(View view) {
		// Guards against a double press advancing the screen queue twice; after a successful
		// navigation the flag is never cleared, since the activity finishes.
		if (!mLoading) {
			mLoading = true;
			
			followScreenQueue();
		}
	}
	
	private void animatePowerUpsWithCompletion(Runnable completion) {
		// A null list returns without ever running the completion. An empty list also never runs
		// it, because only the last item's animation end calls it; both callers pass null.
		ArrayList<Integer> powerUps = mScreen.getPowerUps();
		if (powerUps == null) {
			return;
		}
		
		final int tempSize = powerUps.size();
		
		int i = 0;
		for (Integer index : powerUps) {
			PTHint.PTHintType hintType = PTHint.hintTypeFromInteger(index);
			ImageView imageView;
			// The first two power-ups get their own slots, and every later one reuses the third
			// image view.
			if (i == 0) {
				imageView = mHintImageView1;
			}
			else if (i == 1) {
				imageView = mHintImageView2;
			}
			else {
				imageView = mHintImageView3;
			}
			
			AnimationSet animationSet = new AnimationSet(true);
			// Staggers the icons by 300 ms each, so the third starts at 600 ms. Each grows to 120%
			// over 200 ms, then shrinks back over 100 ms starting at 200 ms, scaled about its
			// centre.
			animationSet.setStartOffset(i * 300);
			
			ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation1.setDuration(200);
			animationSet.addAnimation(scaleAnimation1);
			
			ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation2.setStartOffset(200);
			scaleAnimation2.setDuration(100);
			animationSet.addAnimation(scaleAnimation2);
			
			final ImageView tempImageView = imageView;
			final int tempI = i;
			
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The icon image is set only when its own pop begins, so the staggered icons
					// appear one after another.
					tempImageView.setImageResource(hintType.imageResId);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {

					// Completion runs once the last power-up has finished animating
					if (tempI == tempSize - 1) {
						if (completion != null) {
							completion.run();
						}
					}
				}
			});
			
			imageView.startAnimation(animationSet);
			
			i++;
		}
	}
	
	private void doAnimateCredits(final int credits, final int initialX, final int initialY, final int creditWidth, final int creditHeight, final int creditSpacing, final int index, final Runnable completion) {
		
		// Adds one coin per call and recurses from the animation end, so coins appear strictly one
		// after another. Index runs from 0 up to credits; reaching credits switches to the
		// fade-out branch.
		if (index < credits) {
			ImageView creditImageView = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(creditWidth, creditHeight);
			// Coins sit in a row: with initialX 100, width 69, spacing 8 and index 2, the left
			// margin is 100 + 77 * 2 = 254. The top margin starts at 0 and the drop animation
			// brings the coin down.
			layoutParams.setMargins(initialX + (creditWidth + creditSpacing) * index, 0, 0, 0);
			creditImageView.setLayoutParams(layoutParams);
			creditImageView.setImageResource(R.drawable.svc_credit_icon);
			getRootViewGroup().addView(creditImageView);
			mCreditsImageViews.add(creditImageView);
			
			// Plays a raw sound resource looked up by the name "coin" plus index + 1, so the first
			// coin uses "coin1".
			EFSoundManager.playSound(getResources().getIdentifier("coin" + Integer.toString(index + 1), "raw", getPackageName()));

			AnimationSet animationSet = new AnimationSet(true);
			
			// Falls from the top to initialY + 5 over 300 ms, then moves back up 5 over 200 ms,
			// giving a small bounce that ends at initialY.
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, initialY + 5);
			translateAnimation1.setDuration(300);
			animationSet.addAnimation(translateAnimation1);
			
			TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, -5);
			translateAnimation2.setDuration(200);
			translateAnimation2.setStartOffset(300);
			animationSet.addAnimation(translateAnimation2);
			
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) creditImageView.getLayoutParams();
					// A view animation does not move the layout, so the final position is written
					// into the top margin before the next coin starts; otherwise the coin would
					// jump back to the top.
					layoutParams.topMargin = initialY;
					creditImageView.setLayoutParams(layoutParams);
					
					doAnimateCredits(credits, initialX, initialY, creditWidth, creditHeight, creditSpacing, index + 1, completion);
				}
			});
			
			creditImageView.startAnimation(animationSet);
		}
		else {
			// After the last coin, waits 1000 ms, then fades the plus and all coins over 200 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					for (final ImageView imageView : mCreditsImageViews) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(200);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								// Do nothing
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								// Do nothing
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								
								final ViewGroup parent = (ViewGroup) imageView.getParent();
								// The view removal is posted to the parent so it runs after the
								// animation callback returns, not inside it.
								parent.post(new Runnable() {
									
									@Override
									public void run() {
										parent.removeView(imageView);
									}
								});
							}
						});
						imageView.startAnimation(alphaAnimation);
					}
					
					Handler handler = new Handler();
					// Waits 200 ms, matching the fade, then drops the list and runs the
					// completion, which opens the next button.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							mCreditsImageViews = null;
							
							if (completion != null) {
								completion.run();
							}
						}
					}, 200);
				}
			}, 1000);
		}
		
	}
	
	private void animateCreditsWithCompletion(final Runnable completion) {
		
		int credits = mScreen.credits();
		Resources resources = getResources();
		// Sizes are in dp and are converted to px, with the larger set used on at-least-large
		// screens. With zero or fewer credits, the completion runs at once and no views are added.
		if (credits > 0) {
			final int smallPlusWidth = 27;
			final int largePlusWidth = 40;
			final int smallPlusHeight = 27;
			final int largePlusHeight = 40;
			final int leftMargin = -8;
			final int smallCreditWidth = 46;
			final int largeCreditWidth = 69;
			final int smallCreditHeight = 48;
			final int largeCreditHeight = 72; 
			final int creditSpacingDp = 8;
			
			mCreditsImageViews = new ArrayList<ImageView>(4);
			
			final int creditWidth = (int) EFScreenHelper.dpToPx(getResources(), EFScreenHelper.atLeastLarge() ? largeCreditWidth : smallCreditWidth);
			final int creditHeight = (int) EFScreenHelper.dpToPx(getResources(), EFScreenHelper.atLeastLarge() ? largeCreditHeight : smallCreditHeight);
			final int creditSpacing = (int) EFScreenHelper.dpToPx(getResources(), creditSpacingDp);
			Point screenSize = EFScreenHelper.screenSize();
			// Centres the coin row on the screen width. For example, screen 1080, coin 138,
			// spacing 16 and 3 credits give a row of 446 and a left margin of (1080 - 446) / 2 =
			// 317.
			int leftmostCreditMargin = (screenSize.x - (creditWidth * credits + (credits - 1) * creditSpacing)) / 2;
			// Coins land 10 dp below the list container's bottom edge, which is why this runs only
			// after layout.
			final int creditTopMargin = (int) (mListViewContainer.getBottom() + EFScreenHelper.dpToPx(resources, 10));
			
			int plusWidth = (int) EFScreenHelper.dpToPx(getResources(), EFScreenHelper.atLeastLarge() ? largePlusWidth : smallPlusWidth);
			int plusHeight = (int) EFScreenHelper.dpToPx(getResources(), EFScreenHelper.atLeastLarge() ? largePlusHeight : smallPlusHeight);
			// The plus sits just left of the first coin, moved a further 8 dp left by the negative
			// margin. It is centred vertically on the coin row by adding half the height
			// difference.
			int plusLeftMargin = leftmostCreditMargin - plusWidth + (int) EFScreenHelper.dpToPx(getResources(), leftMargin);
			
			ImageView imageView = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(plusWidth, plusHeight);
			layoutParams.setMargins(plusLeftMargin, creditTopMargin + (creditHeight - plusHeight) / 2, 0, 0);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.svc_plus);
			getRootViewGroup().addView(imageView);
			// The plus is stored with the coins so it fades and is removed with them at the end.
			mCreditsImageViews.add(imageView);

			Animation zoomFlyInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_fly_in);
			imageView.startAnimation(zoomFlyInAnimation);
			
			final int initialX = leftmostCreditMargin;
			final int initialY = creditTopMargin;
			
			doAnimateCredits(credits, initialX, initialY, creditWidth, creditHeight, creditSpacing, 0, completion);
		}
		else if (completion != null) {
			completion.run();
		}
	}
	
	private void startPulse() {
		if (!mPulsing) {
			mPulsing = true;
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
			mScoreTextView.startAnimation(animation);
		}
	}
	
	private void stopPulse() {
		if (mPulsing) {
			mPulsing = false;
			mScoreTextView.clearAnimation();
		}
	}
	
	private void doAnimateScoreWithCompletion(final Runnable completion, Date lastUpdated) {
		// Counting is time-based: the shown score grows by elapsed milliseconds divided by 1.5,
		// capped at the remaining amount. For example, 15 ms adds 10 points. The compound
		// assignment drops the fraction, and the next tick is scheduled 10 ms later measured from
		// this tick's time.
		if (mDisplayScore < mScreen.getScore()) {
			final Date now = new Date();
			long delta = now.getTime() - lastUpdated.getTime();
			mDisplayScore += Math.min(delta / 1.5, mScreen.getScore() - mDisplayScore);
			mScoreTextView.setText("$" + Integer.toString(mDisplayScore));
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doAnimateScoreWithCompletion(completion, now);
				}
			}, 10);
		}
		else {
			// The target is reached, so the looping tally sound is stopped here before the
			// completion runs.
			EFSoundManager.stopSound(R.raw.tally);
			
			if (completion != null) {
				completion.run();
			}
		}
	}
	
	private void animateScoreWithCompletion(final Runnable completion) {
		
		// The tally sound loops for as long as the count-up runs; doAnimateScoreWithCompletion
		// stops it when the score is reached.
		EFSoundManager.playSound(R.raw.tally, new EFSoundManager.EFSoundManagerCustomizer() {
			
			@Override
			public void customize(MediaPlayer mediaPlayer) {
				mediaPlayer.setLooping(true);
			}
		});
		
		doAnimateScoreWithCompletion(completion, new Date());
	}
	
	private void animateNextButton(final Runnable completion) {
		Animation popOpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_open);
		popOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The button is made visible only as the pop-open animation starts, so it is not
				// shown beforehand.
				mNextButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (completion != null) {
					completion.run();
				}
			}
		});
		mNextButton.startAnimation(popOpenAnimation);
	}
	
	private void populate() {
		// For an opponent, the header is mirrored. The name and hand-count texts take their right
		// margin as the left margin and drop right alignment (a rule value of 0 removes it), the
		// name view drops right alignment, and the picture is aligned to the parent's right.
		if (mScreen.getOpponent()) {
			EFViewHelper.setBackgroundDrawable(getRootViewGroup(), R.drawable.svc_opponent_bg);
			EFViewHelper.setBackgroundDrawable(mNameView, R.drawable.svc_opponent_name_bg);
			mPicView.setBlackStyle();
			
			RelativeLayout.LayoutParams nameTextViewLayoutParams = (RelativeLayout.LayoutParams) mNameTextView.getLayoutParams();
			nameTextViewLayoutParams.setMargins(nameTextViewLayoutParams.rightMargin, nameTextViewLayoutParams.topMargin, 0, 0);
			nameTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			mNameTextView.setLayoutParams(nameTextViewLayoutParams);
			
			RelativeLayout.LayoutParams handCountLayoutParams = (RelativeLayout.LayoutParams) mHandCountTextView.getLayoutParams();
			handCountLayoutParams.setMargins(handCountLayoutParams.rightMargin, handCountLayoutParams.topMargin, 0, 0);
			handCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			mHandCountTextView.setLayoutParams(handCountLayoutParams);
			
			RelativeLayout.LayoutParams nameViewLayoutParams = (RelativeLayout.LayoutParams) mNameView.getLayoutParams();
			nameViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			mNameView.setLayoutParams(nameViewLayoutParams);
			
			RelativeLayout.LayoutParams picViewLayoutParams = (RelativeLayout.LayoutParams) mPicView.getLayoutParams();
			picViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mPicView.setLayoutParams(picViewLayoutParams);
		}
		else {
			EFViewHelper.setBackgroundDrawable(getRootViewGroup(), R.drawable.svc_bg);
			EFViewHelper.setBackgroundDrawable(mNameView, R.drawable.svc_name_bg);
			mPicView.setRedStyle();
		}
	
		mPicView.setImageFromUrl(mScreen.getPic());
		
		mNameTextView.setText(mScreen.getName());
		mHandCountTextView.setText(Integer.toString(mScreen.getHands().size()) + " Hands");
		// The round image is found by the drawable name "svc_round" plus the turn number.
		mRoundImageView.setImageResource(getResources().getIdentifier("svc_round" + Integer.toString(mScreen.getTurn()), "drawable", getPackageName()));
		if (!mScreen.getOpponent()) {
			// The credits counter is offset only for the player's own summary; opponents earn no
			// shown credits.
			mCreditsCountView.refreshCounterWithOffset(mScreen.credits());
		}
		// Sorts the screen's hand list in place by descending points, then notifies the adapter so
		// the list redraws in the new order.
		Collections.sort(mScreen.getHands(), new Comparator<PTHand>() {

			@Override
			public int compare(PTHand lhs, PTHand rhs) {
				return rhs.points() - lhs.points();				
			}
		});
		mAdapter.notifyDataSetChanged();
	}
	
	private void animate() {
		
		// Power-ups and the score count-up start together, since the power-up completion is null.
		// After the count-up, an opponent's summary goes straight to the next button, while the
		// player's summary first runs the credits animation.
		if (mScreen.getOpponent()) {
			animatePowerUpsWithCompletion(null);
			
			animateScoreWithCompletion(new Runnable() {
				
				@Override
				public void run() {
					PTSummaryActivity.this.startPulse();
					animateNextButton(null);
				}
			});
		}
		else {
			animatePowerUpsWithCompletion(null);
			
			animateScoreWithCompletion(new Runnable() {
				
				@Override
				public void run() {
					PTSummaryActivity.this.startPulse();
					animateCreditsWithCompletion(new Runnable() {
						
						@Override
						public void run() {
							animateNextButton(null);
						}
					});
					
					// The high-score check runs at the same time as the credits animation starts.
					// A higher score updates the local user, plays a sound and adds the high-score
					// view; it is inflated against the root for its layout params and then added
					// explicitly.
					PTUser user = (PTUser) EFConfig.getUser();
					if (mScreen.getScore() > user.getHighScore()) {
						user.setHighScore(mScreen.getScore());
						
						EFSoundManager.playSound(R.raw.high_score);
						
						LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						PTHighScoreView highScoreView = (PTHighScoreView) layoutInflator.inflate(R.layout.pt_view_high_score, getRootViewGroup(), false);
						getRootViewGroup().addView(highScoreView);
					}
				}
			});
		}

		// The picture jiggle starts right away and does not wait for the animation chain.
		mPicView.startJiggle();
	}
}
