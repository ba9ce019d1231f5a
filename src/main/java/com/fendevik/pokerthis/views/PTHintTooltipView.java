/*
 * A tooltip whose text view is exposed through getTextView and whose background switches between a
 * normal and a disabled drawable. getTextView returns null until onFinishInflate has run.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public class PTHintTooltipView extends RelativeLayout {
	// Variables
	private TextView mTextView;
	
	// Constructor
	public PTHintTooltipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTHintTooltipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTHintTooltipView(Context context) {
		super(context);
	}
	
	// Getters & Setters
	public TextView getTextView() {
		return mTextView;
	}

	// Common
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTextView = (TextView) findViewById(R.id.text_view);
	}
	
	/**
	 * Only the background changes; the text view and click handling are left as they are.
	 */
	public void setDisabled(boolean disabled) {
		EFViewHelper.setBackgroundDrawable(
			this, disabled ? R.drawable.hv_tooltip_disabled : R.drawable.hv_tooltip);
	}
}
