/*
 * Feeds a ListView with one row per hand in the summary activity's screen, all in one section.
 * getRowCount and getView both read getScreen().getHands() from the owning activity, so row n
 * shows the hand at list position n. Each row is a PTHandCell showing the hand's cards and its
 * points as a dollar amount. Taps on a row do nothing.
 */
package com.fendevik.pokerthis.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.adapters.EFBaseAdapter;
import com.fendevik.ef_android_framework.cells.EFCellDrawableCustomizer;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.activities.PTSummaryActivity;
import com.fendevik.pokerthis.cells.PTHandCell;
import com.fendevik.pokerthis.models.PTHand;

public class PTSummaryActivityAdapter extends EFBaseAdapter {
	public PTSummaryActivityAdapter(PTSummaryActivity owner, ListView listView) {
		super(owner, owner, listView);
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public int getRowCount(int section) {
		PTSummaryActivity activity = (PTSummaryActivity)mOwner;
		return activity.getScreen().getHands().size();
	}

	@Override
	public Object getItem(int section, int row) {
		return null;
	}

	@Override
	public long getItemId(int section, int row) {
		return 0;
	}

	@Override
	public View getView(int section, int row, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a new cell is inflated from pt_cell_hand only
		// when there is none to reuse.
		PTHandCell cell = (PTHandCell)convertView;

		if (cell == null) {
			cell = (PTHandCell)inflateCell(parent, R.layout.pt_cell_hand);
		}

		cell.setDrawableCustomizer(new EFCellDrawableCustomizer() {
			@Override
			public Drawable customizeDrawable(Drawable drawable, boolean pressed) {
				return null;
			}
		});

		PTSummaryActivity activity = (PTSummaryActivity)mOwner;
		PTHand hand = activity.getScreen().getHands().get(row);

		cell.setHand(hand);
		// Points are shown after a dollar sign, so 250 points becomes "$250".
		cell.getTextView().setText("$" + Integer.toString(hand.points()));

		return super.getView(section, row, cell, parent);
	}

	@Override
	public int getItemViewType(int section, int row) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public void onItemClick(int section, int row, View view) {}
}
