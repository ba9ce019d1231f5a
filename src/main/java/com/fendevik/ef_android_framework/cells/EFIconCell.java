/*
 * Base cell carrying an ImageView (id image_view) and a TextView (id text_view), both looked up in
 * onFinishInflate after EFBaseCell finds the container. Callers fill them through the getters,
 * which return null before inflation completes, and set the corners through the inherited
 * setRoundedCorners.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevik.pokerthis.R;

public class EFIconCell extends EFBaseCell {
    private TextView mTextView;
    private ImageView mImageView;

    public EFIconCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFIconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFIconCell(Context context) {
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
