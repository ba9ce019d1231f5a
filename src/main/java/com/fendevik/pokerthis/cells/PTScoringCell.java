/*
 * A list cell with three text views, for a hand's name, its score and a description, which callers
 * fill through the getters. The views are found in onFinishInflate, so the getters return null
 * until it has run. clipPath returns the canvas it is given without changing it.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.pokerthis.R;

public class PTScoringCell extends EFBaseCell {
	private TextView mHandTextView;
	private TextView mScoreTextView;
	private TextView mDescriptionLabel;

	//
	// Constructor
	//

	public PTScoringCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTScoringCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTScoringCell(Context context) {
		super(context);
	}

	//
	// Accessors
	//

	public TextView getHandTextView() {
		return mHandTextView;
	}

	public TextView getScoreTextView() {
		return mScoreTextView;
	}

	public TextView getDescriptionTextView() {
		return mDescriptionLabel;
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// findViewById returns null for an id that is not in this cell's layout, so the field
		// would stay null.
		mHandTextView = (TextView)findViewById(R.id.hand_text_view);
		mScoreTextView = (TextView)findViewById(R.id.score_text_view);
		mDescriptionLabel = (TextView)findViewById(R.id.description_text_view);
	}

	@Override
	protected Canvas clipPath(Canvas canvas) {
		return canvas;
	}
}
