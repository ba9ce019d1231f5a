/*
 * Plugs the shop screen into the shared sectioned-list base class. It reports no sections or rows,
 * so no cells are requested, and logs a warning from its count and type methods. It also acts as
 * the EFShopCell delegate, handing buy taps to the owning activity.
 */
package com.fendevik.ef_android_framework.adapters;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.fendevik.ef_android_framework.activities.EFShopActivity;
import com.fendevik.ef_android_framework.cells.EFShopCell;

public class EFShopActivityAdapter extends EFBaseAdapter implements EFShopCell.EFShopCellDelegate
{
    public EFShopActivityAdapter(EFShopActivity shopActivity, ListView listView)
    {
        super(shopActivity, shopActivity, listView);
    }

    @Override
    public int getSectionCount()
    {
        Log.w(this.getClass().getName(), "NOT IMPLEMENTED - getSectionCount");
        return 0;
    }

    @Override
    public int getRowCount(int section)
    {
        Log.w(this.getClass().getName(), "NOT IMPLEMENTED - getRowCount");
        return 0;
    }

    @Override
    public Object getItem(int section, int row)
    {
        return null;
    }

    @Override
    public long getItemId(int section, int row)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int section, int row)
    {
        Log.w(this.getClass().getName(), "NOT IMPLEMENTED - getItemViewType");
        return 0;
    }

    /**
     * Returns 1 rather than 0, since ListView rejects an adapter with fewer than one view type.
     */
    @Override
    public int getViewTypeCount()
    {
        Log.w(this.getClass().getName(), "NOT IMPLEMENTED - getViewTypeCount");
        return 1;
    }

    @Override
    public void onItemClick(int section, int row, View view)
    {
    }

    /**
     * Passes the tapped cell on unchanged; the cast assumes mOwner is the shop activity given to
     * the constructor.
     */
    @Override
    public void shopCellBuy(EFShopCell sender)
    {
        EFShopActivity shopActivity = (EFShopActivity) mOwner;
        shopActivity.shopCellBuy(sender);
    }
}
