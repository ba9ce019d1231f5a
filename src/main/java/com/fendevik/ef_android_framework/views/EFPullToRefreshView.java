/*
 * Drives a pull-to-refresh header by switching its image and label among three states.
 * onFinishInflate builds three rotations about the image's centre and finds the text and image
 * children by id, so pull, release and refresh work only after inflation; before it, the fields
 * are null. pull shows the arrow and flips it, release turns it back, and refresh swaps in a
 * spinner that keeps turning. Each state clears the image's running animation before starting its
 * own, so a held flip angle or the endless spin does not carry into the next state.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public class EFPullToRefreshView extends RelativeLayout {
	
	// Members
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    private RotateAnimation mSpinAnimation;
    private TextView mTextView;
    private ImageView mImageView;
	
	// Constructor
    public EFPullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    // Constructor
    public EFPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Constructor
    public EFPullToRefreshView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// Turns 0 to -180 degrees about the image centre (0.5 of its own width and height);
    	// fillAfter holds the final angle, so the arrow stays flipped after the 250 ms turn.
    	this.mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mFlipAnimation.setInterpolator(new LinearInterpolator());
        this.mFlipAnimation.setDuration(EFPullToRefreshView.ANIMATION_DURATION);
        this.mFlipAnimation.setFillAfter(true);
        // Starts at -180, the angle the flip leaves held, and returns to 0, so release undoes pull
        // without a jump.
        this.mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        this.mReverseFlipAnimation.setDuration(EFPullToRefreshView.ANIMATION_DURATION);
        this.mReverseFlipAnimation.setFillAfter(true);
        this.mSpinAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    	this.mSpinAnimation.setInterpolator(new LinearInterpolator());
        this.mSpinAnimation.setDuration(1000);
    	// The repeat count is infinite, so the spinner turns once per second until another state
    	// clears it.
    	this.mSpinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        this.mTextView = (TextView) this.findViewById(R.id.text_view);
        EFViewHelper.setBackgroundDrawable(this.mTextView, R.drawable.mvc_refresh_bg);
        this.mImageView = (ImageView) this.findViewById(R.id.image_view);
    }
    
    /**
     * Shared by the flip and reverse turns; the spin uses its own 1000 ms.
     */
    protected static final int ANIMATION_DURATION = 250;
    
    /* Instance Methods */
    
    public void pull() {
    	this.mImageView.setImageResource(R.drawable.mvc_refresh_arrow);
    	// Dropping the old animation first releases any held angle or endless spin before the flip
    	// starts from 0.
    	this.mImageView.clearAnimation();
    	this.mImageView.startAnimation(this.mFlipAnimation);
    	this.mTextView.setText(R.string.pull_to_refresh_pull);
	}
    
    public void release() {
    	// release changes only the rotation and label and keeps whatever image is showing.
    	this.mImageView.clearAnimation();
    	this.mImageView.startAnimation(this.mReverseFlipAnimation);
    	this.mTextView.setText(R.string.pull_to_refresh_release);
	}
    
    public void refresh() {
    	this.mImageView.setImageResource(R.drawable.mvc_refresh_spinner);
    	this.mImageView.clearAnimation();
    	this.mImageView.startAnimation(this.mSpinAnimation);
    	this.mTextView.setText(R.string.pull_to_refresh_refreshing);
	}

}
