/*
 * Drives a one-section login list whose rows depend on the current mode: an image row, a caption
 * row, then either two option buttons or a run of header cells. getRowCount, getView and
 * getItemViewType all read mMode, so a call to setMode changes the row count, row content and cell
 * layouts together on the next pass. getView fills a new or recycled cell for each row and hands
 * it to the base adapter. onItemClick plays a sound and calls the owning login activity for the
 * two option rows. In OPTIONS mode, getView and onItemClick both shift visible row 3 to logical
 * row 4, so the same numbers pick the guest row in each.
 */
package com.fendevik.ef_android_framework.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.activities.EFLoginActivity;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCaptionCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconCell;
import com.fendevik.ef_android_framework.cells.EFImageCell;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.pokerthis.R;

public class EFLoginActivityAdapter extends EFBaseAdapter {
    private String mEmail;
    private String mPassword;
    private String mUsername;

    public enum EFLoginActivityAdapterMode {
        OPTIONS,
        EMAIL,
        PASSWORD,
    }

    /**
     * Starts in OPTIONS, and every row count, view and click decision below reads it, so this one
     * value selects the whole list layout.
     */
    public EFLoginActivityAdapterMode mMode = EFLoginActivityAdapterMode.OPTIONS;

    public EFLoginActivityAdapterMode getMode() {
        return mMode;
    }

    /**
     * Only stores the mode; the adapter methods pick up the new value the next time they are
     * called.
     */
    public void setMode(EFLoginActivityAdapterMode mode) {
        this.mMode = mode;
    }

    /**
     * The login activity fills both of the base constructor's first two arguments; onItemClick
     * later casts mOwner back to EFLoginActivity.
     */
    public EFLoginActivityAdapter(EFLoginActivity owner, ListView listView) {
        super(owner, owner, listView);
    }

    // UIAdapter Protocol

    public int getSectionCount() {
        return 1;
    }

    /**
     * The counts are built as image row, then caption plus two rows, then the mode's extra rows:
     * OPTIONS gives 1 + 3 = 4 rows, EMAIL 1 + 3 + 2 = 6, PASSWORD 1 + 3 + 3 = 7. The section
     * argument is not consulted, since there is only one section.
     */
    public int getRowCount(int section) {
        int rowCount = 0;
        switch (mMode) {
            case OPTIONS:
                rowCount = (0+1) + (2+1);
                break;
            case EMAIL:
                rowCount = (0+1) + (2+1) + (1+1);
                break;
            case PASSWORD:
                rowCount = (0+1) + (2+1) + (2+1);
                break;
        }
        return rowCount;
    }

    public Object getItem(int section, int row) {
        return null;
    }

    public long getItemId(int section, int row) {
        return 0;
    }

    /**
     * Rows 0 and 1 use the same layouts in every mode; later rows depend on mMode. A recycled view
     * is cast straight to the cell class of its row, which relies on getItemViewType giving each
     * layout its own type.
     */
    public View getView(final int origSection, final int origRow, View view, ViewGroup viewGroup) {
        int row = origRow;

        // Cell.
        EFBaseCell cell = (EFBaseCell)view;

        // Image Cell.
        if (row == 0) {
            // Initialize.
            if (cell == null) {
                // The image layout is inflated only when there is no view to reuse; either way the
                // image and background are set below.
                cell = inflateCell(viewGroup, R.layout.cell_image);
            }

            // Data Source.
            EFImageCell imageCell = (EFImageCell)cell;
            // The picture in the top row is chosen per mode: welcome for OPTIONS, email for EMAIL,
            // existing account for PASSWORD.
            int imageResId = 0;
            switch (mMode) {
                case OPTIONS:
                    imageResId = R.drawable.lvc_welcome;
                    break;
                case EMAIL:
                    imageResId = R.drawable.lvc_email;
                    break;
                case PASSWORD:
                    imageResId = R.drawable.lvc_existing;
                    break;
            }
            imageCell.getImageView().setImageResource(imageResId);

            // UIAppearance.
            imageCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                // The header background ignores the selected flag, so the image row looks the same
                // when pressed.
                public Drawable backgroundDrawable(boolean selected) {
                    return mContext.getResources().getDrawable(R.drawable.lvc_header_bg);
                }
            });
        }

        // Caption Cell.
        else if (row == 1) {
            // Initialize.
            if (cell == null) {
                cell = inflateCell(viewGroup, R.layout.cell_caption);
            }

            // Data Source.
            EFCaptionCell captionCell = (EFCaptionCell)cell;
            // The caption text and its color resource are both chosen per mode, so all three modes
            // show a distinct title over the rows below.
            switch (mMode) {
                case OPTIONS:
                    captionCell.getTextView().setText("How would you like to get started?");
                    captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_lvc_options_text));
                    break;
                case EMAIL:
                    captionCell.getTextView().setText("New & Existing Account Login");
                    captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_lvc_email_text));
                    break;
                case PASSWORD:
                    if (row == 4) {
                        captionCell.getTextView().setText("Recover Forgotten Password");
                    } else {
                        captionCell.getTextView().setText("Enter Your Password");
                    }
                    captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_lvc_password_text));
                    break;
            }

            // UIAppearance.
            switch (mMode) {
                case OPTIONS:
                    // Each mode also has its own background color resource for the caption; the
                    // selected flag is ignored, so the color does not change when pressed.
                    captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                        public int backgroundColor(boolean selected) {
                            return mContext.getResources().getColor(R.color.cell_caption_lvc_options_bg);
                        }
                    });
                    break;
                case EMAIL:
                    captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                        public int backgroundColor(boolean selected) {
                            return mContext.getResources().getColor(R.color.cell_caption_lvc_email_bg);
                        }
                    });
                    break;
                case PASSWORD:
                    captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer() {
                        public int backgroundColor(boolean selected) {
                            return mContext.getResources().getColor(R.color.cell_caption_lvc_password_bg);
                        }
                    });
                    break;
            }
        }

        // Options Mode Cells.
        else if (mMode == EFLoginActivityAdapterMode.OPTIONS) {
            // Visible row 3 becomes logical row 4, so the four rows of this mode map as 0, 1, 2
            // and 4, and the guest cell keeps the number 4 used below and in onItemClick.
            if (row >= (2+1)) {
                row += 1;
            }

            // Initialize.
            if (cell == null) {
                cell = inflateCell(viewGroup, R.layout.cell_icon);
            }

            // Data Source.
            EFIconCell iconCell = (EFIconCell)cell;

            // Facebook Cell
            if (row == 2) {
                // Logical row 2 gets the first option's icon and label, and logical row 4 the
                // guest account's.
                iconCell.getImageView().setImageResource(R.drawable.cgv_fb_icon);
                iconCell.getTextView().setText("Connect With Facebook");
            }

            // Guest Cell.
            else if (row == 4) {
                iconCell.getImageView().setImageResource(R.drawable.lvc_guest_icon);
                iconCell.getTextView().setText("Guest Account");
            }

            // UIAppearance.
            iconCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                // Both option rows share one button background, which switches to the active
                // drawable while the row is selected.
                public Drawable backgroundDrawable(boolean selected) {
                    return selected ? mContext.getResources().getDrawable(R.drawable.lvc_button_bg_active) : mContext.getResources().getDrawable(R.drawable.lvc_button_bg);
                }
            });
        }

        // Other Mode Cells.
        else {
            // Initialize.
            if (cell == null) {
                // Every row after the caption in EMAIL and PASSWORD mode uses the header layout.
                cell = inflateCell(viewGroup, R.layout.cell_header);
            }

            // Data Source.
            EFHeaderCell headerCell = (EFHeaderCell)cell;

            // EMAIL + Play Cell -or- PASSWORD + Play Cell
            if ((mMode == EFLoginActivityAdapterMode.EMAIL && row == 4) ||
                (mMode == EFLoginActivityAdapterMode.PASSWORD && row == 5)) {
                // Play sits two rows from the end in both modes: row 4 of 6 in EMAIL and row 5 of
                // 7 in PASSWORD. Its background turns active while selected. Cancel is the last
                // row, 5 or 6.
                headerCell.getTextView().setText("Play");

                // UIAppearance.
                headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer() {
                    public Drawable backgroundDrawable(boolean selected) {
                        return mContext.getResources().getDrawable(selected ? R.drawable.lvc_play_button_bg_active : R.drawable.lvc_play_button_bg);
                    }
                });
            }

            // EMAIL + Cancel Cell -or- PASSWORD + Cancel Cell
            else if ((mMode == EFLoginActivityAdapterMode.EMAIL && row == 5) ||
                     (mMode == EFLoginActivityAdapterMode.PASSWORD && row == 6)) {
                headerCell.getTextView().setText("Cancel");
            }
        }

        // The filled cell goes on with the caller's original section and row, not with the row
        // remapped for OPTIONS.
        return super.getView(origSection, origRow, cell, viewGroup);
    }

    /**
     * The types follow the layouts inflated in getView: 0 image, 1 caption, 2 icon for the option
     * rows, 4 header for the other modes.
     */
    public int getItemViewType(int section, int row) {
        if (row == 0) {
            return 0;
        }
        else if (row == 1) {
            return 1;
        }
        else if (mMode == EFLoginActivityAdapterMode.OPTIONS) {
            return 2;
        }
        else {
            return 4;
        }
    }

    /**
     * Five types, so every value getItemViewType returns, up to 4, lies below the count.
     */
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Clicks are acted on only in OPTIONS mode.
     */
    public void onItemClick(int section, int row, View view) {
        if (mMode == EFLoginActivityAdapterMode.OPTIONS) {
            // Same remap as in getView: visible row 3 is treated as logical row 4, the guest row.
            if (row >= (2+1)) {
                row += 1;
            }

            // Facebook Cell.
            if (row == 2) {
                // Each option plays the pop_in sound before handing off to the login activity.
                EFSoundManager.playSound(R.raw.pop_in);
                ((EFLoginActivity)mOwner).logInViaFacebook();
            }

            // Guest Cell.
            else if (row == 4) {
                EFSoundManager.playSound(R.raw.pop_in);
                ((EFLoginActivity)mOwner).logInAsGuest();
            }
        }
    }
}
