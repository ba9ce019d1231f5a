package com.fendevik.ef_android_framework.custom_ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

// -----------------------------------------------------------------------------------------------
/**
 * A TextView whose resizeText shrinks the text size until the text fits the view. It resizes
 * only when resizeText is called, always starting again from the requested size, so shorter text
 * grows back.
 */
public class AutoResizeTextView extends TextView
{
	// --------------------------------------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------------------------------------
	private static final float MIN_TEXT_SIZE_SP = 8;
	
	// No field initialisers: the TextView constructor already calls into overridden methods, and
	// an initialiser would run after that and overwrite what they stored.
	private float mRequestedTextSize;	// px
	private boolean mResizePending;
	
	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public AutoResizeTextView(Context context)
	{
		super(context);
		mRequestedTextSize = getTextSize();
	}
	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRequestedTextSize = getTextSize();
	}
	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mRequestedTextSize = getTextSize();
	}
	
	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------
	@Override
	public void setTextSize(int unit, float size)
	{
		// setTextSize(float) comes through here too. The size given is the one resizing starts
		// from; resizing itself goes to super directly so it never changes it.
		super.setTextSize(unit, size);
		mRequestedTextSize = getTextSize();
	}
	
	/**
	 * Puts the requested size back and fits the text at the next layout, when the view's size
	 * for this text is known (a view that is not laid out yet, or is wrap_content, only knows it
	 * then).
	 */
	public void resizeText()
	{
		if (mRequestedTextSize > 0 && getTextSize() != mRequestedTextSize)
		{
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRequestedTextSize);
		}
		
		mResizePending = true;
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (mResizePending)
		{
			fitText();
		}
	}
	
	private void fitText()
	{
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		
		// Without a size there is nothing to fit yet; the resize stays pending.
		if (width <= 0 || height <= 0)
		{
			return;
		}
		mResizePending = false;
		
		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
			getResources().getDisplayMetrics());
		
		float textSize = mRequestedTextSize;
		while (textSize > minTextSize && !textFits(textSize, width, height))
		{
			textSize = Math.max(textSize - 1, minTextSize);
		}
		
		if (textSize != getTextSize())
		{
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	/**
	 * The text fits when its lines are no taller than the view, no more than maxLines, and no
	 * word had to be broken across lines.
	 */
	@SuppressWarnings("deprecation")
	private boolean textFits(float textSize, int width, int height)
	{
		CharSequence text = getText();
		if (text == null || text.length() == 0)
		{
			return true;
		}
		
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(textSize);
		
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
			getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		
		if (layout.getHeight() > height)
		{
			return false;
		}
		if (getMaxLines() > 0 && layout.getLineCount() > getMaxLines())
		{
			return false;
		}
		for (int i = 0; i < layout.getLineCount() - 1; i++)
		{
			int end = layout.getLineEnd(i);
			char last = text.charAt(end - 1);
			if (end < text.length() && !Character.isWhitespace(last) && last != '-'
				&& !Character.isWhitespace(text.charAt(end)))
			{
				return false;
			}
		}
		
		return true;
	}
}
