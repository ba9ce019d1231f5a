/*
 * A pop-up that shows the current user's high score, with an OK button that dismisses it.
 * onFinishInflate finds the container, fills the text from the PTUser returned by
 * EFConfig.getUser, wires the button to close and plays the open animation. close plays a shrink
 * animation and, when it ends, posts the removal of this whole view from its parent.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTUser;

public class PTHighScoreView extends RelativeLayout {
	// Variables
	private ViewGroup mContainer;
	private TextView mTextView;
	private Button mOkButton;
	
	// Constructor
	public PTHighScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTHighScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTHighScoreView(Context context) {
		super(context);
	}
	
	// Common
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContainer = (ViewGroup) findViewById(R.id.container);
		this.setUpTextView();
		this.setUpOkButton();
		this.open();
	}
	
	// Common
	private void setUpTextView() {
		mTextView = (TextView) findViewById(R.id.text_view);
		PTUser user = (PTUser) EFConfig.getUser();
		// The cast requires getUser to return a PTUser. A high score of 1200 shows as "$1200".
		mTextView.setText("$" + Integer.toString(user.getHighScore()));
	}
	
	private void setUpOkButton() {
		mOkButton = (Button) findViewById(R.id.ok_button);
		mOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PTHighScoreView.this.close();
			}
		});	
	}
	
	// Animation
	private void open() {
		Animation animation;
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_open);
		mContainer.startAnimation(animation);
	}
	
	public void close() {
		Animation animation;
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_close);
		
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The parent is read when the animation ends, so the view must still be attached
				// at that moment for the removal to run.
				final ViewGroup parent = (ViewGroup) PTHighScoreView.this.getParent();
				// Posting to the parent moves the removal out of the animation callback.
				parent.post(new Runnable() {
					@Override
					public void run() {
						parent.removeView(PTHighScoreView.this);
					}
				});
			}
		});
		
		// Only the inner container is animated; this view is removed only after the animation
		// finishes.
		mContainer.startAnimation(animation);
	}
}
