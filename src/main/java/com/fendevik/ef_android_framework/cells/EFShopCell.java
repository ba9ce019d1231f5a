/*
 * Shows one shop item as a list cell: an icon, a title and a buy button styled for either in-app
 * credits or a store price. setShopItem is the single entry point. It runs formatTextView,
 * formatIcon and formatButton in turn, then the updateEnableButton hook, and all of them read
 * mShopItem and the child views found in onFinishInflate, so the cell must be inflated before an
 * item is set. Remote icons go through one EFAsyncImage per cell, which is reused when the cell
 * shows another item, and button taps reach the delegate as shopCellBuy.
 */
package com.fendevik.ef_android_framework.cells;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.models.EFShopItem;
import com.fendevik.ef_android_framework.utilities.EFAsyncImage;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;

// -----------------------------------------------------------------------------------------------
public class EFShopCell extends EFBaseCell
{
	// --------------------------------------------------------------------------------------------
	// Delegate
	// --------------------------------------------------------------------------------------------
	public interface EFShopCellDelegate
	{
		/**
		 * Receives the cell itself, so the receiver can read the item through getShopItem.
		 */
		public void shopCellBuy(EFShopCell cell);
	}

	// --------------------------------------------------------------------------------------------
	// Properties
	// --------------------------------------------------------------------------------------------
	protected EFShopItem mShopItem;
	/**
	 * Protected so subclasses can restyle it, for example in updateEnableButton; assigned in
	 * setUpButton during inflation.
	 */
	protected Button mButton;
	private EFShopCellDelegate mDelegate;

	// --------------------------------------------------------------------------------------------
	// Views
	// --------------------------------------------------------------------------------------------
	private ImageView mImageView;
	private TextView mTextView;

	// --------------------------------------------------------------------------------------------
	// Image fetching
	// --------------------------------------------------------------------------------------------
	private EFAsyncImage mImageLoader;
	/**
	 * Handed to the image loader only when the loader is first created, so it must be set before
	 * the first remote icon; a later setCache does not reach an existing loader.
	 */
	private EFDataCache mCache;

	// --------------------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------------------
	public EFShopCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public EFShopCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public EFShopCell(Context context)
	{
		super(context);
	}

	// --------------------------------------------------------------------------------------------
	// Getters and Setters
	// --------------------------------------------------------------------------------------------
	public void setDelegate(EFShopCellDelegate delegate)
	{
		mDelegate = delegate;
	}
	public EFShopItem getShopItem()
	{
		return mShopItem;
	}
	public void setShopItem(EFShopItem shopItem)
	{
		mShopItem = shopItem;

		// A null item is stored, but every view keeps showing whatever the previous item put
		// there.
		if(mShopItem != null)
		{
			formatTextView();
			formatIcon();
			formatButton();
			
			// Runs last so an override sees the button already styled for the new item.
			updateEnableButton();
		}
	}

	public ImageView getImageView()
	{
		return mImageView;
	}
	public TextView getTextView()
	{
		return mTextView;
	}
	public Button getButton()
	{
		return mButton;
	}
	public void setCache(EFDataCache cache)
	{
		mCache = cache;
	}

	// --------------------------------------------------------------------------------------------
	// Event handlers
	// --------------------------------------------------------------------------------------------
	@Override
	protected void onFinishInflate()
	{
		// Let the base class do any work
        super.onFinishInflate();

        // Looked up here rather than in the constructors because child views exist only once
        // inflation is done; every format method depends on these fields.
        mImageView = (ImageView)findViewById(R.id.image_view);
        mTextView = (TextView)findViewById(R.id.text_view);
        setUpButton();
	}

	// --------------------------------------------------------------------------------------------
	// Utilities
	// --------------------------------------------------------------------------------------------
	private void setUpButton()
	{
		mButton = (Button)findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				buyButtonPressed(v);
			}
		});
	}

// --------------------------------------------------------------------------------------------
	private void setButtonIcon(int resource)
	{
		Drawable coinIcon;
		
		// Zero means no icon: the drawable and its padding are cleared and the text is centered,
		// as store-priced items use.
		if(resource == 0)
		{
			mButton.setCompoundDrawables(null, null, null, null);
			mButton.setPadding(0, 0, 0, 0);
			mButton.setCompoundDrawablePadding(0);
			mButton.setGravity(android.view.Gravity.CENTER);
		}
		else
		{
			coinIcon = getResources().getDrawable(resource);
			
			// The cast requires the button's parent to be a RelativeLayout, and the sizing below
			// needs the height to be a fixed pixel size, not a wrap or match constant.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mButton.getLayoutParams();
			int targetIconMarginDp = 6;
			
			if(EFScreenHelper.atLeastLarge())
			{
				// Larger screens get a wider margin around the icon.
				targetIconMarginDp = 10;
			}
			
			int targetIconMargin = (int)EFScreenHelper.dpToPx(getResources(), targetIconMarginDp);
			int targetHeight = layoutParams.height - targetIconMargin;
			
			int iconWidth = coinIcon.getIntrinsicWidth();
			int iconHeight = coinIcon.getIntrinsicHeight();
			// Scales the icon to the button height minus the margin, keeping its aspect ratio.
			// Example: a 12px margin and a 96px button give targetHeight 84; a 40x50 icon then
			// gets scale 1.68 and bounds 67x84, with 6px left padding and 6px between icon and
			// text.
			float scale = (float)targetHeight/(float)iconHeight;
			
			coinIcon.setBounds(0, 0, (int)(iconWidth*scale), (int)(iconHeight*scale));
			
			mButton.setPadding(targetIconMargin/2, 0, 0, 0);
			mButton.setCompoundDrawablePadding(targetIconMargin/2);
			mButton.setCompoundDrawables(coinIcon, null, null, null);
			mButton.setGravity(android.view.Gravity.LEFT|android.view.Gravity.CENTER_VERTICAL);
		}
	}

	// --------------------------------------------------------------------------------------------
	protected int colorForHighlightedButton()
	{
		// Subclasses override this to supply the pressed text color; the base version logs a
		// warning and returns white.
		Log.w(getClass().getName(), "NOT IMPLEMENTED - colorForHighlightedButton");
		
		return Color.WHITE;
	}
	private void formatButton()
	{
		// Credit-priced items show their integer cost beside a credits icon; types other than the
		// two handled here leave the button as it was.
		if(mShopItem.getType() == EFShopItem.EFShopItemType.LOCAL)
		{
			setButtonIcon(R.drawable.hvc_credits_btn_icon);
			
			String costString = Integer.toString(mShopItem.getCost());
			mButton.setText(costString);
			
			EFTextHelper.setColorsForView(mButton, Color.WHITE, colorForHighlightedButton());
			
			EFViewHelper.setBackgroundDrawableStates(mButton, 
					R.drawable.hvc_credits_btn, R.drawable.hvc_credits_btn_active);
		}
		else if(mShopItem.getType() == EFShopItem.EFShopItemType.STORE_KIT)
		{
			setButtonIcon(0);
			
			// Stays empty while store details are absent, so the button shows no price until the
			// item is set again with details.
			String costString = "";
			
			if(mShopItem.getSkuDetails() != null)
			{
				costString = mShopItem.getSkuDetails().getPrice();
			}
			
			mButton.setText(costString);
			
			EFTextHelper.setColorsForView(mButton, Color.WHITE, colorForHighlightedButton());
			
			EFViewHelper.setBackgroundDrawableStates(mButton, 
					R.drawable.hvc_cash_btn, R.drawable.hvc_cash_btn_active);
		}
	}

	private void formatTextView()
	{
		// An explicit label wins over the store title; with neither, the previous text remains,
		// which matters when cells are reused.
		if(mShopItem.getLabel() != null)
		{
			mTextView.setText(mShopItem.getLabel());
		}
		else if(mShopItem.getSkuDetails() != null)
		{
			mTextView.setText(mShopItem.getSkuDetails().getTitle());
		}
	}

	// --------------------------------------------------------------------------------------------
	// Loading icon graphic
	// --------------------------------------------------------------------------------------------
	private void setIconImage(Drawable drawable)
	{
		mImageView.setImageDrawable(drawable);
	}
	private void formatIcon()
	{
		if(EFAsyncImage.isRemoteImage(mShopItem.getIcon()))
		{
			String urlStr = EFAsyncImage.urlWithModifier(mShopItem.getIcon());
			
			// The first remote icon creates the loader with the URL, the callback, 100L and
			// mCache; later remote icons on the same cell reuse it by swapping the URL and calling
			// load.
			if(mImageLoader == null)
			{
				mImageLoader = new EFAsyncImage(urlStr, new EFAsyncImage.EFAsyncImageCallback() {
					@Override
					public void success(Bitmap image)
					{
						// Wraps the bitmap with this view's resources so the drawable takes the
						// screen's density.
						setIconImage(new BitmapDrawable(getResources(), image));
					}
					@Override
					public void failure()
					{
						// Do nothing
					}
				}, 100L, mCache);
			}
			else
			{
				mImageLoader.setUrl(urlStr);
				mImageLoader.load();
			}
		}
		else
		{
			if(mImageLoader != null)
			{
				// Stops the loader's work for an earlier remote icon before a bundled one is
				// shown.
				mImageLoader.cancel();
			}

			Drawable drawable;
			
			Resources resources = getResources();
			// The icon string is used as a drawable resource name in this app's package;
			// getIdentifier returns 0 when there is no such drawable, and the image is then
			// cleared with null.
			int resourceId = resources.getIdentifier(mShopItem.getIcon(), "drawable", getContext().getPackageName());
			if(resourceId != 0)
			{
				drawable = resources.getDrawable(resourceId);
			}
			else
			{
				drawable = null;
			}
			
			setIconImage(drawable);
		}
	}

	// --------------------------------------------------------------------------------------------
	protected void updateEnableButton()
	{
		// Hook for subclasses to enable or disable the button for the current item; the base
		// version only logs a warning.
		Log.w(getClass().getName(), "NOT IMPLEMENTED - updateEnableButton");
	}
	
	// --------------------------------------------------------------------------------------------
	// Button handlers
	// --------------------------------------------------------------------------------------------
	public void buyButtonPressed(View view)
	{
		// setDelegate must be called before the first tap, because the delegate is used without a
		// check.
		mDelegate.shopCellBuy(this);
	}
}
