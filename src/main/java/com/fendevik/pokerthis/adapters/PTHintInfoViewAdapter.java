/*
 * Fills a two-section list that describes the power-ups. Section 0 has a caption header followed
 * by five regular hint rows. Section 1 has a caption header, a cost caption and three premium hint
 * rows. getView chooses between a caption cell and a hint-info cell from the section and row, and
 * getItemViewType uses the same rule, so a recycled convertView is always the cell class its row
 * expects. Tapping a row in section 1 asks the owning PTHintInfoView to open the shop.
 */
package com.fendevik.pokerthis.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.adapters.EFBaseAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCaptionCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.cells.PTHintInfoCell;
import com.fendevik.pokerthis.models.PTHint.PTHintType;
import com.fendevik.pokerthis.views.PTHintInfoView;

public class PTHintInfoViewAdapter extends EFBaseAdapter {

    public PTHintInfoViewAdapter(PTHintInfoView hintInfoView, ListView listView) {
        super(hintInfoView, hintInfoView.getContext(), listView);
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getRowCount(int section) {
        // Section 0 has a header at row 0 and hints at rows 1 to 5, giving 6 rows. Section 1 has a
        // header at row 0, a caption at row 1 and hints at rows 2 to 4, giving 5 rows.
        return section == 0 ? 6 : 5;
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
    public View getView(final int origSection, final int origRow, View convertView, ViewGroup parent) {
        // The cast relies on getItemViewType giving caption rows and hint rows different types, so
        // a recycled view from the other kind of row never arrives here.
        EFBaseCell cell = (EFBaseCell)convertView;
        int section = origSection;
        int row = origRow;

        // This test must stay identical to the one in getItemViewType, or the casts below will
        // receive the wrong cell class.
        if (row == 0 || (section == 1 && row == 1)) {
            if (cell == null) {
                cell = inflateCell(parent, R.layout.cell_caption);
            }

            EFCaptionCell captionCell = (EFCaptionCell) cell;

            // Header and cost caption share one layout and view type, so text, text colour and
            // background are all reset on every bind to undo whatever the recycled cell last
            // showed.
            if (row == 0) {
                captionCell.getTextView().setTextColor(Color.rgb(173, 69, 0));

                if (section == 0) {
                    captionCell.getTextView().setText("Regular");
                }
                else {
                    captionCell.getTextView().setText("Premium (unlock in Store)");
                }

                captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.rgb(255, 209, 115);
                    }
                });
            }
            else {
                captionCell.getTextView().setTextColor(Color.WHITE);
                captionCell.getTextView().setText("*costs 2 credits to use");

                captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.rgb(0, 227, 250);
                    }
                });
            }
        }
        else {
            if (cell == null) {
                cell = inflateCell(parent, R.layout.pt_cell_hint_info);
            }

            PTHintInfoCell hintInfoCell = (PTHintInfoCell)cell;

            // Each row number maps to one hint type. Section 0, row 3, for example, shows REVEAL.
            PTHintType hintType = null;

            if (section == 0) {
                if (row == 1) {
                    hintType = PTHintType.EXTEND_TIME;
                }
                else if (row == 2) {
                    hintType = PTHintType.NEW_BOARD;
                }
                else if (row == 3) {
                    hintType = PTHintType.REVEAL;
                }
                else if (row == 4) {
                    hintType = PTHintType.UPGRADE_MULTIPLIERS;
                }
                else if (row == 5) {
                    hintType = PTHintType.SWAP;
                }

                // Regular hints use the same translucent dark background whether pressed or not,
                // because section 0 rows do nothing when tapped.
                hintInfoCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.argb(45, 0, 0, 0);
                    }
                });
            }
            else {
                if (row == 2) {
                    hintType = PTHintType.REMOVE_SUITS;
                }
                else if (row == 3) {
                    hintType = PTHintType.SPAWN_WILDS;
                }
                else if (row == 4) {
                    hintType = PTHintType.SPAWN_MULTIPLIERS;
                }

                // Premium hints turn blue when pressed because tapping them opens the shop.
                hintInfoCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return pressed ? Color.rgb(0, 63, 207) : Color.argb(45, 0, 0, 0);
                    }
                });
            }

            // Image, title and description all come from fields of the chosen enum constant, so
            // adding a hint row only needs a new row-to-type mapping.
            hintInfoCell.getImageView().setImageResource(hintType.imageResId);
            hintInfoCell.getTitleTextView().setText(hintType.title);
            hintInfoCell.getDescriptionTextView().setText(hintType.description);
        }

        // The original indices and the bound cell go to the base adapter for its shared handling.
        return super.getView(origSection, origRow, cell, parent);
    }

    @Override
    public int getItemViewType(int section, int row) {
        // Type 0 is a caption cell and type 1 is a hint-info cell, which matches the two types
        // reported by getViewTypeCount.
        return row == 0 || (section == 1 && row == 1) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(int section, int row, View view) {
        // Every row of section 1 opens the shop, including its header and cost caption. mOwner is
        // the PTHintInfoView given to the constructor.
        if (section == 1) {
            PTHintInfoView hintInfoView = (PTHintInfoView)mOwner;

            hintInfoView.openShop();
        }
    }
}
