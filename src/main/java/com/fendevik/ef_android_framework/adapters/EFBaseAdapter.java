package com.fendevik.ef_android_framework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;

/**
 * Presents rows grouped into sections as one flat list. Subclasses supply the section and row
 * counts, and flat positions are mapped back to (section, row) by walking the sections in order.
 */
public abstract class EFBaseAdapter extends BaseAdapter {

    //
    // Variables
    //

    protected Object mOwner;
    protected Context mContext;
    protected ListView mListView;

    //
    // Methods
    //

    public EFBaseAdapter(Object owner, Context context, ListView listView) {
        // Setup
        mOwner = owner;
        mContext = context;
        mListView = listView;

        // Define Adapter Item Click
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // ListView positions count header views first, so the header count is removed before
            // mapping. With 1 header, click position 3 is flat index 2. Header and footer views
            // are no rows and are passed over.
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                int headerCount = mListView.getHeaderViewsCount();
                if (position < headerCount || position - headerCount >= getCount())
                    return;
                EFBaseAdapter.this.onItemClick(getSection(position - headerCount), getRow(position - headerCount), view);
            }
        });
    }

    /**
     * Only formats a cell it is given. A null convertView is returned as null, so subclasses
     * inflate first and pass the cell in.
     */
    public View getView(int section, int row, View convertView, ViewGroup parent) {
        // Get cell
        EFBaseCell cell = (EFBaseCell) convertView;

        // Format cell
        if (cell != null)
            formatCell(section, row, cell);

        // Return cell
        return cell;
    }

    public abstract int getSectionCount();
    public abstract int getRowCount(int section);
    /**
     * Total rows across all sections; row counts 3 and 2 give 5.
     */
    public int getCount() {
        int count = 0;

        for (int section = 0, limit = getSectionCount(); section < limit; section++)
            count += getRowCount(section);

        return count;
    }

    public abstract Object getItem(int section, int row);
    public Object getItem(int position) { return null; }

    public abstract long getItemId(int section, int row);
    public long getItemId(int position) { return 0; }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getSection(position), getRow(position), convertView, parent);
    }

    public abstract int getItemViewType(int section, int row);
    public int getItemViewType(int position) { return getItemViewType(getSection(position), getRow(position)); }

    public abstract void onItemClick(int section, int row, android.view.View view);

    //
    // Utilities
    //

    protected void formatCell(int section, int row, EFBaseCell baseCellView) {
        // Apply rounded corner
        applyRoundedCorner(section, row, baseCellView);

        // Apply section margin
        applySectionMargin(section, row, baseCellView);
    }

    /**
     * A section with one row gets all corners rounded. Every branch sets a value because recycled
     * cells keep the previous row's corners.
     */
    protected void applyRoundedCorner(int section, int row, EFBaseCell baseCellView) {
        // Get number of rows for current section
        int rowCount = getRowCount(section);

        // Handle single cell
        if (row == 0 && row == rowCount - 1)
            baseCellView.setRoundedCorners(EFBaseCell.EFRoundedCorners.ALL);

        // Handle head cell
        else if (row == 0)
            baseCellView.setRoundedCorners(EFBaseCell.EFRoundedCorners.TOP);

        // Handle tail cell
        else if (row == rowCount - 1)
            baseCellView.setRoundedCorners(EFBaseCell.EFRoundedCorners.BOTTOM);

        // Reset to none rounded corner
        else
            baseCellView.setRoundedCorners(EFBaseCell.EFRoundedCorners.NONE);
    }

    /**
     * The last row of every section except the final one gets 20dp bottom padding to space the
     * sections apart. Other rows are reset to zero because cells are recycled.
     */
    protected void applySectionMargin(int section, int row, EFBaseCell baseCellView) {
        // Get number of rows for current section
        int rowCount = getRowCount(section);

        // Apply margin
        if (row == rowCount - 1 && section != getSectionCount() - 1)
            baseCellView.setPadding(0, 0, 0, (int) EFScreenHelper.dpToPx(baseCellView.getResources(), 20));

        // Reset margin
        else
            baseCellView.setPadding(0, 0, 0, 0);
    }

    protected EFBaseCell inflateCell(ViewGroup parent, int resource) {
        // Inflate cell
        EFBaseCell cell = (EFBaseCell) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);
        return cell;
    }

    /**
     * The index must be below getCount(); the loop ends only when a section holds it. Sections
     * with zero rows are passed over. With row counts 3 and 2, index 4 gives section 1.
     */
    protected int getSection(int flatIndex) {
        // Default section
        int section = 0;

        // Loop sections until the index falls inside one
        while (true) {
            // Get row count for current section
            int rowCount = getRowCount(section);

            // Determine section index
            if (flatIndex - rowCount < 0)
                return section;

            // Move to next section
            flatIndex -= rowCount;
            section++;
        }
    }

    /**
     * Same walk as getSection, but returns the offset inside the section. With row counts 3 and 2,
     * index 4 gives row 1.
     */
    protected int getRow(int flatIndex) {
        // Default section
        int section = 0;

        // Loop sections until the index falls inside one
        while (true) {
            // Get row count for current section
            int rowCount = getRowCount(section);

            // Determine row index
            if (flatIndex - rowCount < 0)
                return flatIndex;

            // Move to next section
            flatIndex -= rowCount;
            section++;
        }
    }
}
