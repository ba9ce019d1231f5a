package com.fendevik.pokerthis.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.fendevik.pokerthis.R;

import java.util.ArrayList;

/**
 * Dims everything except the holes. The holes are in the parent's coordinates, so the mask fills
 * its parent from (0, 0). It never takes touches: taps reach the tutorial view and, in hand
 * frames, the board underneath.
 */
public class PTTutorialMaskView extends View {

	private ArrayList<RectF> mHoles;
	private Paint mPaint;

	public PTTutorialMaskView(Context context) {
		super(context);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.black_overlay));
	}

	/**
	 * Null or empty dims everything.
	 */
	public void setHoles(ArrayList<RectF> holes) {
		mHoles = (holes != null ? new ArrayList<RectF>(holes) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Inverse winding fills everything outside the hole rectangles.
		Path path = new Path();
		path.setFillType(Path.FillType.INVERSE_WINDING);

		if (mHoles != null) {
			for (RectF hole : mHoles) {
				path.addRect(hole, Path.Direction.CW);
			}
		}

		canvas.drawPath(path, mPaint);
	}
}
