/*
 * A title bar that fills its title text and image from the inflated layout and adds side buttons
 * in code. Each button is sized to the bar's own height less its vertical padding, keeping the
 * drawable's aspect ratio, and is pinned to the left or right edge. The text and image views are
 * looked up in onFinishInflate, so the setters only work after inflation.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

public class EFNavigationBar extends RelativeLayout {

    private TextView mTextView;
    private ImageView mImageView;

    public EFNavigationBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EFNavigationBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EFNavigationBar(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.text_view);
        mImageView = (ImageView) findViewById(R.id.image_view);
    }

    public void setText(String text)
    {
        mTextView.setText(text);
    }

    public void setImage(Drawable drawable)
    {
        mImageView.setImageDrawable(drawable);
    }

    public void setImage(int resourceId)
    {
        mImageView.setImageResource(resourceId);
    }

    /**
     * Each call adds a new button and does not remove one added earlier.
     */
    public void setLeftButton(int resourceId, int resourceIdSelected, View.OnClickListener onClickListener)
    {
        addButton(resourceId, resourceIdSelected, onClickListener, RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void setRightButton(int resourceId, int resourceIdSelected, View.OnClickListener onClickListener)
    {
        addButton(resourceId, resourceIdSelected, onClickListener, RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private ImageButton addButton(int resourceId, int resourceIdSelected, View.OnClickListener onClickListener, int alignRule)
    {
        // create button image
        Drawable drawable = EFViewHelper.makeStateDrawable(resourceId, resourceIdSelected);
        // Sizing reads this bar's layout params, so buttons can only be added once the bar has its
        // params from inflation or its parent.
        Point size = fittedDrawableSize(drawable);

        // create button
        ImageButton imageButton = new ImageButton(getContext());
        // Zero padding lets the image use the whole fitted size instead of being shrunk by the
        // default ImageButton padding.
        imageButton.setPadding(0, 0, 0, 0);

        // add button
        RelativeLayout.LayoutParams params = new LayoutParams(size.x, size.y);
        params.addRule(alignRule);
        imageButton.setLayoutParams(params);
        addView(imageButton);

        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setImageDrawable(drawable);
        // Removing the default button background leaves only the state drawable, which shows the
        // selected image while pressed.
        EFViewHelper.setBackgroundDrawable(imageButton, null);

        imageButton.setOnClickListener(onClickListener);

        return imageButton;
    }

    /**
     * The size is worked out from the bar's declared height, not its measured height, so that
     * height must be a fixed pixel value; MATCH_PARENT or WRAP_CONTENT are negative constants and
     * would give a negative size. For example, height 100 with 10 padding top and bottom gives 80,
     * and a 40x60 drawable scales by 1.333 to 53x80.
     */
    private Point fittedDrawableSize(Drawable drawable)
    {
        LayoutParams params = (LayoutParams) this.getLayoutParams();
        int height = params.height - this.getPaddingTop() - this.getPaddingBottom();

        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = drawable.getIntrinsicHeight();

        float ratio = (float)height / (float)originalHeight;

        return new Point((int)(originalWidth * ratio), (int)(originalHeight * ratio));
    }
}
