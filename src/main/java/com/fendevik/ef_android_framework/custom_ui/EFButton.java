/*
 * Makes a Button whose font and background states come from custom XML attributes or setters.
 * Every constructor applies a font, using the button font string resource when none is given. The
 * XML constructors also read three background resource ids and install them as state drawables
 * through EFViewHelper.
 */
package com.fendevik.ef_android_framework.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

// -----------------------------------------------------------------------------------------------
public class EFButton extends Button
{
	// --------------------------------------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------------------------------------
	private int mNormalBgResId;
	private int mActiveBgResId;
	private int mDisabledBgResId;
	
	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public EFButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		processAttributeSet(context, attrs);
	}
	public EFButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		processAttributeSet(context, attrs);
	}
	public EFButton(Context context)
	{
		super(context);
		// Built in code, the button gets only the default font; its background ids stay 0 until a
		// setter is called.
		setTypeface((String)null);
	}

	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------
	public void setNormalBgResId(int resId)
	{
		mNormalBgResId = resId;
		// Reapplies all three ids, so each setter rebuilds the whole background, with 0 for any id
		// not yet set.
		setBackgroundDrawable();
	}
	public void setActiveBgResId(int resId)
	{
		mActiveBgResId = resId;
		setBackgroundDrawable();
	}
	public void setDisabledBgResId(int resId)
	{
		mDisabledBgResId = resId;
		setBackgroundDrawable();
	}

	public void setTypeface(String fontType)
	{
		// A null font name falls back to the font_type_button string resource.
		EFTextHelper.setTypefaceForView(this, (fontType==null?getContext().getString(R.string.font_type_button):fontType));
	}
	
	private void processAttributeSet(Context context, AttributeSet attrs)
	{
		TypedArray attributeArray = context.obtainStyledAttributes(
			attrs, R.styleable.EFButton);

		// Indices follow the attribute order in R.styleable.EFButton: font, then normal, active
		// and disabled backgrounds; missing ones read as null or 0.
		String fontType = attributeArray.getString(0);
		setTypeface(fontType);
		
		mNormalBgResId = attributeArray.getResourceId(1, 0);
		mActiveBgResId = attributeArray.getResourceId(2, 0);
		mDisabledBgResId = attributeArray.getResourceId(3, 0);
		// Recycled once every value has been copied out; the background is then built from the
		// copied fields.
		attributeArray.recycle();
		setBackgroundDrawable();
	}
	private void setBackgroundDrawable()
	{
		EFViewHelper.setBackgroundDrawableStates(this, mNormalBgResId, mActiveBgResId, 
				mDisabledBgResId);
	}
}
