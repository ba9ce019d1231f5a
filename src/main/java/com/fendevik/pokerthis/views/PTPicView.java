package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.ef_android_framework.views.EFPicView;
import com.fendevik.pokerthis.R;

/**
 * Player picture with a styled frame. The styles only change the view's own background; the
 * picture in image_view is left to EFPicView.
 */
public class PTPicView extends EFPicView {
	
	// Constructor
	public PTPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTPicView(Context context) {
		super(context);
	}
	
	// Game list styles, one per game status
	public void setTutorialStlye() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.mvc_pic_bg_tutorial);
	}
	
	public void setPlayStlye() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.mvc_pic_bg_play);
	}
	
	public void setEndedStlye() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.mvc_pic_bg_ended);
	}
	
	public void setWaitStlye() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.mvc_pic_bg_wait);
	}
	
	// Player styles: red for the local player, black for the opponent
	public void setRedStyle() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.pv_red_chip);
	}
	
	public void setBlackStyle() {
		EFViewHelper.setBackgroundDrawable(this, R.drawable.pv_black_chip);
	}
	
	// Jiggle
	public void startJiggle() {
		// The jiggle animation repeats until stopJiggle. Starting it again restarts it.
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.jiggle));
	}
	
	public void stopJiggle() {
		clearAnimation();
	}
}
