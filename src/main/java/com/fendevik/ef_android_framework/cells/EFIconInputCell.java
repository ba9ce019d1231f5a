/*
 * Input cell pairing an ImageView (id image_view) with an EditText (id edit_text), both fetched in
 * onFinishInflate once EFBaseCell has resolved its container. Callers read and write the entered
 * text through getEditText; the getters return null until inflation has finished, and rounding
 * comes from the inherited setRoundedCorners.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import com.fendevik.pokerthis.R;

public class EFIconInputCell extends EFBaseCell {
    private ImageView mImageView;
    private EditText mEditText;

    public EFIconInputCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EFIconInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EFIconInputCell(Context context) {
        super(context);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImageView = (ImageView)findViewById(R.id.image_view);
        mEditText = (EditText)findViewById(R.id.edit_text);
    }
}
