/*
 * Shows the hand-scoring table in one section of ten rows. A caption row says that card values are
 * added to the base score, and nine hand rows follow, from one pair to royal straight flush. Row 0
 * uses the caption layout with view type 0, and rows 1 to 9 use the scoring layout with type 1, so
 * a recycled cell always matches its cast. Colours and background customizers are set only when a
 * cell is first inflated, because each layout serves a single kind of row, while the text is set
 * on every bind. Taps are ignored.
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
import com.fendevik.pokerthis.cells.PTScoringCell;
import com.fendevik.pokerthis.models.PTHand.PTHandType;
import com.fendevik.pokerthis.views.PTScoringView;

public class PTScoringViewAdapter extends EFBaseAdapter {

    public PTScoringViewAdapter(PTScoringView scoringView, ListView listView) {
        super(scoringView, scoringView.getContext(), listView);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        // One caption row plus the nine hand types mapped in getView.
        return 10;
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
        EFBaseCell cell = (EFBaseCell)convertView;
        int row = origRow;

        // Only one row uses the caption layout, so the caption text could be set once too. It is
        // set on each bind anyway.
        if (row == 0) {
            if (cell == null) {
                cell = inflateCell(parent, R.layout.cell_caption);

                EFCaptionCell captionCell = (EFCaptionCell)cell;

                captionCell.getTextView().setTextColor(Color.rgb(173, 69, 0));

                cell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.rgb(255, 209, 115);
                    }
                });
            }

            EFCaptionCell captionCell = (EFCaptionCell)cell;

            captionCell.getTextView().setText("*Add value of cards to base score");
        }
        else {
            // The background of a scoring cell never changes, so it is attached only once when the
            // cell is inflated.
            if (cell == null) {
                cell = inflateCell(parent, R.layout.pt_cell_scoring);

                cell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                    @Override
                    public int backgroundColor(boolean pressed) {
                        return Color.argb(45, 0, 0, 0);
                    }
                });
            }

            PTScoringCell scoringCell = (PTScoringCell)cell;

            PTHandType handType = null;

            // Row numbers map to a fixed list of hand types. Row 4, for example, is FLUSH.
            if (row == 1) {
                handType = PTHandType.ONE_PAIR;
            }
            else if (row == 2) {
                handType = PTHandType.TWO_PAIR;
            }
            else if (row == 3) {
                handType = PTHandType.THREE_OF_A_KIND;
            }
            else if (row == 4) {
                handType = PTHandType.FLUSH;
            }
            else if (row == 5) {
                handType = PTHandType.FULL_HOUSE;
            }
            else if (row == 6) {
                handType = PTHandType.STRAIGHT;
            }
            else if (row == 7) {
                handType = PTHandType.FOUR_OF_A_KIND;
            }
            else if (row == 8) {
                handType = PTHandType.STRAIGHT_FLUSH;
            }
            else if (row == 9) {
                handType = PTHandType.ROYAL_STRAIGHT_FLUSH;
            }

            scoringCell.getHandTextView().setText(handType.title);
            // A hand worth 100 points shows as "$100*". The asterisk points to the note in the
            // caption row.
            scoringCell.getScoreTextView().setText("$" + Integer.toString(handType.points) + "*");
            scoringCell.getDescriptionTextView().setText(handType.description);
        }

        return super.getView(origSection, origRow, cell, parent);
    }

    @Override
    public int getItemViewType(int section, int row) {
        // Must agree with the row 0 test in getView, since a type 0 cell is cast to EFCaptionCell
        // and a type 1 cell to PTScoringCell.
        return row == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(int section, int row, View view) {

    }
}
