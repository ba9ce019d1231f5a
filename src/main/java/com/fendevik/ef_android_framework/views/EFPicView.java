/*
 * An image view that loads a picture from a URL. It shows a placeholder first and swaps in the
 * bitmap if the download succeeds. A single EFAsyncImage loader is made on the first real URL and
 * reused for each later URL, taking the delay and cache that were set before it was made.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.utilities.EFAsyncImage;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.pokerthis.R;

public class EFPicView extends RelativeLayout {

    private ImageView mImageView;
    private EFAsyncImage mImageLoader;
    /**
     * Both are passed to the loader only when it is created, so changing them after the first real
     * URL has no effect on it.
     */
    private long mDelay;
    private EFDataCache mCache;

    public EFPicView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EFPicView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EFPicView(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.image_view);
    }

    public ImageView getImageView()
    {
        return mImageView;
    }

    public long getDelay()
    {
        return mDelay;
    }

    public void setDelay(long delay)
    {
        mDelay = delay;
    }

    public EFDataCache getCache()
    {
        return mCache;
    }

    public void setCache(EFDataCache cache)
    {
        mCache = cache;
    }

    public void setImageFromUrl(String urlString)
    {
        // The placeholder is set on every call, so a slow or failed load never leaves the previous
        // picture showing.
        mImageView.setImageResource(R.drawable.no_pic);

        // Null, empty, or the literal text "null" all count as no picture; any load already in
        // progress is cancelled so it cannot overwrite the placeholder.
        if (urlString == null || urlString.length() <= 0 || urlString.equals("null")) {
            if (mImageLoader != null) {
                mImageLoader.cancel();
            }

            return;
        }

        if (mImageLoader == null) {
            // The loader is built only here, on the first usable URL; later calls go to the else
            // branch and reuse it.
            mImageLoader = new EFAsyncImage(urlString, new EFAsyncImage.EFAsyncImageCallback() {
                @Override
                public void success(Bitmap bitmap)
                {
                    mImageView.setImageBitmap(bitmap);
                }

                @Override
                public void failure()
                {

                }
            }, mDelay, mCache);
        } else {
            mImageLoader.setUrl(urlString);
            mImageLoader.load();
        }
    }
}
