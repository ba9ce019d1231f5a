/*
 * Shows a hand of cards as a row of PTBlockView children inside hand_view, plus a text view that
 * callers fill. setHand reuses the existing block views and inflates new ones only when the hand
 * has more cards than there are children. It hides any surplus children instead of removing them,
 * so the number of children never goes down. onFinishInflate must run before setHand, because it
 * looks up hand_view.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTCard;
import com.fendevik.pokerthis.models.PTHand;
import com.fendevik.pokerthis.views.PTBlockView;

import java.util.ArrayList;

public class PTHandCell extends EFBaseCell {
	private TextView mTextView;

	private PTHand mHand;
	private LinearLayout mHandView;

	//
	// Constructors
	//

	public PTHandCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTHandCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTHandCell(Context context) {
		super(context);
	}

	//
	// Accessors
	//

	public TextView getTextView() {
		return mTextView;
	}

	//
	// Mutators
	//

	public void setHand(PTHand hand) {
		mHand = hand;

		// i is declared outside the loop because its final value, the card count, is where the
		// hiding loop starts.
		int i = 0;

		int subviewCount = mHandView.getChildCount();
		ArrayList<PTCard> cards = mHand.getCards();
		int cardsCount = cards.size();

		for (i = 0; i < cardsCount; ++i) {
			PTBlockView block = null;

			if (i < subviewCount) {
				block = (PTBlockView)mHandView.getChildAt(i);
			} else {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				block = (PTBlockView)inflater.inflate(R.layout.pt_view_block, mHandView, false);

				// New blocks are square: 35dp wide and tall, or 53dp on screens that are at least
				// large.
				int blockWidthDp = 35;

				if (EFScreenHelper.atLeastLarge()) {
					blockWidthDp = 53;
				}

				float blockWidth = EFScreenHelper.dpToPx(getResources(), blockWidthDp);

				block.setEFWidth(blockWidth);
				block.setEFHeight(blockWidth);

				mHandView.addView(block, i);
				block.updateLayoutParams();

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)block.getLayoutParams();
				// Only the right margin changes, to 1dp, to put a gap between blocks; the other
				// margins keep their current values.
				params.setMargins(params.leftMargin, params.topMargin, (int)EFScreenHelper.dpToPx(getResources(), 1), params.bottomMargin);
				block.setLayoutParams(params);
			}

			block.setCard(cards.get(i));
			block.setVisibility(View.VISIBLE);
		}

		// With 5 children and 3 cards, children 3 and 4 are hidden. With 2 children and 4 cards
		// this loop does nothing, because every child is showing a card.
		for (int j = i; j < subviewCount; ++j) {
			PTBlockView block = (PTBlockView)mHandView.getChildAt(j);
			block.setVisibility(View.GONE);
		}
	}

	//
	// Life Cycle
	//

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHandView = (LinearLayout)findViewById(R.id.hand_view);
		mTextView = (TextView)findViewById(R.id.text_view);
	}
}
