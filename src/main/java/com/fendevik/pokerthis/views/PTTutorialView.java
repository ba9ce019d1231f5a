/*
 * Runs a step-by-step tutorial overlay for a card-connecting poker game, in which each frame
 * number indexes one message in a lazily built list. goToFrame squashes the old text, swaps in the
 * new message and stretches it back. It also replays the head animation and rebuilds a mask whose
 * holes frame the cells or buttons the player should look at. On the three hand frames it adds a
 * looping pointing hand, and on the two button frames it adds a bouncing arrow. The view must be
 * inflated from layout so that onFinishInflate has found its children, and the delegate must be
 * set before any frame is shown. Text frames advance on tap, while hand and free-play frames wait
 * for the host to call nextFrame.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTDfsNode;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Adds the mask, hand and arrow as extra children at runtime. Each goToFrame call that redraws
 * removes the previous frame's extras, so at most one of each is attached at a time.
 */
public class PTTutorialView extends RelativeLayout {

	/**
	 * Host callbacks: the host supplies board geometry and button rects, and reacts to tutorial
	 * events such as ending the game, showing reveal arrows and opening or closing the hint view.
	 */
	public interface PTTutorialViewDelegate {

		void tutorialViewEndGame();

		void tutorialViewShowRevealArrows(ArrayList<PTDfsNode> coordinates);

		float tutorialViewBlockWidth();

		Point tutorialViewPointFromDfsNode(PTDfsNode node);

		/**
		 * The returned rect carries the button's width and height in right and bottom, not its far
		 * edges; both pathsForCurrentFrame and the arrow placement rely on that.
		 */
		RectF tutorialViewScoringButtonRect();

		RectF tutorialViewInfoButtonRect();

		void tutorialViewOpenHintView();

		void tutorialViewCloseHintView();
	}

	public static final String PT_TUTORIAL_CREATE_GAME_EXTRA_KEY = "com.fendevik.pokerthis.tutorialCreateGameOpen";

	/**
	 * Frame numbers double as indexes into mFrames. Indexes 0, 7 and 9 have no constant and are
	 * plain tap-to-continue text frames. 13 is the last message index, so the list holds 14
	 * messages.
	 */
	private static final int PT_TUTORIAL_HAND_1_FRAME = 1;
	private static final int PT_TUTORIAL_HAND_2_FRAME = 2;
	private static final int PT_TUTORIAL_HAND_3_FRAME = 3;
	private static final int PT_TUTORIAL_FREE_PLAY_1_FRAME = 4;
	private static final int PT_TUTORIAL_FREE_PLAY_2_FRAME = 5;
	private static final int PT_TUTORIAL_FREE_PLAY_3_FRAME = 6;
	private static final int PT_TUTORIAL_OPEN_HINT_VIEW_FRAME = 8;
	private static final int PT_TUTORIAL_INFO_BUTTON_FRAME = 10;
	private static final int PT_TUTORIAL_SCORING_BUTTON_FRAME = 11;
	private static final int PT_TUTORIAL_CLOSE_HINT_VIEW_FRAME = 12;
	public static final int PT_TUTORIAL_CREATE_GAME_FRAME = 13;

	/**
	 * Built on the first goToFrame call; entry n is the message shown for frame n.
	 */
	private ArrayList<String> mFrames;
	/**
	 * Starts at 0, which goToFrame also reads as the previous frame when deciding whether frame 13
	 * is shown.
	 */
	private int mCurrentFrame;
	private PTTutorialViewDelegate mDelegate;
	private ViewGroup mContainer;
	private TextView mTextView;
	private ImageView mHeadImageView;
	private ImageView mTapToContinue;
	private ImageView mHand;
	private ImageView mArrow;
	private PTTutorialMaskView mMask;
	/**
	 * When true, a finger-down touch advances one frame.
	 */
	private boolean mTapAdvance;
	/**
	 * Set to the same value as mTapAdvance. When false, touches fall back to the default
	 * RelativeLayout handling instead of being consumed.
	 */
	private boolean mUserInteractionEnabled;

	public PTTutorialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTTutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTTutorialView(Context context) {
		super(context);
	}

	public void setDelegate(PTTutorialViewDelegate delegate) {
		mDelegate = delegate;
	}

	public ViewGroup getContainer() {
		return mContainer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mContainer = (ViewGroup) findViewById(R.id.container);
		mTextView = (TextView) findViewById(R.id.text_view);
		mHeadImageView = (ImageView) findViewById(R.id.head_image_view);
		mTapToContinue = (ImageView) findViewById(R.id.tap_to_continue);

		Resources res = getResources();
		// One-shot head animation: 11 frames at 83 ms each, about 913 ms in all. It ends on the
		// first image so the head comes to rest there. It is stored as the background so goToFrame
		// can fetch it back by casting getBackground().
		AnimationDrawable animation = new AnimationDrawable();
		animation.setOneShot(true);
		animation.addFrame(res.getDrawable(R.drawable.tv_head01), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head02), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head03), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head04), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head05), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head06), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head07), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head08), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head09), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head10), 83);
		animation.addFrame(res.getDrawable(R.drawable.tv_head01), 83);
		EFViewHelper.setBackgroundDrawable(mHeadImageView, animation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result;

		if (!mUserInteractionEnabled) {
			result = super.onTouchEvent(ev);
		} else {
			// Only ACTION_DOWN advances, so one tap moves exactly one frame even though move and
			// up events follow. Every event is consumed while interaction is on, so nothing behind
			// the overlay gets touched.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mTapAdvance) {
				nextFrame();
			}

			result = true;
		}

		return result;
	}

	private void bounceImageView(ImageView imageView) {

		if (imageView != null) {

			// Moves the view 10 px down and back, 300 ms each way, repeating until the view's
			// animation is cleared.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 10);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setDuration(300);

			imageView.startAnimation(anim);

		}

	}

	public void goToFrame(final int frame) {

		// The previous frame is kept before it is overwritten, because the end-of-tutorial check
		// below needs it.
		int prevFrame = mCurrentFrame;
		mCurrentFrame = frame;

		if (mFrames == null) {
			mFrames = new ArrayList<String>();
			mFrames.add("Welcome to\nSwipe the Deck!\nTap to continue.");
			mFrames.add("Let's make some poker hands. Connect the cards to make \"1 Pair\".");
			mFrames.add("Now, try making\n\"3 of a Kind\".");
			mFrames.add("Lastly, make a\n\"Flush\". Other hands are explained later.");
			mFrames.add("Great job so far! Now, make 3 hands on your own.");
			mFrames.add("Fantastic!\n2 more hands to go.");
			mFrames.add("Awesome!\nMake 1 more hand.");
			mFrames.add("You're a natural! A game has 3 rounds, each lasts 2 minutes.");
			mFrames.add("Before each round, you'll see the Power-Up selector screen.");
			mFrames.add("Pick Power-Ups to help you build more valuable hands.");
			mFrames.add("To learn about Power-Ups, you can always tap this button.");
			mFrames.add("To learn about hands and scoring, you can tap this button.");
			mFrames.add("That's the basics. Now, challenge a friend to a game!");
			mFrames.add("Find a friend by Facebook or username, or start a random game.");
		}

		// Frames 13 and above skip all drawing, with one exception: jumping straight to 13 while
		// the current frame is still 0. For example, 12 → 13 takes this branch and ends the
		// tutorial, and 0 → 13 falls to the else branch and shows the last message. Frame 14,
		// reached by nextFrame from 13, lands here and does nothing, so mFrames.get is never asked
		// for index 14.
		if (frame >= PT_TUTORIAL_CREATE_GAME_FRAME && (prevFrame != 0 || frame != PT_TUTORIAL_CREATE_GAME_FRAME)) {

			// Only the step from the close-hint frame to the create-game frame finishes the
			// tutorial. It clears the user's tutorial flag, tells the delegate to end the game,
			// and hands flurryLogOnce a Runnable that logs the finishTutorial event.
			if (prevFrame == PT_TUTORIAL_CLOSE_HINT_VIEW_FRAME && frame == PT_TUTORIAL_CREATE_GAME_FRAME) {
				EFUser user = EFUser.getSharedInstance();
				user.setTutorial(false);
				mDelegate.tutorialViewEndGame();
				EFConfig.getUser().flurryLogOnce("flurryEventFinishTutorial", new Runnable() {

					@Override
					public void run() {
						FlurryAgent.logEvent("finishTutorial");
					}
				});
			}
		} else {

			if (frame != PT_TUTORIAL_CREATE_GAME_FRAME) {
				EFSoundManager.playSound(R.raw.block_land);
			}

			// stop() resets the one-shot animation so that start() replays it from the first image
			// on every frame change.
			AnimationDrawable headAnimation = (AnimationDrawable) mHeadImageView.getBackground();
			headAnimation.stop();
			headAnimation.start();

			// The text squashes vertically to 10% around its centre in 100 ms. The new message is
			// set only when it is flat, so the swap is hidden. It then stretches to 110% and
			// settles back to 100%, about 300 ms in all.
			AnimationSet shrinkAnimationSet = new AnimationSet(true);
			ScaleAnimation shrinkAnimation = new ScaleAnimation(1, 1, 1, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			shrinkAnimation.setDuration(100);
			shrinkAnimationSet.addAnimation(shrinkAnimation);
			shrinkAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// frame is always below 14 here, because the branch at the top sends every
					// frame of 13 or more, other than 13 itself, away from this path.
					mTextView.setText(mFrames.get(frame));
					AnimationSet setAnimationSet = new AnimationSet(true);
					ScaleAnimation stretchAnimation = new ScaleAnimation(1, 1, 0.1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					stretchAnimation.setDuration(100);
					setAnimationSet.addAnimation(stretchAnimation);
					ScaleAnimation settleAnimation = new ScaleAnimation(1, 1, 1.1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					settleAnimation.setStartOffset(100);
					settleAnimation.setDuration(100);
					setAnimationSet.addAnimation(settleAnimation);
					mTextView.startAnimation(setAnimationSet);
				}
			});
			mTextView.startAnimation(shrinkAnimationSet);

			// handFrame() already sees the new frame, since mCurrentFrame was set above. Hand,
			// free-play and create-game frames therefore ignore taps and hide the tap hint, and
			// the host must move them on.
			mTapAdvance = !handFrame() && frame != PT_TUTORIAL_CREATE_GAME_FRAME;
			mUserInteractionEnabled = mTapAdvance;
			mTapToContinue.setVisibility(mTapAdvance ? View.VISIBLE : View.GONE);

			// The previous frame's arrow, hand and mask are removed before the new ones are built,
			// so decorations never pile up across frames.
			if (mArrow != null) {
				mArrow.clearAnimation();
				removeView(mArrow);
				mArrow = null;
			}

			if (mHand != null) {
				mHand.clearAnimation();
				removeView(mHand);
				mHand = null;
			}

			if (mMask != null) {
				removeView(mMask);
				mMask = null;
			}

			// Every drawn frame except create-game gets a fresh mask. Text-only frames pass a null
			// hole list. Adding the mask at index 0 keeps it beneath the inflated container, so
			// the message stays visible on top.
			if (frame != PT_TUTORIAL_CREATE_GAME_FRAME) {
				ArrayList<RectF> holes = pathsForCurrentFrame();
				mMask = new PTTutorialMaskView(getContext());
				mMask.setHoles(holes);
				addView(mMask, 0);
			}

			// On the guided hand frames, the host shows reveal arrows on the cells to connect. The
			// hand starts at node (0, -2) and then loops along those cells.
			if (frame == PT_TUTORIAL_HAND_1_FRAME || frame == PT_TUTORIAL_HAND_2_FRAME
																		|| frame == PT_TUTORIAL_HAND_3_FRAME) {

				mDelegate.tutorialViewShowRevealArrows(cardCoordinatesForCurrentFrame());

				if (mHand == null) {
					mHand = new ImageView(getContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(handWidth(), handHeight());
					PTDfsNode node = new PTDfsNode(0, -2);
					Point handPoint = handCoordinatesFromDfsNode(node);
					params.setMargins(handPoint.x, handPoint.y, Integer.MIN_VALUE, Integer.MIN_VALUE);
					mHand.setLayoutParams(params);
					mHand.setImageResource(R.drawable.tv_hand);
					addView(mHand);
				}

				animateImageView(mHand, 0, cardCoordinatesForCurrentFrame());

			} else if (frame == PT_TUTORIAL_INFO_BUTTON_FRAME || frame == PT_TUTORIAL_SCORING_BUTTON_FRAME) {

				// Arrow size is picked per screen bucket in dp and converted to px. isLarge is
				// tested before isXLarge, so a screen reporting both gets the large size.
				mArrow = new ImageView(getContext());

				RectF rect;

				if (frame == PT_TUTORIAL_INFO_BUTTON_FRAME) {
					rect = mDelegate.tutorialViewInfoButtonRect();
				} else {
					rect = mDelegate.tutorialViewScoringButtonRect();
				}

				int arrowWidth;

				if (EFScreenHelper.isLarge()) {
					arrowWidth = 70;
				} else if (EFScreenHelper.isXLarge()) {
					arrowWidth = 83;
				} else {
					arrowWidth = 39;
				}

				arrowWidth = (int) EFScreenHelper.dpToPx(getResources(), arrowWidth);

				int arrowHeight;

				if (EFScreenHelper.isLarge()) {
					arrowHeight = 86;
				} else if (EFScreenHelper.isXLarge()) {
					arrowHeight = 102;
				} else {
					arrowHeight = 48;
				}

				arrowHeight = (int) EFScreenHelper.dpToPx(getResources(), arrowHeight);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
				// Centres the arrow over the button, whose width is held in rect.right, and puts
				// its bottom 10 dp above the button's top. For example, left 100, width 60 and
				// arrow 40 give a left margin of 100 + (60 − 40) / 2 = 110.
				params.setMargins((int) (rect.left + (rect.right - arrowWidth) / 2), (int) (rect.top - arrowHeight - EFScreenHelper.dpToPx(getResources(), 10)), 0, 0);
				mArrow.setLayoutParams(params);
				mArrow.setImageResource(R.drawable.tv_info_arrow);
				addView(mArrow);

				// The arrow pops from 10% to 120% in 100 ms, then eases back to full size by 300
				// ms. Only after that does the endless bounce start.
				AnimationSet appearAnimationSet = new AnimationSet(true);
				ScaleAnimation appearAnimation = new ScaleAnimation(0.1f, 1.2f, 0.1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				appearAnimation.setDuration(100);
				appearAnimationSet.addAnimation(appearAnimation);
				ScaleAnimation settleAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				settleAnimation.setStartOffset(100);
				settleAnimation.setDuration(200);
				appearAnimationSet.addAnimation(settleAnimation);
				appearAnimationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Reads mArrow when the pop ends, not when it started. If a frame change
						// has since removed the arrow, the null check in bounceImageView skips it.
						bounceImageView(mArrow);
					}
				});
				mArrow.startAnimation(appearAnimationSet);

			} else if (frame == PT_TUTORIAL_OPEN_HINT_VIEW_FRAME) {
				// The hint frames only ask the host to open or close the hint view; their text
				// still advances on tap.
				mDelegate.tutorialViewOpenHintView();
			} else if (frame == PT_TUTORIAL_CLOSE_HINT_VIEW_FRAME) {
				mDelegate.tutorialViewCloseHintView();
			}
		}
	}

	/**
	 * Called by taps on text frames and by the host once the player finishes a hand or free-play
	 * frame.
	 */
	public void nextFrame() {
		goToFrame(mCurrentFrame + 1);
	}

	/**
	 * Hand image width per screen bucket, in dp converted to px; handHeight below follows the same
	 * pattern.
	 */
	private int handWidth() {

		int width;

		if (EFScreenHelper.isLarge()) {
			width = 450;
		} else if (EFScreenHelper.isXLarge()) {
			width = 530;
		} else {
			width = 250;
		}

		return (int) EFScreenHelper.dpToPx(getResources(), width);
	}

	private int handHeight() {

		int height;

		if (EFScreenHelper.isLarge()) {
			height = 279;
		} else if (EFScreenHelper.isXLarge()) {
			height = 329;
		} else {
			height = 155;
		}

		return (int) EFScreenHelper.dpToPx(getResources(), height);
	}

	/**
	 * Board cells the player must connect on each guided frame: 2 for the pair, 3 for three of a
	 * kind and 5 for the flush. The order is the path the hand follows. Any other frame gets null.
	 */
	public ArrayList<PTDfsNode> cardCoordinatesForCurrentFrame() {

		ArrayList<PTDfsNode> coordinates = null;

		if (mCurrentFrame == PT_TUTORIAL_HAND_1_FRAME) {
			coordinates = new ArrayList<PTDfsNode>(2);
			coordinates.add(new PTDfsNode(3, 1));
			coordinates.add(new PTDfsNode(4, 1));
		} else if (mCurrentFrame == PT_TUTORIAL_HAND_2_FRAME) {
			coordinates = new ArrayList<PTDfsNode>(3);
			coordinates.add(new PTDfsNode(1, 1));
			coordinates.add(new PTDfsNode(2, 2));
			coordinates.add(new PTDfsNode(3, 1));
		} else if (mCurrentFrame == PT_TUTORIAL_HAND_3_FRAME) {
			coordinates = new ArrayList<PTDfsNode>(5);
			coordinates.add(new PTDfsNode(1, 1));
			coordinates.add(new PTDfsNode(1, 2));
			coordinates.add(new PTDfsNode(2, 2));
			coordinates.add(new PTDfsNode(2, 3));
			coordinates.add(new PTDfsNode(1, 3));
		}

		return coordinates;
	}

	private Point originCoordinatesFromDfsNode(PTDfsNode node) {
		return mDelegate.tutorialViewPointFromDfsNode(node);
	}

	/**
	 * Places the hand so that its top-right corner sits pxOffset right of and above the cell's
	 * centre. For example, with origin (300, 400), block 80, hand 500 px and offset 20 px, the
	 * result is x = 300 − 500 + 20 + 40 = −140 and y = 400 − 20 + 40 = 420.
	 */
	private Point handCoordinatesFromDfsNode(PTDfsNode node) {

		float pxOffset;

		if (EFScreenHelper.isLarge()) {
			pxOffset = 18;
		} else if (EFScreenHelper.isXLarge()) {
			pxOffset = 21;
		} else {
			pxOffset = 10;
		}

		pxOffset = EFScreenHelper.dpToPx(getResources(), pxOffset);

		Point origin = originCoordinatesFromDfsNode(node);
		float widthOffset = mDelegate.tutorialViewBlockWidth() / 2.0f;
		return new Point((int) (origin.x - handWidth() + pxOffset + widthOffset),
			(int) (origin.y - pxOffset + widthOffset));
	}

	/**
	 * Mask holes per frame. Guided hand frames get one block-sized square per cell. Free-play
	 * frames get a single rectangle 6 blocks wide and 4 tall whose corner is at node (0, 3). The
	 * button frames get the button's rect, converted from width and height into far edges. All
	 * other frames get null.
	 */
	private ArrayList<RectF> pathsForCurrentFrame() {

		ArrayList<RectF> paths = null;

		if (mCurrentFrame == PT_TUTORIAL_HAND_1_FRAME || mCurrentFrame == PT_TUTORIAL_HAND_2_FRAME
																					|| mCurrentFrame == PT_TUTORIAL_HAND_3_FRAME) {

			float blockWidth = mDelegate.tutorialViewBlockWidth();
			ArrayList<PTDfsNode> coordinates = cardCoordinatesForCurrentFrame();
			paths = new ArrayList<RectF>(coordinates.size());

			for (PTDfsNode node : coordinates) {

				Point origin = originCoordinatesFromDfsNode(node);
				RectF path = new RectF(origin.x, origin.y, origin.x + blockWidth, origin.y + blockWidth);
				paths.add(path);
			}
		} else if (mCurrentFrame == PT_TUTORIAL_FREE_PLAY_1_FRAME
								|| mCurrentFrame == PT_TUTORIAL_FREE_PLAY_2_FRAME
								|| mCurrentFrame == PT_TUTORIAL_FREE_PLAY_3_FRAME) {

			float blockWidth = mDelegate.tutorialViewBlockWidth();
			Point origin = originCoordinatesFromDfsNode(new PTDfsNode(0, 3));
			paths = new ArrayList<RectF>(1);
			RectF path = new RectF(origin.x, origin.y, origin.x + 6 * blockWidth,
				origin.y + 4 * blockWidth);
			paths.add(path);

		} else if (mCurrentFrame == PT_TUTORIAL_INFO_BUTTON_FRAME) {
			paths = new ArrayList<RectF>(1);
			// The button rect carries its width and height in right and bottom
			RectF uncorrectedRect = mDelegate.tutorialViewInfoButtonRect();
			paths.add(new RectF(uncorrectedRect.left, uncorrectedRect.top, uncorrectedRect.left + uncorrectedRect.right, uncorrectedRect.top + uncorrectedRect.bottom));
		} else if (mCurrentFrame == PT_TUTORIAL_SCORING_BUTTON_FRAME) {
			paths = new ArrayList<RectF>(1);
			RectF uncorrectedRect = mDelegate.tutorialViewScoringButtonRect();
			paths.add(new RectF(uncorrectedRect.left, uncorrectedRect.top, uncorrectedRect.left + uncorrectedRect.right, uncorrectedRect.top + uncorrectedRect.bottom));
		}

		return paths;
	}

	/**
	 * True for the three guided hand frames and the three free-play frames; goToFrame uses it to
	 * turn off tap-to-advance.
	 */
	public boolean handFrame() {
		return mCurrentFrame == PT_TUTORIAL_HAND_1_FRAME || mCurrentFrame == PT_TUTORIAL_HAND_2_FRAME || mCurrentFrame == PT_TUTORIAL_HAND_3_FRAME || mCurrentFrame == PT_TUTORIAL_FREE_PLAY_1_FRAME || mCurrentFrame == PT_TUTORIAL_FREE_PLAY_2_FRAME || mCurrentFrame == PT_TUTORIAL_FREE_PLAY_3_FRAME;
	}

	/**
	 * Builds a new list of 42 card codes on each call. Each code is a rank followed by a suit
	 * letter, and some codes repeat.
	 */
	public ArrayList<String> initialCards() {

		ArrayList<String> initialCards = new ArrayList<String>();

		initialCards.add("8D");
		initialCards.add("QH");
		initialCards.add("2S");
		initialCards.add("6D");
		initialCards.add("6H");
		initialCards.add("6S");
		initialCards.add("10H");
		initialCards.add("AH");
		initialCards.add("9C");
		initialCards.add("7H");
		initialCards.add("7C");
		initialCards.add("5C");
		initialCards.add("QD");
		initialCards.add("10D");
		initialCards.add("6C");
		initialCards.add("7S");
		initialCards.add("7D");
		initialCards.add("4S");
		initialCards.add("JC");
		initialCards.add("QH");
		initialCards.add("10S");
		initialCards.add("AD");
		initialCards.add("4D");
		initialCards.add("KC");
		initialCards.add("3C");
		initialCards.add("JH");
		initialCards.add("3H");
		initialCards.add("AH");
		initialCards.add("5D");
		initialCards.add("2H");
		initialCards.add("5C");
		initialCards.add("AC");
		initialCards.add("7C");
		initialCards.add("JS");
		initialCards.add("AS");
		initialCards.add("6D");
		initialCards.add("5S");
		initialCards.add("6C");
		initialCards.add("2D");
		initialCards.add("3D");
		initialCards.add("QS");
		initialCards.add("QC");

		return initialCards;
	}

	/**
	 * Moves the hand through count + 1 stops: stop 0 is the rest point at node (0, -2), and stops
	 * 1 to count are the cells. Each step slides the hand from its current margins to the target
	 * in 800 ms, then starts the next step when it ends. The hand therefore keeps looping until
	 * its animation is cleared.
	 */
	private void animateImageView(final ImageView imageView, final int index, final ArrayList<PTDfsNode> coordinates) {

		int count = coordinates.size();
		// Wraps the step, so for a two-card path index 3 becomes 0 and the hand returns to rest.
		int i = index % (count + 1);
		PTDfsNode imageViewNode;

		if (i == 0) {
			imageViewNode = new PTDfsNode(0, -2);
		} else {
			imageViewNode = coordinates.get(i - 1);
		}

		Point target = handCoordinatesFromDfsNode(imageViewNode);
		float targetX = target.x;
		float targetY = target.y;
		// TranslateAnimation moves the view relative to where its layout puts it. The current
		// margins are that starting point, and the end listener commits the target margins so the
		// next step starts from there instead of snapping back.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		float currentX = params.leftMargin;
		float currentY = params.topMargin;

		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation translationAnimation = new TranslateAnimation(0, targetX
																																	- currentX, 0, targetY
																																												- currentY);
		translationAnimation.setDuration(800);
		animationSet.addAnimation(translationAnimation);

		// Scale pivots on the top-right corner. Reaching the last cell grows the hand to 110%. At
		// rest it holds 110% for 2000 ms, which stretches the pause. Reaching the first cell
		// shrinks it back to 100%. For example, the pair path runs rest (110%), cell 1 (to 100%),
		// cell 2 (to 110%), then back to rest.
		if (i == count) {
			ScaleAnimation stretchAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
			stretchAnimation.setStartOffset(800);
			stretchAnimation.setDuration(200);
			animationSet.addAnimation(stretchAnimation);
		} else if (i == 0) {
			ScaleAnimation stretchAnimation = new ScaleAnimation(1.1f, 1.1f, 1.1f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
			stretchAnimation.setDuration(2000);
			animationSet.addAnimation(stretchAnimation);
		} else if (i == 1) {
			ScaleAnimation settleAnimation = new ScaleAnimation(1.1f, 1, 1.1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0);
			settleAnimation.setStartOffset(800);
			settleAnimation.setDuration(200);
			animationSet.addAnimation(settleAnimation);
		}

		// The next step is built from the wrapped value i rather than index, so the counter stays
		// between 1 and count + 1 instead of growing without bound.
		final int tempIndex = i + 1;
		final int leftMargin = (int) targetX;
		final int topMargin = (int) targetY;

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				// Commits the target position before chaining; without this, the next relative
				// slide would start from the old spot.
				params.setMargins(leftMargin, topMargin, Integer.MIN_VALUE, Integer.MIN_VALUE);
				imageView.setLayoutParams(params);
				animateImageView(imageView, tempIndex, coordinates);
			}
		});

		imageView.startAnimation(animationSet);
	}

}
