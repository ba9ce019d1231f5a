/*
 * Lays out the shop in three sections built from the lists on PTShopActivity. Section 0 has a
 * header, a caption and then the unlock items. Section 1 has a header, a caption, the paid hint
 * items, a second caption and then the chip-priced hint items. Section 2 is a single
 * restore-purchases row. getView and getItemViewType work out the cell kind with the same row
 * arithmetic, and the item lists are queried on every call, so their sizes must stay stable
 * between getRowCount and the binds that follow. Only a tap on the restore row is handled here,
 * and shop cells get this adapter as their delegate.
 */
package com.fendevik.pokerthis.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.activities.EFShopActivity;
import com.fendevik.ef_android_framework.adapters.EFShopActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCaptionCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconHeaderCell;
import com.fendevik.ef_android_framework.cells.EFShopCell;
import com.fendevik.ef_android_framework.utilities.EFTextHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.activities.PTShopActivity;

public class PTShopActivityAdapter extends EFShopActivityAdapter {

    public PTShopActivityAdapter(EFShopActivity shopActivity, ListView listView) {
        super(shopActivity, listView);
    }

    @Override
    public int getSectionCount() {
        return 3;
    }

    @Override
    public int getRowCount(int section) {
        int count = 0;

        if (section == 0) {
            // Two extra rows for the header and caption, so 3 unlock items give 5 rows.
            count = ((PTShopActivity)mOwner).unlockItems().size() + 2;
        }
        else if (section == 1) {
            // Three extra rows for the header and two captions. With 2 paid and 4 chip items, row
            // 0 is the header, row 1 the caption, rows 2 and 3 paid items, row 4 the second
            // caption and rows 5 to 8 chip items, giving 9 rows.
            count = ((PTShopActivity)mOwner).paidHintItems().size() + ((PTShopActivity)mOwner).hintItems().size() + 3;
        }
        else {
            count = 1;
        }

        return count;
    }

    @Override
    public View getView(final int origSection, final int origRow, View convertView, ViewGroup parent) {
        EFBaseCell cell = (EFBaseCell)convertView;

        int section = origSection;
        int row = origRow;

        // The restore row rebuilds its icon, text, colours and background on every bind, since it
        // owns a view type of its own.
        if (section == 2) {
            if (cell == null) {
                cell = inflateCell(parent, R.layout.cell_icon_header);
            }

            EFIconHeaderCell iconHeaderCell = (EFIconHeaderCell)cell;

            iconHeaderCell.getImageView().setImageResource(R.drawable.hvc_restore_icon);
            iconHeaderCell.getTextView().setText("Restore Purchases");
            EFTextHelper.setColorsForView(iconHeaderCell.getTextView(), Color.WHITE, Color.rgb(64, 38, 0));

            iconHeaderCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                @SuppressWarnings("deprecation")
				@Override
                public Drawable backgroundDrawable(boolean pressed) {
                    return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_save_bg_active : R.drawable.tvc_save_bg);
                }
            });
        }
        else {
            if (row == 0) {
                if (cell == null) {
                    cell = inflateCell(parent, R.layout.cell_header);
                }

                EFHeaderCell headerCell = (EFHeaderCell)cell;

                if (section == 0) {
                    headerCell.getTextView().setText("Unlock Power-Ups");
                }
                else {
                    headerCell.getTextView().setText("Buy Power-Ups");
                }

                headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
					@SuppressWarnings("deprecation")
					@Override
                    public Drawable backgroundDrawable(boolean pressed) {
                        return (mContext.getResources().getDrawable(R.drawable.hvc_header_bg));
                    }
                });
            }
            else if (row == 1 || (section == 1 && row == ((PTShopActivity) mOwner).paidHintItems().size() + 2)) {
                if (cell == null) {
                    cell = inflateCell(parent, R.layout.cell_caption);
                }

                EFCaptionCell captionCell = (EFCaptionCell)cell;

                if (section == 0) {
                    captionCell.getTextView().setText("Premium Power-Ups give you an edge!");
                }
                else if (section == 1 && row == 1) {
                    captionCell.getTextView().setText("Buy Power-Ups instantly!");
                }
                else {
                    captionCell.getTextView().setText("Trade in your chips for Power-Ups!");
                }

                captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_cgv_options_text));

                captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return (mContext.getResources().getColor(R.color.cell_caption_cgv_options_bg));
                    }
                });
            }
            else {
                if (cell == null) {
                    cell = inflateCell(parent, R.layout.cell_shop);
                }

                EFShopCell shopCell = (EFShopCell)cell;

                shopCell.setDelegate(this);

                if (section == 0) {
                    // Unlock items start at row 2, after the header and caption, so row 2 shows
                    // item 0.
                    shopCell.setShopItem(((PTShopActivity)mOwner).unlockItems().get(row - 2));
                }
                else {
                    // Rows before the second caption show paid items, counted from row 2.
                    if (row - 2 < ((PTShopActivity)mOwner).paidHintItems().size()) {
                        shopCell.setShopItem(((PTShopActivity) mOwner).paidHintItems().get(row - 2));
                    }
                    else {
                        // Subtracting the paid count and 3 skips the header, the first caption,
                        // the paid rows and the second caption. With 2 paid items, row 5 shows
                        // chip item 0.
                        shopCell.setShopItem(((PTShopActivity) mOwner).hintItems().get(row - ((PTShopActivity) mOwner).paidHintItems().size() - 3));
                    }
                }

                shopCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.argb(73, 0, 0, 0);
                    }
                });
            }
        }

        return super.getView(origSection, origRow, cell, parent);
    }

    @Override
    public int getItemViewType(int section, int row) {
        // Type 0 is the restore row, 1 a header, 2 a caption and 3 a shop cell. These must follow
        // the same branches as getView, because each branch casts its convertView to the matching
        // class.
        int type;

        if (section == 2) {
            type = 0;
        }
        else {
            if (row == 0) {
                type = 1;
            }
            else {
                if (row == 1 || (section == 1 && row == ((PTShopActivity) mOwner).paidHintItems().size() + 2)) {
                    type = 2;
                }
                else {
                    type = 3;
                }
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public void onItemClick(int section, int row, View view) {
        // Only the restore row reacts to a tap here. It asks the activity to restore earlier
        // purchases.
        if (section == 2) {
            ((PTShopActivity)mOwner).restoreStoreKitTransactions();
        }
    }
}
