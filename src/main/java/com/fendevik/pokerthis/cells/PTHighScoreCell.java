/*
 * A game cell that adds a high-score text view for callers to fill and cuts the cell's own
 * population down to its button. populate only runs populateButton, so the round image and the
 * rest of PTGameCell's population are skipped. setCache and swiped are overridden to do nothing.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.pokerthis.R;

public class PTHighScoreCell extends PTGameCell {
	private TextView mHighScoreTextView;

	//
	// Constructors
	//

	public PTHighScoreCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTHighScoreCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTHighScoreCell(Context context) {
		super(context);
	}

	//
	// Accessors
	//

	public TextView getHighScoreTextView() {
		return mHighScoreTextView;
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHighScoreTextView = (TextView)findViewById(R.id.high_score_text_view);
	}

	//
	// Cache
	//

	@Override
	public void setCache(EFDataCache cache) {
	}

	//
	// Populate
	//

	@Override
	protected void populate() {
		populateButton();
	}

	//
	// Actions
	//

	@Override
	protected void swiped() {
	}
}
