/*
 * Overrides animationDrawable of EFShopLoaderView to supply the talking-head frames, while the
 * constructors only pass through to the base class.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.fendevik.ef_android_framework.views.EFShopLoaderView;
import com.fendevik.pokerthis.R;

/**
 * Shop loader screen: the talking head loops while the store is contacted.
 */
public class PTShopLoaderView extends EFShopLoaderView {
	
    // Constructor
    public PTShopLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    // Constructor
    public PTShopLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Constructor
    public PTShopLoaderView(Context context) {
        super(context);
    }
    
    /* Instance Methods */
    
    /**
     * A new looping animation on each call: 8 frames of 83 ms, about 0.7 s a loop.
     */
    @Override
    protected AnimationDrawable animationDrawable() {
    	Resources res = getResources();
    	AnimationDrawable animation = new AnimationDrawable();
    	// With false the animation repeats from hvc_head01 after hvc_head08 until it is stopped,
    	// instead of halting on the last frame after one pass.
    	animation.setOneShot(false);
    	// Frames play in the order they are added, each for its own duration in milliseconds: 8 ×
    	// 83 gives 664 ms a loop, and changing one duration changes only that frame's share.
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head01), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head02), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head03), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head04), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head05), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head06), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head07), 83);
    	animation.addFrame(res.getDrawable(R.drawable.hvc_head08), 83);
    	return animation;
    }
    
}
