/*
 * Pairs a check box with a label as a list cell; it only locates its two child views after
 * inflation and exposes them, leaving checked state and text to the caller.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendevik.pokerthis.R;

// -----------------------------------------------------------------------------------------------
public class EFSwitchCell extends EFBaseCell
{
	// --------------------------------------------------------------------------------------------
	// Views
	// --------------------------------------------------------------------------------------------
	private CheckBox mCheckBox;
	private TextView mTextView;

	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public EFSwitchCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public EFSwitchCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public EFSwitchCell(Context context)
	{
		super(context);
	}

	// --------------------------------------------------------------------------------------------
	// Getters and Setters
	// --------------------------------------------------------------------------------------------
	public CheckBox getCheckBox()
	{
		// Null until onFinishInflate has run, which happens when the cell is built from layout
		// XML.
		return mCheckBox;
	}
	public TextView getTextView()
	{
		return mTextView;
	}

	// --------------------------------------------------------------------------------------------
	// Event handlers
	// --------------------------------------------------------------------------------------------
	@Override
	protected void onFinishInflate()
	{
		// Let the base class do any work
        super.onFinishInflate();
        
        // Both views are found by id in the inflated layout, so the layout must contain check_box
        // and text_view; a missing id leaves its field null.
        mCheckBox = (CheckBox)findViewById(R.id.check_box);
        mTextView = (TextView)findViewById(R.id.text_view);
	}
}
