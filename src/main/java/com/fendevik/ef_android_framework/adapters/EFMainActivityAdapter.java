/*
 * Builds the main screen list of five sections: the user's name, a create-game button, the current
 * games with a trailing create-another row, a find-friends block, and a shop row. Each section
 * index is first passed through augmentSection, and getView, getItemViewType and onItemClick then
 * branch on the resulting section and row, so the three must stay in step. Game rows are filled
 * from mGames and share one data cache that is made on first use. The adapter registers itself as
 * each game cell's delegate and forwards play, nudge and delete to the owning main activity, as it
 * does for every click.
 */
package com.fendevik.ef_android_framework.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFMainActivity;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFGameCell;
import com.fendevik.ef_android_framework.cells.EFHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconCell;
import com.fendevik.ef_android_framework.models.EFGame;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.pokerthis.R;

import java.util.ArrayList;

public class EFMainActivityAdapter extends EFBaseAdapter implements EFGameCell.EFGameCellDelegate {

    // Cache.
    protected EFDataCache mCache;

    // Setter Getters.
    protected ArrayList<EFGame> mGames = new ArrayList<EFGame>();
    public ArrayList<EFGame> getGames() {
        return mGames;
    }
    /**
     * Stores the given list reference as is; section 2's row count and the position of its
     * create-another row are read from this list's size each time.
     */
    public void setGames(ArrayList<EFGame> games) {
        this.mGames = games;
    }

    // Initialization

    public EFMainActivityAdapter(EFMainActivity owner, ListView listView) {
        // The main activity fills both of the base constructor's first two arguments; clicks and
        // delegate calls later cast mOwner back to EFMainActivity.
        super(owner, owner, listView);
    }

    // AdapterView Protocol

    public int getSectionCount() {
        // Sections 0 to 4; augmentSection leaves all five of these indices unchanged.
        return (4+1);
    }

    /**
     * Section 2 holds a header, one row per game and a create-another row, so 3 games give 5 rows.
     * Section 3 holds a header and one action row. Every other section has a single row.
     */
    public int getRowCount(int section) {
        section = augmentSection(section);
        int rowCount = 1;
        if (section == 0 ||
            section == 1) {
            rowCount = 1;
        }
        else if (section == 2) {
            rowCount = mGames.size() + 2;
        }
        else if (section == 3) {
            rowCount = 2;
        }
        return rowCount;
    }

    public Object getItem(int section, int row) {
        return null;
    }

    public long getItemId(int section, int row) {
        return 0;
    }

    public View getView(final int origSection, final int origRow, View view, ViewGroup viewGroup) {
        int section = origSection;
        int row = origRow;

        section = augmentSection(section);

        // A recycled view is cast to the cell class of its row, which relies on getItemViewType
        // matching the layout inflated for each branch.
        EFBaseCell cell = (EFBaseCell)view;

        if (row == 0) {
            if (section == 0) {
                // Initialize.
                if (cell == null) {
                    cell = inflateCell(viewGroup, R.layout.cell_icon);
                }

                // Data Source.
                EFIconCell iconCell = (EFIconCell)cell;
                iconCell.getImageView().setImageResource(R.drawable.cgv_username_icon);
                // The row text is the username of the user returned by EFConfig.getUser().
                EFUser user = EFConfig.getUser();
                iconCell.getTextView().setText(user.getUsername());
            }
            else {
                // Initialize.
                if (section == 4 || section == 5) {
                    // Sections 4 and 5 use the plain base layout and get no text.
                    if (cell == null) {
                        cell = inflateCell(viewGroup, R.layout.cell_base);
                    }
                }
                else {
                    if (cell == null) {
                        cell = inflateCell(viewGroup, R.layout.cell_header);
                    }

                    // Data Source.
                    EFHeaderCell headerCell = (EFHeaderCell) cell;
                    // The other sections get a header cell titled after the section.
                    if (section == 1) {
                        headerCell.getTextView().setText("Create Game");
                    } else if (section == 2) {
                        headerCell.getTextView().setText("Current Games");
                    } else if (section == 3) {
                        headerCell.getTextView().setText("Find Friends");
                    }
                }

                // UIAppearance.
                if (section == 1 ) {
                    // Sections 1 and 4 switch to an active background while selected; the
                    // backgrounds of sections 2 and 3 stay the same when pressed.
                    cell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(selected ? R.drawable.mvc_create_game_bg_active : R.drawable.mvc_create_game_bg);
                        }
                    });
                }
                else if (section == 2 ) {
                    cell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(R.drawable.mvc_current_games_bg);
                        }
                    });
                }
                else if (section == 3 ) {
                    cell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(R.drawable.mvc_find_friends_bg);
                        }
                    });
                }
                else if (section == 4 ) {
                    cell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(selected ? R.drawable.mvc_shop_bg_active : R.drawable.mvc_shop_bg);
                        }
                    });
                }
            }
        }
        else {
            //// Game Cells.
            if (section == 2) {
                // If this is actually the Create Another Game Cell.
                if (row == (mGames.size() + 1)) {
                    // Initialize.
                    if (cell == null) {
                        cell = inflateCell(viewGroup, R.layout.cell_icon);
                    }

                    // Data Source.
                    EFIconCell iconCell = (EFIconCell)cell;
                    // This row comes after all the games: with 3 games it is row 4, after the
                    // header at row 0 and the games at rows 1 to 3.
                    iconCell.getImageView().setImageResource(R.drawable.mvc_create_another_game_icon);
                    iconCell.getTextView().setText("Create Another Game");

                    // UIAppearance.
                    iconCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(selected ? R.drawable.mvc_create_another_game_bg_active : R.drawable.mvc_create_another_game_bg);
                        }
                    });

                    // Apply custom dimensions.
                    RelativeLayout container = ((EFIconCell) cell).getContainer();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // Sets the container height to 86 dp on at-least-large screens, else 57 dp,
                    // converted to pixels. This row has its own view type, so a cell with this
                    // changed height is not reused for the other icon rows, which do not set the
                    // height.
                    params.height = (int)EFScreenHelper.dpToPx(mContext.getResources(), EFScreenHelper.atLeastLarge() ? 86 : 57);

                    // Apply the layout params.
                    container.setLayoutParams(params);
                }

                // Game Cell.
                else {
                    // Cache.
                    if (mCache == null) {
                        // A single cache is made on the first game row drawn, then handed to every
                        // game cell, so they all share it.
                        mCache = new EFDataCache();
                    }

                    // Initialize.
                    if (cell == null) {
                        cell = inflateCell(viewGroup, R.layout.cell_game);
                    }

                    // Data Source.
                    EFGameCell gameCell = (EFGameCell)cell;
                    // Game rows start at row 1, so row r shows mGames.get(r - 1); with 3 games,
                    // rows 1 to 3 show indexes 0 to 2.
                    EFGame game = mGames.get(row - 1);
                    // With this adapter as delegate, the cell's play, nudge and delete actions
                    // reach the delegate methods at the end of this class, which pass them to the
                    // activity.
                    gameCell.setDelegate(this);
                    gameCell.setCache(mCache);
                    gameCell.setGame(game);

                    // UIAppearance.
                    gameCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                        public Drawable backgroundDrawable(boolean selected) {
                            return mContext.getResources().getDrawable(R.drawable.mvc_cell_bg);
                        }
                    });
                }
            }

            //// Other Cells.
            else {
                // Initialize.
                if (cell == null) {
                    cell = inflateCell(viewGroup, R.layout.cell_icon);
                }

                // Data Source.
                EFIconCell iconCell = (EFIconCell)cell;
                // Only sections 2 and 3 have rows past 0, so this branch serves row 1 of section
                // 3, the find-friends action.
                iconCell.getImageView().setImageResource(R.drawable.cgv_fb_icon);
                iconCell.getTextView().setText("Via Facebook");

                // UIAppearance.
                iconCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                    public Drawable backgroundDrawable(boolean selected) {
                        return mContext.getResources().getDrawable(selected ? R.drawable.mvc_via_fb_bg_active : R.drawable.mvc_via_fb_bg);
                    }
                });
            }
        }

        // The filled cell goes on with the caller's original section and row, not the augmented
        // section.
        return super.getView(origSection, origRow, cell, viewGroup);
    }

    public int getItemViewType(int section, int row) {
        section = augmentSection(section);

        int itemViewType = 0;
        // Type 0 covers the username row and the find-friends action row, which both use
        // cell_icon; 1 is the base layout, 2 the header, 3 the game cell, and 4 the resized
        // create-another icon row.
        if (row == 0) {
            if (section == 0 ) {
                itemViewType = 0;
            }
            else {
                if (section == 4 ||
                    section == 5) {
                    itemViewType = 1;
                }
                else {
                    itemViewType = 2;
                }
            }
        }
        else {
            if (section == 2) {
                if (row == mGames.size() + 1) {
                    itemViewType = 4;
                }
                else {
                    itemViewType = 3;
                }
            }
            else {
                itemViewType = 0;
            }
        }

        return itemViewType;
    }

    /**
     * Five types, so every value getItemViewType returns, 0 to 4, lies below the count.
     */
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Clicks on the section 2 header and on game rows do nothing here; game actions arrive through
     * the delegate methods instead.
     */
    public void onItemClick(int section, int row, View view) {
        section = augmentSection(section);

        // The username row opens settings, and the create-game header opens game creation.
        if (section == 0) {
            ((EFMainActivity) mOwner).pushSettingsActivity();
        } else if (section == 1) {
            ((EFMainActivity)mOwner).createGameOpen();
        }
        else if (section == 2) {
            // Only the create-another row reacts, opening the same game creation as section 1.
            if (row == (mGames.size() + 1)) {
                ((EFMainActivity)mOwner).createGameOpen();
            }
        }
        else if (section == 3) {
            // In section 3 only the action row below the header reacts.
            if (row == 1) {
                 ((EFMainActivity)mOwner).pushFacebookActivity();
            }
        }
        else if (section == 4) {
            ((EFMainActivity)mOwner).pushShopActivity();
        }
    }

    /**
     * Display indices of 5 and up skip logical sections 5 and 6: 5 becomes 6 and then 7, and 6
     * becomes 8. Indices 0 to 4, the only ones getSectionCount allows, pass through unchanged.
     */
    protected int augmentSection(int section) {
        if (section >= (4 + 1)) {
            section += 1;
        }
        if (section >= (5 + 1)) {
            section += 1;
        }
        return section;
    }

    // EFGameCellDelegate

    public void gameCellPlay(EFGame game) {
        ((EFMainActivity)mOwner).gameCellPlay(game);
    }

    /**
     * Each delegate callback, including gameCellPlay above, passes the game straight to the
     * matching method on the owning main activity.
     */
    public void gameCellNudge(EFGame game) {
        ((EFMainActivity)mOwner).gameCellNudge(game);
    }

    public void gameCellDelete(EFGame game) {
        ((EFMainActivity)mOwner).gameCellDelete(game);
    }
}
