/*
 * Shows one card as a block. After inflation binds its five child image views, setCard either
 * shows the wild image alone or picks value, suit, face and modifier drawables by building
 * resource names from the card, then resets the background. activate, deactivate, correct and
 * wrong swap the background drawable to show state. The EF position and size setters hold floats
 * that updateLayoutParams turns into integer margins and size, while onDraw scales drawing from a
 * 25 dp design size to the stored width and height.
 */
package com.fendevik.pokerthis.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTCard;

import java.util.Locale;

/*
 * Utility Classes:
 * 
 * + Constructs everything necessary for the block.
 * 
 * Variables:
 * 
 * + card: The PTCard represented by the block.
 * + wild: If the block is spawned as a wild or not.
 * + valueImageView: The image view containing the card value image.
 * + suitImageView: The image view containing the card suit image.
 * 
 * Methods:
 * 
 * + Sets a card to display for the block.
 * + Standard setters and getters.
 * + Defines functions activate, deactivate, correct and wrong for visuals.
 */

public class PTBlockView extends RelativeLayout {
    
    private PTCard                                  mCard;
    
    /**
     * Set only by setCard and read by deactivate to choose between the wild and plain backgrounds.
     */
    private boolean                                 mWild;
    
    private ImageView                               mWildImageView;
    
    private ImageView                               mValueImageView;
    
    private ImageView                               mSuitImageView;
    
    private ImageView                               mRoyalImageView;
    
    private ImageView                               mModifierImageView;
    
    // Position and size used for layout and drawing
    private float                                   mX;
    private float                                   mY;
    private float                                   mOffsetX;
    /**
     * Added to mX and mY only when margins are computed; the stored position itself excludes them.
     */
    private float                                   mOffsetY;
    private float                                   mWidth;
    private float                                   mHeight;
    
    public PTBlockView(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        
        // A ViewGroup skips onDraw by default; clearing this flag makes the scaling in onDraw run.
        setWillNotDraw(false);
        
    }

    public PTBlockView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
        setWillNotDraw(false);
        
    }

    public PTBlockView(Context context) {
        
        super(context);
        
        setWillNotDraw(false);
        
    }
    
    public ImageView getModifierImageView() {
        
        return mModifierImageView;
        
    }
    
    public PTCard getCard() {
        
        return mCard;
        
    }
    
    /**
     * Requires onFinishInflate to have run, since the image views are dereferenced here; a null
     * card fails on the first getValue call.
     */
    public void setCard(PTCard card) {

        mCard = card;
        
        if (mCard.getValue() == PTCard.PTCardValue.WILD) {
        
            mWild = true;
        
            mWildImageView.setVisibility(View.VISIBLE);
            mValueImageView.setVisibility(View.GONE);
            mSuitImageView.setVisibility(View.GONE);
            mRoyalImageView.setVisibility(View.GONE);
            mModifierImageView.setVisibility(View.GONE);
            
        } else {
            
            mWild = false;
            
            mWildImageView.setVisibility(View.GONE);
            
            Resources resources = getResources();
            
            final String packageName = getContext().getPackageName();
            
            final PTCard.PTCardSuit suit = mCard.getSuit();
            
            // Spades and clubs take the _black value image and every other suit takes the _red
            // one; the name is bv_, then the lowercased value string, then that suffix.
            // getIdentifier returns 0 when no drawable has that name.
            if (suit == PTCard.PTCardSuit.SPADE || suit == PTCard.PTCardSuit.CLUB) {
                
                mValueImageView.setImageResource(resources.getIdentifier("bv_" + mCard.getValue().strValue.toLowerCase(Locale.ENGLISH) + "_black", "drawable", packageName));
                
            } else {
                
                mValueImageView.setImageResource(resources.getIdentifier("bv_" + mCard.getValue().strValue.toLowerCase(Locale.ENGLISH) + "_red", "drawable", packageName));
                
            }
            
            mSuitImageView.setImageResource(resources.getIdentifier("bv_" + suit.suit.toLowerCase(Locale.ENGLISH), "drawable", packageName));
            
            mValueImageView.setVisibility(View.VISIBLE);
            mSuitImageView.setVisibility(View.VISIBLE);
        
            final PTCard.PTCardValue value = mCard.getValue();
        
            if(value == PTCard.PTCardValue.KING || value == PTCard.PTCardValue.QUEEN || value == PTCard.PTCardValue.JACK) {
            
                mRoyalImageView.setVisibility(View.VISIBLE);
                // The face image name joins the lowercased value and suit strings with no
                // separator between them, after the bv_ prefix.
                mRoyalImageView.setImageResource(resources.getIdentifier("bv_" + value.strValue.toLowerCase(Locale.ENGLISH) + suit.suit.toLowerCase(Locale.ENGLISH), "drawable", packageName));
            
            } else {
            
                mRoyalImageView.setVisibility(View.GONE);
            
            }
        
            final PTCard.PTCardModifier modifier = mCard.getModifier();
        
            if (modifier == null) {
            
                mModifierImageView.setVisibility(View.GONE);
            
            } else {
            
                mModifierImageView.setVisibility(View.VISIBLE);
                // The name is bv_, then the modifier's modifier field, then x.
                mModifierImageView.setImageResource(resources.getIdentifier("bv_" + modifier.modifier + "x", "drawable", packageName));
            
            }
            
        }
        
        // Runs after mWild is updated so the background matches the new card; this also clears any
        // active, correct or wrong state.
        deactivate();
        
    }
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        // Children are looked up once here; if the layout lacks one of these ids, that field stays
        // null and setCard fails on it.
        mValueImageView = (ImageView)findViewById(R.id.value_image_view);
        mRoyalImageView = (ImageView)findViewById(R.id.royal_image_view);
        mSuitImageView = (ImageView)findViewById(R.id.suit_image_view);
        mModifierImageView = (ImageView)findViewById(R.id.modifier_image_view);
        mWildImageView = (ImageView)findViewById(R.id.wild_image_view);
        
    }
    
    @Override
    public void onDraw(Canvas canvas) {
               
        // Content is designed for a 25 dp square. For example, if dpToPx returns 75 and mWidth is
        // 150, drawing is scaled by 2 horizontally. Before setEFWidth and setEFHeight are called
        // both values are 0, so the scale is 0.
        float originalWidthHeight = EFScreenHelper.dpToPx(getResources(), 25.0F);
        
        canvas.scale(mWidth / originalWidthHeight, mHeight / originalWidthHeight);
    	
    	super.onDraw(canvas);
    	
    }
    
    public void activate() {
        
        EFViewHelper.setBackgroundDrawable(this, getContext().getResources().getDrawable(R.drawable.bv_bg_active));
        
    }
    
    public void deactivate() {
        
        if (mWild == true) {
        
            EFViewHelper.setBackgroundDrawable(this, getContext().getResources().getDrawable(R.drawable.bv_wild_bg));
            
        } else {
            
            EFViewHelper.setBackgroundDrawable(this, getContext().getResources().getDrawable(R.drawable.bv_bg));
            
        }
        
    }
    
    public void correct() {
        
        EFViewHelper.setBackgroundDrawable(this, getContext().getResources().getDrawable(R.drawable.bv_bg_correct));
        
    }
    
    public void wrong() {
        
        EFViewHelper.setBackgroundDrawable(this, getContext().getResources().getDrawable(R.drawable.bv_bg_wrong));
        
    }
    
	/**
	 * Only stores x; the left margin changes when updateLayoutParams next runs, which setEFY
	 * triggers but this setter does not.
	 */
	public void setEFX(float x) {
		
		mX = x;
		
	}
	
	public void setEFY(float y) {
		
		mY = y;
		
		updateLayoutParams();
	    
	}
	
	public float getEFX() {
		
		return mX;
		
	}
	
	public float getEFY() {
		
		return mY;
		
	}
	
	public void setEFOffsetX(float offsetX) {
	    
	    mOffsetX = offsetX;
	    
	}
	
	public void setEFOffsetY(float offsetY) {
	    
	    mOffsetY = offsetY;
	    
	}
	
	/**
	 * Width and height are used directly as the pixel layout size; they take effect only through
	 * updateLayoutParams and the next draw.
	 */
	public void setEFWidth(float width) {
		
		mWidth = width;
		
	}
	
	public void setEFHeight(float height) {
		
		mHeight = height;
		
	}

	/**
	 * Does nothing before the view has layout params, and the cast needs the parent to supply
	 * MarginLayoutParams. Margins truncate toward zero: for example, x of 10.7 plus an offset of 2
	 * gives a left margin of 12. Right and bottom margins are kept.
	 */
	public void updateLayoutParams() {
		
		MarginLayoutParams layoutParams = (MarginLayoutParams)getLayoutParams();
		
		if (layoutParams != null) {
    		
			layoutParams.setMargins((int)(mX + mOffsetX), (int)(mY + mOffsetY), layoutParams.rightMargin, layoutParams.bottomMargin);
			layoutParams.width = (int)mWidth;
			layoutParams.height = (int)mHeight;
    		
			// Reassigning the params makes the view request a new layout, so the margin and size
			// changes are applied.
			setLayoutParams(layoutParams);
			
		}
		
	}
    
}
