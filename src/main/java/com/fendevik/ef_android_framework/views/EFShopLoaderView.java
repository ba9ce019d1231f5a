/*
 * Shows a shop loading screen with two animations that start as soon as inflation ends.
 * onFinishInflate finds the container, image and label children by id and then calls
 * startAnimating. The subclass supplies the frame animation through animationDrawable; it becomes
 * the image's background and starts. The label then shows "Contacting\nApp Store" with zero to
 * three dots, and each step posts the next one.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public abstract class EFShopLoaderView extends RelativeLayout {
	
	// Members
    private ViewGroup mContainer;
    private ImageView mImageView;
    private TextView mTextView;
    
    // Constructor
    public EFShopLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    // Constructor
    public EFShopLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Constructor
    public EFShopLoaderView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	this.mContainer = (ViewGroup) this.findViewById(R.id.container);
    	this.mImageView = (ImageView) this.findViewById(R.id.image_view);
    	this.mTextView = (TextView) this.findViewById(R.id.text_view);
    	// Runs after the lookups above; earlier, mImageView and mTextView would still be null.
    	this.startAnimating();
    }
    
    /* Instance Methods */
    
    protected abstract AnimationDrawable animationDrawable();
    
    /**
     * Redraws the label with count dots and schedules the next step 400 ms later. (count + 1) % 4
     * cycles the dots 0, 1, 2, 3, 0. The step is posted on the view, so it waits while the view is
     * off the screen.
     */
    private void animateEllipsisCount(final int count) {
    	StringBuilder text = new StringBuilder("Contacting\nApp Store");
    	for (int i = 0; i < count; i++) {
    		text.append(".");
    	}
    	this.mTextView.setText(text.toString());
    	this.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			animateEllipsisCount((count + 1) % 4);
    		}
    	}, 400);
    }
    
    private void startAnimating() {
    	// Called once for each start, and start() is invoked on the result, so the subclass must
    	// not return null.
    	AnimationDrawable animationDrawable = this.animationDrawable();
    	EFViewHelper.setBackgroundDrawable(this.mImageView, animationDrawable);
        animationDrawable.start();
    	// Begins with no dots; 400 ms later one dot, and after three dots it returns to none.
    	this.animateEllipsisCount(0);
    }
    
}
