/*
 * Finds the hint row's image view and its title and description text views once the cell's layout
 * is inflated, then hands them out through getters.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.pokerthis.R;

/**
 * Holds the image and two text views of one hint row for the caller to fill.
 */
public class PTHintInfoCell extends EFBaseCell {
	/**
	 * The getters return these fields, which stay null until onFinishInflate has run, or if the
	 * layout has no view with the matching id.
	 */
	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mDescriptionTextView;

	//
	// Constructor
	//

	public PTHintInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTHintInfoCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTHintInfoCell(Context context) {
		super(context);
	}

	//
	// Accessors
	//

	public ImageView getImageView() {
		return mImageView;
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public TextView getDescriptionTextView() {
		return mDescriptionTextView;
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The lookups must follow super.onFinishInflate, and each cast throws if the view with
		// that id is of another type.
		mImageView = (ImageView)findViewById(R.id.image_view);
		mTitleTextView = (TextView)findViewById(R.id.title_text_view);
		mDescriptionTextView = (TextView)findViewById(R.id.description_text_view);
	}
}
