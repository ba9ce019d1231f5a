package com.fendevik.pokerthis.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Touch surface over the board. The blocks are its children; it draws nothing itself. Touches
 * are reported to the delegate in the tracker's own pixels.
 */
public class PTTrackerView extends RelativeLayout {

	public interface PTTrackerViewDelegate {

		void trackerViewDownAtPoint(float x, float y);

		void trackerViewMovedAtPoint(float x, float y);

		void trackerViewUpAtPoint(float x, float y);
	}

	private PTTrackerViewDelegate mDelegate;
	private boolean mDisabled;
	/**
	 * True between a reported down and its up, so a move or up is never reported without its down.
	 */
	private boolean mTracking;

	public PTTrackerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PTTrackerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTTrackerView(Context context) {
		super(context);
	}

	public void setDelegate(PTTrackerViewDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * From now on touches are ignored and nothing is reported. There is no way back.
	 */
	public void disable() {
		mDisabled = true;
		mTracking = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The blocks never get the touches, so they cannot swallow a down.
		return !mDisabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (mDisabled) {
			return false;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTracking = true;
				mDelegate.trackerViewDownAtPoint(ev.getX(), ev.getY());
				break;

			case MotionEvent.ACTION_MOVE:
				if (mTracking) {
					// A fast swipe batches points; each is reported so no crossed cell is skipped.
					for (int i = 0; i < ev.getHistorySize(); i++) {
						mDelegate.trackerViewMovedAtPoint(ev.getHistoricalX(i), ev.getHistoricalY(i));
					}
					mDelegate.trackerViewMovedAtPoint(ev.getX(), ev.getY());
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag ends like a release, so the game does not stay in the middle of
				// building a hand.
				if (mTracking) {
					mTracking = false;
					mDelegate.trackerViewUpAtPoint(ev.getX(), ev.getY());
				}
				break;
		}

		return true;
	}
}
