/*
 * Gives the auto-resizing text view a configurable font. XML attributes choose between the detail
 * and default font string resources or name a font directly, and they can turn resizing off.
 * setText calls resizeText after each change while resizing is on.
 */
package com.fendevik.ef_android_framework.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.pokerthis.R;

// -----------------------------------------------------------------------------------------------
public class EFTextView extends AutoResizeTextView
{
	// --------------------------------------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------------------------------------
	private boolean mDetailTypeface;
	/**
	 * Starts true, but any setText made from the superclass constructor runs before this
	 * initializer and so does not resize.
	 */
	private boolean mAutoResize = true;
	
	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public EFTextView(Context context)
	{
		super(context);
		setTypeface((String)null);
	}
	public EFTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		processAttributeSet(context, attrs);
	}
	public EFTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		processAttributeSet(context, attrs);
	}
	
	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------
	public void setAutoResize(boolean val)
	{
		mAutoResize = val;
	}
	public void setDetailTypeface(boolean detailTypeFace)
	{
		// Only stored; it takes effect at the next setTypeface call with null.
		mDetailTypeface = detailTypeFace;
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		super.setText(text, type);
		
		if(mAutoResize)
		{
			resizeText();
		}
	}
	
	public void setTypeface(String fontType)
	{
		if(fontType == null)
		{
			// A null font falls back to the detail or default font string resource, depending on
			// the flag.
			if(mDetailTypeface)
			{
				fontType = getContext().getString(R.string.font_type_detail);
			}
			else
			{
				fontType = getContext().getString(R.string.font_type_default);
			}
		}
		
		EFTextHelper.setTypefaceForView(this, fontType);
	}
	
	private void processAttributeSet(Context context, AttributeSet attrs)
	{
		TypedArray attributeArray = context.obtainStyledAttributes(
			attrs, R.styleable.EFTextView);
		
		boolean detailTypeface = attributeArray.getBoolean(0, false);
		// Set before setTypeface so that a missing font attribute picks the right fallback.
		setDetailTypeface(detailTypeface);
		
		String fontType = attributeArray.getString(1);
		setTypeface(fontType);
		
		// Resizing stays on unless the attribute turns it off.
		boolean autoResize = attributeArray.getBoolean(2, true);
		setAutoResize(autoResize);
		attributeArray.recycle();
	}
}
