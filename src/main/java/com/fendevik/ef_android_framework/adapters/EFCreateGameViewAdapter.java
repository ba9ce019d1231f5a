/*
 * Drives a one-section create-game list whose rows depend on a mode. In options mode it shows a
 * title, a caption and ways to find an opponent; in username or email mode it shows a title, a
 * caption, a text field and a create row. getRowCount, getView, getItemViewType and onItemClick
 * all read mMode and the Game Center sign-in flag on every call, so they share one row layout, and
 * the option rows are mapped onto fixed slots the same way in both getView and onItemClick. Clicks
 * come in through the base adapter's list listener and either switch the mode or call back into
 * the owning EFCreateGameView, while typed text flows through mInputWatcher into mInputText for
 * the create calls.
 */
package com.fendevik.ef_android_framework.adapters;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCaptionCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconCell;
import com.fendevik.ef_android_framework.cells.EFIconHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconInputCell;
import com.fendevik.ef_android_framework.utilities.EFGameKitHelper;
import com.fendevik.ef_android_framework.views.EFCreateGameView;
import com.fendevik.pokerthis.R;

/**
 * EFBaseAdapter turns flat list positions into section and row and calls onItemClick with header
 * views already removed; after this class builds each cell, it applies rounded corners and bottom
 * padding.
 */
public class EFCreateGameViewAdapter extends EFBaseAdapter
{
    //
    // Variables
    //

    public enum EFCreateGameViewAdapterMode { OPTIONS, USERNAME, EMAIL };
    /**
     * Starts as OPTIONS, and only onItemClick changes it in this class, when the username or email
     * option is clicked; the row count, cell layouts and view types all follow it.
     */
    private EFCreateGameViewAdapterMode mMode;

    /**
     * Holds the input text as it is typed. It stays null until something is typed, and it is what
     * the create button sends.
     */
    private String mInputText;

    /**
     * One watcher instance is shared by the username and email fields, so whichever field is bound
     * last writes into the same mInputText.
     */
    private final TextWatcher mInputWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The whole current text is copied after each edit, not just the changed span, so
            // mInputText always matches the field as it stands.
            mInputText = s.toString();
        }
    };

    //
    // Methods
    //

    public EFCreateGameViewAdapter(EFCreateGameView owner, ListView listView)
    {
        // The owner view supplies the context used for inflating cells and reading resources; the
        // base constructor also installs the item click listener on listView.
        super(owner, owner.getContext(), listView);

        // Default to options mode
        mMode = EFCreateGameViewAdapterMode.OPTIONS;
    }

    /**
     * With one section, getSection always yields 0 and getRow yields the position itself, and
     * applySectionMargin always resets the bottom padding to 0, because section 0 is also the last
     * section.
     */
    public int getSectionCount()
    {
        return 1;
    }

    /**
     * Worked counts: options mode is 1 + 4 = 5 rows, or 6 when the Game Center user is signed in;
     * username or email mode is 1 + 3 = 4 rows (title, caption, input, create).
     */
    public int getRowCount(int section)
    {
        // Set row count
        int rowCount = 0;

        // Add header cell
        rowCount++;

        // Handle options mode
        if (mMode == EFCreateGameViewAdapterMode.OPTIONS)
        {
            // Add options
            rowCount += 4;

            // Add Game Center
            if (EFGameKitHelper.getSharedInstance().userAuthenticated())
                rowCount++;
        }

        // Handle username or email mode
        else
            // Add caption, input and create button
            rowCount += 3;

        // Return row count
        return rowCount;
    }

    /**
     * Rows carry no data objects; clicks are handled by row index in onItemClick instead.
     */
    public Object getItem(int section, int row)
    {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int section, int row)
    {
        return 0;
    }

    /**
     * The casts to concrete cell classes rely on getItemViewType giving each layout its own type,
     * so a recycled convertView was inflated from the same layout as the one this row needs. The
     * row passed to super must be the list row, not a shifted option slot, because the base class
     * compares it with getRowCount to choose rounded corners.
     */
    public View getView(int section, int row, View convertView, ViewGroup parent)
    {
        // Keep the list row, the option row below may be shifted
        int originalRow = row;

        // Get cell
        EFBaseCell cell = (EFBaseCell) convertView;

        // Handle title cell
        if (row == 0)
        {
            // Inflate cell
            if (cell == null)
                cell = inflateCell(parent, R.layout.cell_icon_header);

            // Configure cell
            EFIconHeaderCell iconHeaderCell = (EFIconHeaderCell) cell;
            // The title row looks the same in every mode; only the rows below it change.
            iconHeaderCell.getImageView().setImageResource(R.drawable.cgv_title_icon);
            iconHeaderCell.getTextView().setText("Create Game");
            // The title background ignores pressedState and returns the same drawable either way.
            iconHeaderCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
            {
                @Override
                public Drawable backgroundDrawable(boolean pressedState)
                {
                    return mContext.getResources().getDrawable(R.drawable.mvc_create_game_bg);
                }
            });
        }

        // Handle options
        else if (mMode == EFCreateGameViewAdapterMode.OPTIONS)
        {
            // Handle caption cell
            if (row == 1)
            {
                // Inflate cell
                if (cell == null)
                    cell = inflateCell(parent, R.layout.cell_caption);

                // Configure cell
                EFCaptionCell captionCell = (EFCaptionCell) cell;
                // The caption stays at row 1 in every mode, so it always has view type 1 and
                // reuses caption layouts across modes.
                captionCell.getTextView().setText("How do you want to find your opponent?");
                captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_cgv_options_text));
                captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                {
                    @Override
                    public int backgroundColor(boolean pressedState)
                    {
                        return mContext.getResources().getColor(R.color.cell_caption_cgv_options_bg);
                    }
                });
            }

            // Handle option cell
            else
            {
                // Inflate cell
                if (cell == null)
                    cell = inflateCell(parent, R.layout.cell_icon);

                // Configure cell
                EFIconCell iconCell = (EFIconCell) cell;

                // Skip Game Center when not authenticated
                if (row >= 3 && !EFGameKitHelper.getSharedInstance().userAuthenticated())
                    row++;

                // Skip email
                if (row >= 5)
                    row++;

                // Configure Facebook
                if (row == 2)
                {
                    // Rows that reach here have been shifted onto fixed slots 2 to 6. When not
                    // signed in, list rows 2, 3 and 4 become slots 2, 4 and 6; when signed in,
                    // rows 2, 3, 4 and 5 become 2, 3, 4 and 6, so slot 5 is jumped over.
                    iconCell.getImageView().setImageResource(R.drawable.cgv_fb_icon);
                    iconCell.getTextView().setText("Facebook");
                }

                // Configure Game Center
                else if (row == 3)
                {
                    iconCell.getImageView().setImageResource(R.drawable.cgv_game_center_icon);
                    iconCell.getTextView().setText("Game Center");
                }

                // Configure username
                else if (row == 4)
                {
                    iconCell.getImageView().setImageResource(R.drawable.cgv_username_icon);
                    iconCell.getTextView().setText("Username");
                }

                // Configure Email
                else if (row == 5)
                {
                    iconCell.getImageView().setImageResource(R.drawable.cgv_email_icon);
                    iconCell.getTextView().setText("Email");
                }

                // Configure random
                else if (row == 6)
                {
                    iconCell.getImageView().setImageResource(R.drawable.cgv_random_icon);
                    iconCell.getTextView().setText("Random");
                }

                // Set default background drawable for every option
                iconCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                {
                    @Override
                    public Drawable backgroundDrawable(boolean pressedState)
                    {
                        // Option rows and the create row use the same button drawables, switching
                        // to the active one while pressed.
                        return mContext.getResources().getDrawable(pressedState ? R.drawable.cgv_button_bg_active : R.drawable.cgv_button_bg);
                    }
                });
            }
        }

        // Handle username or email mode
        else
        {
            // Handle caption cell
            if (row == 1)
            {
                // Inflate cell
                if (cell == null)
                    cell = inflateCell(parent, R.layout.cell_caption);

                // Configure cell
                EFCaptionCell captionCell = (EFCaptionCell) cell;

                // Configure username caption
                if (mMode == EFCreateGameViewAdapterMode.USERNAME)
                {
                    captionCell.getTextView().setText("Enter your opponent's username");
                    captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_cgv_username_text));
                    captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                    {
                        @Override
                        public int backgroundColor(boolean pressedState)
                        {
                            return mContext.getResources().getColor(R.color.cell_caption_cgv_username_bg);
                        }
                    });
                }

                // Configure email caption
                else if (mMode == EFCreateGameViewAdapterMode.EMAIL)
                {
                    captionCell.getTextView().setText("Enter your opponent's email address");
                    captionCell.getTextView().setTextColor(mContext.getResources().getColor(R.color.cell_caption_cgv_email_text));
                    captionCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                    {
                        @Override
                        public int backgroundColor(boolean pressedState)
                        {
                            return mContext.getResources().getColor(R.color.cell_caption_cgv_email_bg);
                        }
                    });
                }
            }

            // Handle icon input cell
            else if (row == 2)
            {
                // Inflate cell
                if (cell == null)
                    cell = inflateCell(parent, R.layout.cell_icon_input);

                // Configure cell
                EFIconInputCell iconInputCell = (EFIconInputCell) cell;

                // Configure username icon input
                if (mMode == EFCreateGameViewAdapterMode.USERNAME)
                {
                    iconInputCell.getImageView().setImageResource(R.drawable.cgv_username_icon);
                    iconInputCell.getEditText().setHint("Enter Username");
                    iconInputCell.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    // Removing before adding means a recycled field that is bound again keeps one
                    // registration of the watcher instead of stacking copies that each fire on
                    // every edit.
                    iconInputCell.getEditText().removeTextChangedListener(mInputWatcher);
                    iconInputCell.getEditText().addTextChangedListener(mInputWatcher);
                    iconInputCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                    {
                        @Override
                        public int backgroundColor(boolean pressedState)
                        {
                            return mContext.getResources().getColor(R.color.cell_icon_input_cgv_username_bg);
                        }
                    });
                }

                // Configure email icon input
                else if (mMode == EFCreateGameViewAdapterMode.EMAIL)
                {
                    iconInputCell.getImageView().setImageResource(R.drawable.cgv_email_icon);
                    iconInputCell.getEditText().setHint("Email");
                    // The class and variation flags are OR-ed into one input type so the keyboard
                    // offers an email layout while the field stays plain text.
                    iconInputCell.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    iconInputCell.getEditText().removeTextChangedListener(mInputWatcher);
                    iconInputCell.getEditText().addTextChangedListener(mInputWatcher);
                    iconInputCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                    {
                        @Override
                        public int backgroundColor(boolean pressedState)
                        {
                            return mContext.getResources().getColor(R.color.cell_icon_input_cgv_email_bg);
                        }
                    });
                }
            }

            // Handle header cell
            else
            {
                // Inflate cell
                if (cell == null)
                    cell = inflateCell(parent, R.layout.cell_header);

                // Configure cell
                EFHeaderCell headerCell = (EFHeaderCell) cell;
                // The create button reuses the header-cell layout; a click on this row (row 3)
                // sends mInputText to the owner.
                headerCell.getTextView().setText("create");
                headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                {
                    @Override
                    public Drawable backgroundDrawable(boolean pressedState)
                    {
                        return mContext.getResources().getDrawable(pressedState ? R.drawable.cgv_button_bg_active : R.drawable.cgv_button_bg);
                    }
                });
            }
        }

        // Return view
        return super.getView(section, originalRow, cell, parent);
    }

    /**
     * Types match layouts: 0 is the icon header, 1 the caption, 2 the icon option, 3 the icon
     * input and 4 the create header. For example, username mode row 3 falls through to 4, and
     * options mode row 5 gives 2.
     */
    public int getItemViewType(int section, int row)
    {
        // Determine view type
        return row == 0 ? 0 : mMode == EFCreateGameViewAdapterMode.OPTIONS ? row == 1 ? 1 : 2 : row == 1 ? 1 : row == 2 ? 3 : 4;
    }

    /**
     * Must cover every value getItemViewType can return, which is 0 through 4.
     */
    public int getViewTypeCount()
    {
        return 5;
    }

    /**
     * row already has the list's header views removed by the base listener. It is shifted here
     * exactly as in getView (row > 2 is the same test as row >= 3 for ints), so a click reaches
     * the option that was drawn; for example, when not signed in, a click on row 4 becomes slot 6
     * and creates by random.
     */
    public void onItemClick(int section, int row, View view)
    {
        // Handle options mode
        if (mMode == EFCreateGameViewAdapterMode.OPTIONS)
        {
            // Skip Game Center when not authenticated
            if (row > 2 && !EFGameKitHelper.getSharedInstance().userAuthenticated())
                row++;

            // Skip email
            if (row >= 5)
                row++;

            // Handle Facebook icon cell click
            if (row == 2)
                ((EFCreateGameView) mOwner).createByFacebook();

            // Handle Game Center icon cell click
            else if (row == 3)
                ((EFCreateGameView) mOwner).createByGameKit();

            // Handle username icon cell click
            else if (row == 4)
            {
                // getRowCount, getView and getItemViewType read mMode on each call, so the list
                // shows the username form once it asks the adapter again.
                mMode = EFCreateGameViewAdapterMode.USERNAME;
                ((EFCreateGameView) mOwner).open();
            }

            // Handle email icon cell click
            else if (row == 5)
            {
                // Same switch as above, but for the email form; the caption, input hint and input
                // type are then chosen by the EMAIL branches in getView.
                mMode = EFCreateGameViewAdapterMode.EMAIL;
                ((EFCreateGameView) mOwner).open();
            }

            // Handle random icon cell click
            else if (row == 6)
                ((EFCreateGameView) mOwner).createByRandom();
        }

        // Handle username mode
        else if (mMode == EFCreateGameViewAdapterMode.USERNAME)
        {
            // Handle create by username button click
            if (row == 3)
                ((EFCreateGameView) mOwner).createByUsername(mInputText);
        }

        // Handle email mode
        else
        {
            // Handle create by email button click
            if (row == 3)
                ((EFCreateGameView) mOwner).createByEmail(mInputText);
        }
    }
}
