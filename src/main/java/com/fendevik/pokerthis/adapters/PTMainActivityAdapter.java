/*
 * Extends the framework's main-screen adapter with an optional tutorial row and a high-score cell
 * in the games list. Sections are mapped through augmentSection, and in mapped section 2 the games
 * sit at rows 1 to mGames.size(). When the user's tutorial flag is set, row mGames.size()+1 shows
 * a placeholder "Tutorial" game, and the row after it is delegated to the parent as its row one
 * earlier. getRowCount, getView, getItemViewType and onItemClick each read the flag and apply the
 * same shift, so the flag must not change between a row count and the binds that follow.
 */
package com.fendevik.pokerthis.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFMainActivity;
import com.fendevik.ef_android_framework.adapters.EFMainActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.cells.EFIconCell;
import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.cells.PTHighScoreCell;
import com.fendevik.pokerthis.models.PTUser;

public class PTMainActivityAdapter extends EFMainActivityAdapter {

    /**
     * Created once on the first bind of the tutorial row and reused on every later bind.
     */
    private EFGame mTutorialGame;

    public PTMainActivityAdapter(EFMainActivity mainActivity, ListView listView) {
        super(mainActivity, listView);
    }

    @Override
    public int getRowCount(int origSection) {
        // The parent counts rows from the unmapped section, and this method only adds to that
        // count.
        int rowCount = super.getRowCount(origSection);

        int section = augmentSection(origSection);

        if (section == 2) {
            // One extra row is added for the tutorial. With 3 games, the tutorial sits at row 4
            // and row 5 shows what the parent would have shown at row 4.
            if (EFConfig.getUser().getTutorial()) {
                rowCount++;
            }
        }

        return rowCount;
    }

    @Override
    public View getView(final int origSection, final int origRow, View convertView, ViewGroup parent) {
        // Every branch below assigns cell, and this adapter's own layouts are inflated into
        // convertView before the cast.
        EFBaseCell cell = null;
        int section = augmentSection(origSection);
        int row = origRow;

        PTUser user = (PTUser) EFConfig.getUser();

        // Any cell that reaches here as convertView is cast to EFGameCell, so every row reporting
        // view type 3 must be built from a game cell.
        if (user.getTutorial() && section == 2 && row == mGames.size() + 1) {
            if (convertView == null) {
                convertView = inflateCell(parent, R.layout.cell_game);
            }

            EFGameCell gameCell = (EFGameCell)convertView;
            gameCell.setDelegate(this);
            // The cell gets the same delegate and cache that the parent's game rows use, so the
            // tutorial row behaves like a normal game row.
            gameCell.setCache(mCache);

            if (mTutorialGame == null) {
                mTutorialGame = new EFGame();
                mTutorialGame.setOpponentName("Tutorial");
                mTutorialGame.setStatus("tutorial");
            }

            gameCell.setGame(mTutorialGame);

            gameCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                @SuppressWarnings("deprecation")
				@Override
                public Drawable backgroundDrawable(boolean pressed) {
                    return mContext.getResources().getDrawable(R.drawable.mvc_cell_bg);
                }
            });

            formatCell(origSection, origRow, gameCell);

            cell = gameCell;
        }
        else if (user.getTutorial() && section == 2 && row == mGames.size() + 2) {
            // The parent renders its own row origRow - 1, and formatCell is then applied with the
            // displayed row position.
            cell = (EFBaseCell)super.getView(origSection, origRow - 1, convertView, parent);

            formatCell(origSection, origRow, cell);
        }
        else if (section == 2 && row > 0 && row < mGames.size() + 1){
            EFGame game = mGames.get(row - 1);

            // The game whose id is "computer" is shown with the high-score layout instead of the
            // parent's game cell.
            if (game.get_id().equals("computer")) {
                if (convertView == null) {
                    convertView = inflateCell(parent, R.layout.pt_cell_high_score);
                }

                PTHighScoreCell highScoreCell = (PTHighScoreCell)convertView;
                highScoreCell.setDelegate(this);
                highScoreCell.setGame(game);

                highScoreCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
					@SuppressWarnings("deprecation")
					@Override
                    public Drawable backgroundDrawable(boolean pressed) {
                        return mContext.getResources().getDrawable(R.drawable.mvc_cell_bg);
                    }
                });

                // The stored high score is shown with a dollar prefix, so 1500 appears as "$1500".
                highScoreCell.getHighScoreTextView().setText("$" + Integer.toString(user.getHighScore()));

                formatCell(origSection, origRow, highScoreCell);

                cell = highScoreCell;
            }
            else {
                cell = (EFBaseCell)super.getView(origSection, origRow, convertView, parent);
            }
        }
        else {
            cell = (EFBaseCell)super.getView(origSection, origRow, convertView, parent);
        }

        // The first row of mapped section 0 is assumed to be an EFIconCell built by the parent.
        // Only its background is replaced, and it is then formatted again.
        if (section == 0 && row == 0) {
            EFIconCell iconCell = (EFIconCell)cell;

            iconCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                @Override
                public int backgroundColor(boolean pressed) {
                    return pressed ? Color.rgb(245, 204, 51) : Color.argb(178, 5, 61, 31);
                }
            });

            formatCell(origSection, origRow, cell);
        }

        return cell;
    }

    @Override
    public int getItemViewType(int origSection, int row) {
        int type;

        int section = augmentSection(origSection);
        PTUser user = (PTUser) EFConfig.getUser();

        if (user.getTutorial() && section == 2 && row == mGames.size() + 1) {
            type = 3;
        }
        else if (user.getTutorial() && section == 2 && row == mGames.size() + 2) {
            // The row after the tutorial reports the parent's type for row - 1, matching the cell
            // that getView asks the parent to build.
            type = super.getItemViewType(origSection, row - 1);
        }
        else if (section == 2 && row > 0 && row < mGames.size() + 1) {
            EFGame game = mGames.get(row - 1);

            // Type 5 marks the high-score cell and must not clash with any type the parent reports
            // for other rows.
            type = game.get_id().equals("computer") ? 5 : super.getItemViewType(origSection, row);
        }
        else {
            type = super.getItemViewType(origSection, row);
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Counts the one extra cell kind this subclass adds, the high-score cell, on top of the
        // parent's types.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public void onItemClick(int origSection, int origRow, View view) {
        int section = augmentSection(origSection);

        PTUser user = (PTUser) EFConfig.getUser();

        // The tutorial row absorbs the tap.
        if (user.getTutorial() && section == 2 && origRow == mGames.size() + 1) {
            // The tutorial row does nothing on click
        }
        else if (user.getTutorial() && section == 2 && origRow == mGames.size() + 2) {
            // Clicks on the row after the tutorial are passed on shifted back by one, like its
            // rendering.
            super.onItemClick(origSection, origRow - 1, view);
        }
        else {
            super.onItemClick(origSection, origRow, view);
        }
    }
}
