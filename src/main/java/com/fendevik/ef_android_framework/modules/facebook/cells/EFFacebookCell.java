/*
 * A list cell that shows a name, a caption and a remotely loaded picture. The three child views
 * are looked up in onFinishInflate, so the getters and setImageFromUrl work only on a cell
 * inflated from a layout. setImageFromUrl resets the placeholder, then creates one EFAsyncImage on
 * the first real URL and reuses it afterwards. Call setCache before the first image load, because
 * the cache is passed to the loader only when it is built.
 */
package com.fendevik.ef_android_framework.modules.facebook.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.utilities.EFAsyncImage;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.pokerthis.R;

public class EFFacebookCell extends EFBaseCell {
	private ImageView mImageView;
	/**
	 * Created on the first non-empty URL and then retargeted on each rebind, so a recycled cell
	 * keeps one loader.
	 */
	private EFAsyncImage mImageLoader;

	private TextView mNameTextView;
	private TextView mCaptionTextView;
	
	/**
	 * Passed to the loader only at construction; a later setCache does not reach an existing
	 * loader.
	 */
	private EFDataCache mCache;

	public EFFacebookCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EFFacebookCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EFFacebookCell(Context context) {
		super(context);
	}

	public void setCache(EFDataCache cache) {
		mCache = cache;
	}
	
	public TextView getNameTextView() {
		return mNameTextView;
	}

	public TextView getCaptionTextView() {
		return mCaptionTextView;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mImageView = (ImageView) findViewById(R.id.image_view);
		mNameTextView = (TextView) findViewById(R.id.name_text_view);
		mCaptionTextView = (TextView) findViewById(R.id.caption_text_view);
	}

	@Override
	protected Canvas clipPath(Canvas canvas) {
		// Returns the canvas untouched, so this cell applies no clip path of its own.
		return canvas;
	}

	public void setImageFromUrl(String url) {
		// The placeholder goes in first, so a rebound cell does not show the previous row's
		// picture while loading or when there is no URL.
		mImageView.setImageResource(R.drawable.no_pic);
		
    	// Null, empty or the literal text "null" counts as no picture; any pending load is
    	// cancelled so its result cannot replace the placeholder.
    	if ( url == null || url.length() <= 0 || url.equals( "null" ) ) {
    		if ( mImageLoader != null ) {
    			mImageLoader.cancel();
    		}
    		
    		return;
    	}
		
    	if ( mImageLoader == null ) {
    		mImageLoader = new EFAsyncImage( url, new EFAsyncImage.EFAsyncImageCallback() {
				@Override
				public void success(Bitmap image) {
					mImageView.setImageBitmap( image );
				}

				// On failure the placeholder set at the start stays visible.
				@Override
				public void failure() {
					
				}
			}, 300L, mCache );
    	} else {
    		// A reused loader needs its URL updated before load is called again.
    		mImageLoader.setUrl( url );
    		mImageLoader.load();
    	}
    }

}
