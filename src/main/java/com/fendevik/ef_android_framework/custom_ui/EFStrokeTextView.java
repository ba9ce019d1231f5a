package com.fendevik.ef_android_framework.custom_ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

// -----------------------------------------------------------------------------------------------
/**
 * Draws its text outlined: a stroke pass in the stroke colour, then the normal fill in the text
 * colour on top.
 */
public class EFStrokeTextView extends EFTextView
{
	// --------------------------------------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------------------------------------
	private int mStrokeColor;
	private int mStrokeWidth;	// px
	private boolean mDrawingStroke;
	
	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public EFStrokeTextView(Context context)
	{
		super(context);
	}
	
	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------
	public void setStrokeColor(int color)
	{
		mStrokeColor = color;
		invalidate();
	}
	public void setStrokeWidth(int width)
	{
		mStrokeWidth = width;
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Half the stroke lies outside the glyphs, which wrap_content does not count. The view
		// grows by the stroke width and is measured again at that exact size, so the text is laid
		// out (and clipped) across the whole width and the gravity centres it.
		if (mStrokeWidth > 0)
		{
			int width = grownSize(getMeasuredWidth(), widthMeasureSpec);
			int height = grownSize(getMeasuredHeight(), heightMeasureSpec);
			
			if (width != getMeasuredWidth() || height != getMeasuredHeight())
			{
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}
	
	private int grownSize(int size, int measureSpec)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		
		if (mode == MeasureSpec.EXACTLY)
		{
			return size;
		}
		else if (mode == MeasureSpec.AT_MOST)
		{
			return Math.min(size + mStrokeWidth, MeasureSpec.getSize(measureSpec));
		}
		return size + mStrokeWidth;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mStrokeWidth > 0)
		{
			TextPaint paint = getPaint();
			Paint.Style style = paint.getStyle();
			float strokeWidth = paint.getStrokeWidth();
			Paint.Join strokeJoin = paint.getStrokeJoin();
			ColorStateList textColors = getTextColors();
			
			// TextView.onDraw takes the paint colour from the text colour, so the stroke colour is
			// set as the text colour for the first pass. setTextColor invalidates, which is
			// suppressed while drawing, or the view would redraw forever.
			mDrawingStroke = true;
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mStrokeWidth);
			paint.setStrokeJoin(Paint.Join.ROUND);
			setTextColor(mStrokeColor);
			super.onDraw(canvas);
			
			paint.setStyle(Paint.Style.FILL);
			setTextColor(textColors);
			super.onDraw(canvas);
			
			paint.setStyle(style);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeJoin(strokeJoin);
			
			mDrawingStroke = false;
		}
		else
		{
			super.onDraw(canvas);
		}
	}
	
	@Override
	public void invalidate()
	{
		if (!mDrawingStroke)
		{
			super.invalidate();
		}
	}
}
