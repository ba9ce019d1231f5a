/*
 * Header-style cell with the same two children as the icon cell, an ImageView from image_view and
 * a TextView from text_view. Both are resolved in onFinishInflate, after the superclass call finds
 * the container, and the getters hand them to callers for filling; before inflation they return
 * null.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevik.pokerthis.R;

public class EFIconHeaderCell extends EFBaseCell {
    private ImageView mImageView;
    private TextView mTextView;

    public EFIconHeaderCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFIconHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFIconHeaderCell(Context context) {
        super(context);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = (ImageView)findViewById(R.id.image_view);
        mTextView = (TextView)findViewById(R.id.text_view);
    }
}
