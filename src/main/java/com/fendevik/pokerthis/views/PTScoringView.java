/*
 * Once inflated, finds its list and back button, fills the list through a PTScoringViewAdapter
 * built from this view and the list, and wires the button to ask the delegate to close. Only the
 * first press reaches the delegate, because nothing in this class clears mLoading.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.adapters.PTScoringViewAdapter;

/**
 * Scoring screen with a list of hand types and a back button. Closing is left to the delegate.
 */
public class PTScoringView extends RelativeLayout {
	// Variables
	private ListView mListView;
	private PTScoringViewAdapter mAdapter;
	private Button mBackButton;
	private PTHintViewFlipDelegate mDelegate;
	private boolean mLoading;	// Prevent double clicks
	
	// Constructor
	public PTScoringView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTScoringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTScoringView(Context context) {
		super(context);
	}
	
	public void setDelegate(PTHintViewFlipDelegate delegate) {
		mDelegate = delegate;
	}
	
	// Common
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so findViewById here finds list_view and
		// back_button.
		this.setUpListView();
		this.setUpBackButton();
	}
	
	private void setUpListView() {
		mListView = (ListView) findViewById(R.id.list_view);
		this.setUpAdapter();	
	}
	
	private void setUpAdapter() {
		// Relies on setUpListView having assigned mListView just before, since setAdapter is
		// called on it.
		mAdapter = new PTScoringViewAdapter(this, mListView);
		mListView.setAdapter(mAdapter);
	}
	
	private void setUpBackButton() {
		mBackButton = (Button) findViewById(R.id.back_button);
		
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PTScoringView.this.backButtonPressed(v);
			}
		});
	}
	
	// Action events
	private void backButtonPressed(View view) {
		if (!mLoading) {
			mLoading = true;
			// The delegate must be set before the first press; a null one throws here.
			mDelegate.hintViewFlipClose(this);
		}
	}
}
