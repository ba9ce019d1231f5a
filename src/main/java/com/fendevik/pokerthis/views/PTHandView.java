/*
 * Shows a row of card blocks for a hand and flashes it as active, correct or wrong before hiding
 * it again. setHand reuses or inflates one PTBlockView per card inside the hand container, hides
 * any extra blocks and marks every block active. correctWithHand builds on setHand, then overlays
 * a hand-type image and a points label that animate and then remove themselves; wrong shakes the
 * view instead. Both outcomes schedule hide through a Timer whose task is posted back to the UI
 * thread, while setHand and hide cancel any pending timer; onFinishInflate must have found the
 * container before any of these run.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.custom_ui.EFStrokeTextView;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTCard;
import com.fendevik.pokerthis.models.PTHand;
import com.fendevik.pokerthis.models.PTHand.PTHandType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PTHandView extends RelativeLayout {
	// Variables
	private static final long PT_HIDE_DELAY = 2000;
	private ViewGroup mHandContainer;
	/**
	 * Null when no hide is pending. delayHide only schedules when this is null, so calling it
	 * again while a hide is pending does not restart the countdown.
	 */
	private Timer hideTimer;
	
	// Constructor
	public PTHandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PTHandView(Context context) {
		super(context);
	}
	
	/**
	 * Cancels any pending hide first, so a new hand is not hidden by a timer left over from the
	 * previous one.
	 */
	public void setHand(PTHand hand) {
		cancelHide();
		int i;
		
		// Existing children are reused in order. With 5 children and 3 cards, indices 0-2 get
		// cards and 3-4 are set GONE by the trailing loop; with 3 children and 5 cards, two new
		// blocks are inflated and added.
		int subviewCount = mHandContainer.getChildCount();
		ArrayList<PTCard> cards = hand.getCards();
		int cardCount = cards.size();
		
		for (i = 0; i < cardCount; i++) {
			PTBlockView block;
			
			if (i < subviewCount) {
				block = (PTBlockView) mHandContainer.getChildAt(i);
			} else {
				LayoutInflater layoutInflator = (LayoutInflater) this.getContext()
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// attachToRoot is false, so the size is set before addView, and updateLayoutParams
				// is called only after the block is added.
				block = (PTBlockView) layoutInflator.inflate(R.layout.pt_view_block, mHandContainer, false);
				// Side of the square block in dp: 42 by default, 76 on large and 89 on xlarge
				// screens. isLarge is checked first, so a screen reporting both gets 76.
				int blockWidthDp = 42;
				
				if (EFScreenHelper.isLarge()) {
					blockWidthDp = 76;
				} else if (EFScreenHelper.isXLarge()) {
					blockWidthDp = 89;
				}
				
				// Convert dp to pixel
				float blockWidth =  EFScreenHelper.dpToPx(getResources(), blockWidthDp);
				
				block.setEFWidth(blockWidth);
				block.setEFHeight(blockWidth);
				mHandContainer.addView(block);
				block.updateLayoutParams();
			}
			
			block.setCard(cards.get(i));
			block.setVisibility(View.VISIBLE);
		}
		
		// i continues from cardCount, so only the surplus children are hidden.
		for (; i < subviewCount; i++) {
			((PTBlockView) mHandContainer.getChildAt(i)).setVisibility(View.GONE);
		}
		
		// active walks all children, including the ones just set GONE.
		active();
		mHandContainer.setVisibility(View.VISIBLE);
	}

	// Common
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be assigned before hide, which sets this container's visibility.
		mHandContainer = (ViewGroup) findViewById(R.id.hand_container);
		
		// Hide it by default
		this.hide();
	}
	
	private void active() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.gvc_hand_view_bg_active);
		int count = mHandContainer.getChildCount();

		for (int i = 0; i < count; i++) {
			PTBlockView block = (PTBlockView) mHandContainer.getChildAt(i);
			block.activate();
		}
	}
	
	// Animation
	public void correctWithHand(PTHand hand) {
		// Runs setHand first, which clears any pending hide and marks the blocks active; the
		// background and every block are then switched to the correct state.
		this.setHand(hand);
		EFViewHelper.setBackgroundDrawable(this, R.drawable.gvc_hand_view_bg_correct);
		int count = mHandContainer.getChildCount();

		for (int i = 0; i < count; i++) {
			PTBlockView block = (PTBlockView) mHandContainer.getChildAt(i);
			block.correct();
		}
		
		PTHandType type = hand.handType();
		int paddingTopDP = 12;
		
		if (EFScreenHelper.isLarge()) {
			paddingTopDP = 20;
		} else if (EFScreenHelper.isXLarge()) {
			paddingTopDP = 22;
		}
		
		int paddingTop = (int) EFScreenHelper.dpToPx(getResources(), paddingTopDP);
		// Each listed type picks a matching drawable and sound. Any other handType value, null
		// included, falls to the final else and gets the royal straight flush pair.
		int image = 0;

		if (type == PTHandType.ONE_PAIR) {
			image = R.drawable.gvc_one_pair;
			EFSoundManager.playSound(R.raw.one_pair);
		} else if (type == PTHandType.TWO_PAIR) {
			image = R.drawable.gvc_two_pair;
			EFSoundManager.playSound(R.raw.two_pair);
		} else if (type == PTHandType.THREE_OF_A_KIND) {
			image = R.drawable.gvc_three_of_a_kind;
			EFSoundManager.playSound(R.raw.three_of_a_kind);
		} else if (type == PTHandType.STRAIGHT) {
			image = R.drawable.gvc_straight;
			EFSoundManager.playSound(R.raw.straight);
		} else if (type == PTHandType.FLUSH) {
			image = R.drawable.gvc_flush;
			EFSoundManager.playSound(R.raw.flush);
		} else if (type == PTHandType.FULL_HOUSE) {
			image = R.drawable.gvc_full_house;
			EFSoundManager.playSound(R.raw.full_house);
		} else if (type == PTHandType.FOUR_OF_A_KIND) {
			image = R.drawable.gvc_four_of_a_kind;
			EFSoundManager.playSound(R.raw.four_of_a_kind);
		} else if (type == PTHandType.STRAIGHT_FLUSH) {
			image = R.drawable.gvc_straight_flush;
			EFSoundManager.playSound(R.raw.straight_flush);
		} else {
			// royal straight flush
			image = R.drawable.gvc_royal_straight_flush;
			EFSoundManager.playSound(R.raw.royal_straight_flush);
		}
		
		// Image initialization
		final ImageView imageView = new ImageView(getContext());
		imageView.setPadding(0, paddingTop, 0, 0);
		
		int heightDP = 40;
		
		if (EFScreenHelper.isLarge()) {
			heightDP = 80;
		} else if (EFScreenHelper.isXLarge()) {
			heightDP = 110;
		}
		
		int height = (int) EFScreenHelper.dpToPx(getResources(), heightDP);

		// Height is fixed from 40, 80 or 110 dp by screen size, and the width wraps the image;
		// both overlays are centred.
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		params1.addRule(CENTER_IN_PARENT);
		imageView.setLayoutParams(params1);
		imageView.setImageResource(image);
		
		// Text view initialization
		final EFStrokeTextView textView = new EFStrokeTextView(getContext());
		textView.setPadding(0, paddingTop, 0, 0);

		LayoutParams params2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);

		params2.addRule(CENTER_IN_PARENT);
		textView.setLayoutParams(params2);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.rgb(133, 204, 46));
		textView.setStrokeColor(Color.rgb(10, 56, 5));
		
		int textSizeSP = 38;
		
		if (EFScreenHelper.isLarge()) {
			textSizeSP = 68;
		} else if (EFScreenHelper.isXLarge()) {
			textSizeSP = 81;
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
		
		int strokeWidthDP = 4;
		
		if (EFScreenHelper.isLarge()) {
			strokeWidthDP = 7;
		} else if (EFScreenHelper.isXLarge()) {
			strokeWidthDP = 8;
		}
		
		textView.setStrokeWidth((int) EFScreenHelper.dpToPx(getResources(), strokeWidthDP));
		// Shows the hand's points with a dollar sign, e.g. 150 points gives "$150".
		textView.setText("$" + Integer.toString(hand.points()));
		
		// Animation
		Animation animation;
		
		// Each overlay gets its prep animation before being added; its main animation is started
		// further down.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_view_hand_correct_image_prep);
		imageView.startAnimation(animation);
		
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_view_hand_correct_text_view_prep);
		textView.startAnimation(animation);

		// Put both views in
		this.addView(textView);
		this.addView(imageView);
		
		// Animate
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_view_hand_correct_image);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done inside the callback, so the child is not
				// removed while its animation end is still being dispatched.
				PTHandView.this.post(new Runnable() {
					@Override
					public void run() {
						PTHandView.this.removeView(imageView);
					}
				});
			}
		});
		imageView.startAnimation(animation);
		
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_view_hand_correct_text_view);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PTHandView.this.post(new Runnable() {
					@Override
					public void run() {
						PTHandView.this.removeView(textView);
					}
				});
			}
		});
		textView.startAnimation(animation);
		
		// delay hide
		this.delayHide();
	}
	
	/**
	 * Does not call setHand, so it acts on whichever blocks are currently shown. If a hide is
	 * already pending, delayHide keeps that timer.
	 */
	public void wrong() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.gvc_hand_view_bg_wrong);
		int count = mHandContainer.getChildCount();

		for (int i = 0; i < count; i++) {
			PTBlockView block = (PTBlockView) mHandContainer.getChildAt(i);
			block.wrong();
		}
		
		this.shake();
		EFSoundManager.playSound(R.raw.wrong);
		this.delayHide();
	}
	
	/**
	 * Resets the background, hides the container and drops any pending timer. When the timer
	 * itself triggers this, the task has already fired.
	 */
	public void hide() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.gvc_hand_view_bg);
		mHandContainer.setVisibility(View.GONE);
		cancelHide();
	}
	
	private void shake() {
		Animation animation;
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pt_view_hand_shake);
		this.startAnimation(animation);
	}
	
	private void delayHide() {
		// Timer runs its task on a background thread, so the task posts hide to the view's UI
		// thread.
		if (hideTimer == null) {
			hideTimer = new Timer();
			
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					PTHandView.this.post(new Runnable() {
						@Override
						public void run() {
							PTHandView.this.hide();
						}
					});
				}
			};
			
			hideTimer.schedule(task, PT_HIDE_DELAY);
		}
	}
	
	private void cancelHide() {
		if (hideTimer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and the next
			// delayHide creates a new one.
			hideTimer.cancel();
			hideTimer = null;
		}
	}
}
