/*
 * Backs the settings screen's sectioned list by reading the current user from EFConfig once in the
 * constructor. It keeps an untouched copy of each setting and an editable copy, which switch
 * listeners and a shared username TextWatcher update as the user interacts. Every lookup first
 * passes the visible section through augmentSection, which maps it onto a fixed internal
 * numbering, so the Facebook link appears only for guests and Log Out only for registered users.
 * getItemViewType must agree with the layout getView inflates for each internal section, because
 * recycled views are cast to that layout's cell class. Taps on the action rows are forwarded to
 * the owning EFSettingsActivity.
 */
package com.fendevik.ef_android_framework.adapters;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.activities.EFSettingsActivity;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundColorDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFCellBackgroundDrawableDrawableCustomizer;
import com.fendevik.ef_android_framework.cells.EFHeaderCell;
import com.fendevik.ef_android_framework.cells.EFIconCell;
import com.fendevik.ef_android_framework.cells.EFIconInputCell;
import com.fendevik.ef_android_framework.cells.EFSwitchCell;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.pokerthis.R;

public class EFSettingsActivityAdapter extends EFBaseAdapter
{
    /**
     * Values read from the user in the constructor; nothing in this class writes them afterwards,
     * so they stay available for comparison with the Curr values.
     */
    private boolean mOrigMusic;
    private boolean mOrigSoundEffects;
    private boolean mOrigTutorial;
    private boolean mOrigAllowRandom;
    private String mOrigUsername;
    private String mOrigEmail;

    /**
     * Working copies, seeded from the Orig values and then changed by the switch listeners and
     * mUsernameWatcher; mCurrPassword and mCurrPasswordConfirmation get no value here, so they
     * start as null.
     */
    private boolean mCurrMusic;
    private boolean mCurrSoundEffects;
    private boolean mCurrTutorial;
    private boolean mCurrAllowRandom;
    private String mCurrUsername;
    private String mCurrEmail;
    private String mCurrPassword;
    private String mCurrPasswordConfirmation;

    /**
     * One watcher instance is shared by whichever EditText shows the username row, so getView can
     * detach and reattach it without stacking copies; after each edit it copies the whole text
     * into mCurrUsername.
     */
    private final TextWatcher mUsernameWatcher = new TextWatcher()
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
            mCurrUsername = s.toString();
        }
    };

    /**
     * Takes a snapshot of the user from EFConfig, whose result is used without a null check, so a
     * user must exist before the adapter is built; each Curr value starts equal to its Orig value.
     * The activity is passed for both base-class arguments, and onItemClick later casts mOwner
     * back to EFSettingsActivity.
     */
    public EFSettingsActivityAdapter(EFSettingsActivity settingsActivity, ListView listView)
    {
        super(settingsActivity, settingsActivity, listView);

        EFUser user = EFConfig.getUser();

        mOrigSoundEffects = user.getSoundEffects();
        mCurrSoundEffects = mOrigSoundEffects;

        mOrigTutorial = user.getTutorial();
        mCurrTutorial = mOrigTutorial;

        mOrigAllowRandom = user.getAllowRandom();
        mCurrAllowRandom = mOrigAllowRandom;

        mOrigUsername = user.getUsername();
        mCurrUsername = mOrigUsername;

        mOrigMusic = user.getMusic();
        mCurrMusic = mOrigMusic;

        mOrigEmail = user.getEmail();
        mCurrEmail = mOrigEmail;
    }

    public boolean getOrigMusic()       {   return mOrigMusic;          }
    public boolean getOrigSoundEffects(){   return mOrigSoundEffects;   }
    public boolean getOrigTutorial()    {   return mOrigTutorial;       }
    public boolean getOrigAllowRandom() {   return mOrigAllowRandom;    }
    public String getOrigUsername()     {   return mOrigUsername;       }
    public String getOrigEmail()        {   return mOrigEmail;          }

    public boolean getCurrMusic()       {   return mCurrMusic;          }
    public boolean getCurrSoundEffects(){   return mCurrSoundEffects;   }
    public boolean getCurrTutorial()    {   return mCurrTutorial;       }
    public boolean getCurrAllowRandom() {   return mCurrAllowRandom;    }
    public String getCurrUsername()     {   return mCurrUsername;       }
    public String getCurrEmail()        {   return mCurrEmail;          }
    public String getCurrPassword()     {   return mCurrPassword;       }
    public String getCurrPasswordConfirmation() {   return mCurrPasswordConfirmation;       }

    /**
     * Counts visible sections, which always comes to 7: five fixed ones, one more, and one that
     * depends on the guest flag; a guest gets 5 + 1 + 1 and a registered user 5 + 1 + 1.
     */
    @Override
    public int getSectionCount()
    {
        int sectionCount = 0;
        sectionCount++;
        sectionCount++;
        sectionCount++;
        sectionCount++;
        sectionCount++;

        // The guest flag is read again on every call, so the count follows whatever user EFConfig
        // holds at that moment.
        if (EFConfig.getUser().getGuest())
            sectionCount++;

        sectionCount++;

        if ( ! EFConfig.getUser().getGuest())
            sectionCount++;

        return sectionCount;
    }

    /**
     * Keyed by internal section: 2 for the switch section (Show Tutorial, Allow Random) and for
     * account settings (header plus username), 1 for the others; a section no case lists keeps the
     * initial 1.
     */
    @Override
    public int getRowCount(int section)
    {
        int rowCount = 1;
        // Map first, since the cases below use internal numbers; for a registered user, visible
        // section 3 becomes internal 4.
        section = augmentSection(section);

        switch (section)
        {
            case 0:
            {
                rowCount = 1;
                break;
            }
            case 1:
            {
                rowCount = 1;
                break;
            }
            case 2:
            {
                rowCount = 0;
                rowCount++;
                rowCount++;
                break;
            }
            case 3:
            {
                rowCount = 1;
                break;
            }
            case 4:
            {
                rowCount = 0;
                rowCount++;
                rowCount++;
                break;
            }
            case 5:
            {
                rowCount = 3;
                break;
            }
            case 6:
            {
                rowCount = 1;
                break;
            }
            case 7:
            {
                rowCount = 1;
                break;
            }
            case 8:
            {
                rowCount = 1;
                break;
            }
        }

        return rowCount;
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

    /**
     * Fills a cell for the internal section: header cells for Help and the action rows, switch
     * cells for sections 1 and 2, a header plus an icon-input cell for account settings, and an
     * icon cell for the Facebook link. A recycled view is reused as-is whenever it is non-null, so
     * the casts depend on getItemViewType reporting the same type for the same layout.
     */
    @Override
    public View getView(int section, int row, View view, ViewGroup viewGroup)
    {
        // The unmapped coordinates are kept for the super call at the end.
        int origSection = section;
        int origRow = row;

        section = augmentSection(section);

        // A null view means nothing is being recycled; each case below then inflates its own
        // layout.
        EFBaseCell cell = (EFBaseCell) view;

        switch (section)
        {
            // Help, the action rows and any other section use a header cell
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
            {
                if (cell == null)
                {
                    cell = inflateCell(viewGroup, R.layout.cell_header);
                }

                // Safe to cast only because every section reaching this case reports view type 2,
                // the header layout.
                EFHeaderCell headerCell = (EFHeaderCell) cell;

                switch (section)
                {
                    case 0:
                    {
                        headerCell.getTextView().setText("Help");

                        // Each bind installs a fresh customizer, replacing whatever a recycled
                        // cell carried from its former row; the pressed flag picks the active
                        // background.
                        headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                        {
                            @Override
                            public Drawable backgroundDrawable(boolean pressed)
                            {
                                return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_help_bg_active : R.drawable.tvc_help_bg);
                            }
                        });

                        break;
                    }

                    case 6:
                    {
                        headerCell.getTextView().setText("Save and Close");
                        headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                        {
                            @Override
                            public Drawable backgroundDrawable(boolean pressed)
                            {
                                return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_save_bg_active : R.drawable.tvc_save_bg);
                            }
                        });
                        break;
                    }
                    case 7:
                    {
                        headerCell.getTextView().setText("Cancel");
                        headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                        {
                            @Override
                            public Drawable backgroundDrawable(boolean pressed)
                            {
                                return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_cancel_bg_active : R.drawable.tvc_cancel_bg);
                            }
                        });
                        break;
                    }
                    case 8:
                    {
                        headerCell.getTextView().setText("Log Out");
                        headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                        {
                            @Override
                            public Drawable backgroundDrawable(boolean pressed)
                            {
                                return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_log_out_bg_active : R.drawable.tvc_log_out_bg);
                            }
                        });
                        break;
                    }
                }

                break;
            }

            case 1:
            case 2:
            {
                if (cell == null)
                {
                    cell = inflateCell(viewGroup, R.layout.cell_switch);
                }

                final EFSwitchCell switchCell = (EFSwitchCell) cell;
                // A reused cell still holds its former row's listener, which setChecked would call
                switchCell.getCheckBox().setOnCheckedChangeListener(null);

                // The switch background is the same whether pressed or not.
                cell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                {
                    @Override
                    public Drawable backgroundDrawable(boolean pressed)
                    {
                        return mContext.getResources().getDrawable(R.drawable.tvc_switch_bg);
                    }
                });

                switch (section)
                {
                    case 1:
                    {
                        // row + 1 equal to 1 means row 0, the only row this section has.
                        switch (row + 1)
                        {
                            case 1:
                            {
                                switchCell.getCheckBox().setChecked(mCurrSoundEffects);
                                switchCell.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                    {
                                        mCurrSoundEffects = isChecked;
                                    }
                                });
                                switchCell.getTextView().setText("Sound Effects");
                                break;
                            }
                        }

                        break;
                    }

                    case 2:
                    {
                        switch (row)
                        {
                            case 0:
                            {
                                switchCell.getCheckBox().setChecked(mCurrTutorial);
                                switchCell.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                    {
                                        mCurrTutorial = isChecked;
                                    }
                                });
                                switchCell.getTextView().setText("Show Tutorial");
                                break;
                            }

                            case 1:
                            {
                                switchCell.getCheckBox().setChecked(mCurrAllowRandom);
                                switchCell.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                    {
                                        mCurrAllowRandom = isChecked;
                                    }
                                });
                                switchCell.getTextView().setText("Allow Random");
                                break;
                            }
                        }

                        break;
                    }
                }

                break;
            }

            case 4:
            {
                // Row 0 is a header cell and row 1 an icon-input cell; getItemViewType reports
                // types 2 and 3 for them, so a recycled header is never handed to the input row.
                if (row == 0)
                {
                    if (cell == null)
                    {
                        cell = inflateCell(viewGroup, R.layout.cell_header);
                    }

                    EFHeaderCell headerCell = (EFHeaderCell) cell;

                    headerCell.getTextView().setText("Account Settings");
                    headerCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                    {
                        @Override
                        public Drawable backgroundDrawable(boolean pressed)
                        {
                            return mContext.getResources().getDrawable(R.drawable.tvc_header_bg);
                        }
                    });
                }
                else
                {
                    if (cell == null)
                    {
                        cell = inflateCell(viewGroup, R.layout.cell_icon_input);
                    }

                    EFIconInputCell iconInputCell = (EFIconInputCell) cell;

                    iconInputCell.setDrawableCustomizer(new EFCellBackgroundColorDrawableCustomizer()
                    {
                        @Override
                        public int backgroundColor(boolean pressed)
                        {
                            return mContext.getResources().getColor(R.color.cell_icon_input_tvc_bg);
                        }
                    });

                    // Reset on every bind, so a cell that was disabled for a guest does not stay
                    // disabled for a registered user.
                    iconInputCell.getEditText().setEnabled(true);
                    iconInputCell.getEditText().setFocusable(true);

                    switch (row)
                    {
                        case 1:
                        {
                            iconInputCell.getImageView().setImageResource(R.drawable.cgv_username_icon);
                            iconInputCell.getEditText().setHint("Username *");
                            // On a recycled EditText that still holds mUsernameWatcher, this
                            // setText triggers afterTextChanged, which writes the same value back.
                            iconInputCell.getEditText().setText(mCurrUsername);
                            iconInputCell.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

                            // Guests cannot change their username
                            if (EFConfig.getUser().getGuest())
                            {
                                iconInputCell.getEditText().setEnabled(false);
                                iconInputCell.getEditText().setFocusable(false);
                            }

                            // The username is stored as it is typed
                            iconInputCell.getEditText().removeTextChangedListener(mUsernameWatcher);
                            iconInputCell.getEditText().addTextChangedListener(mUsernameWatcher);
                            break;
                        }
                    }
                }
                break;
            }

            case 3:
            {
                if (cell == null)
                    cell = inflateCell(viewGroup, R.layout.cell_icon);

                // Section 3 is reached only for guests, since augmentSection skips it for
                // registered users.
                EFIconCell iconCell = (EFIconCell) cell;

                iconCell.getImageView().setImageResource(R.drawable.cgv_fb_icon);
                iconCell.getTextView().setText("Link to Facebook");

                iconCell.setDrawableCustomizer(new EFCellBackgroundDrawableDrawableCustomizer()
                {
                    @Override
                    public Drawable backgroundDrawable(boolean pressed)
                    {
                        return mContext.getResources().getDrawable(pressed ? R.drawable.tvc_link_fb_bg_active : R.drawable.tvc_link_fb_bg);
                    }
                });
                break;
            }
        }

        // The base class gets the visible section and row exactly as it passed them in, together
        // with the bound cell.
        return super.getView(origSection, origRow, cell, viewGroup);
    }

    /**
     * Types are 0 for switch cells, 1 for the icon cell, 2 for header cells and 3 for the
     * icon-input cell, matching the layouts getView inflates; every value must stay below
     * getViewTypeCount for ListView recycling.
     */
    @Override
    public int getItemViewType(int section, int row)
    {
        int viewType = 1;
        section = augmentSection(section);

        switch (section)
        {
            case 0:
            default:
            {
                viewType = 2;
                break;
            }

            case 3:
            {
                viewType = 1;
                break;
            }

            case 6:
            {
                viewType = 2;
                break;
            }

            case 7:
            {
                viewType = 2;
                break;
            }

            case 8:
            {
                viewType = 2;
                break;
            }

            case 4:
            {
                if (row == 0)
                    viewType = 2;
                else
                    viewType = 3;

                break;
            }

            case 1:
            case 2:
            {
                viewType = 0;
                break;
            }
        }
        return viewType;
    }

    /**
     * Four types, 0 to 3, as returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    /**
     * Only Help (0), Facebook (3), Save and Close (6), Cancel (7) and Log Out (8) react; the
     * switch and input rows take their input through their own widgets, so taps on them do nothing
     * here.
     */
    @Override
    public void onItemClick(int section, int row, View view)
    {
        section = augmentSection(section);

        switch (section)
        {
            case 0:
            {
                EFSettingsActivity settingsActivity = (EFSettingsActivity) mOwner;
                settingsActivity.openHelpUrl();
                break;
            }

            case 3:
            {
                EFSettingsActivity settingsActivity = (EFSettingsActivity) mOwner;
                settingsActivity.linkFacebook();
                break;
            }

            case 6:
            {
                EFSettingsActivity settingsActivity = (EFSettingsActivity) mOwner;
                settingsActivity.saveAndClose();
                break;
            }

            case 7:
            {
                EFSettingsActivity settingsActivity = (EFSettingsActivity) mOwner;
                settingsActivity.close();
                break;
            }

            case 8:
            {
                EFSettingsActivity settingsActivity = (EFSettingsActivity) mOwner;
                settingsActivity.logOut();
                break;
            }
        }
    }

    // Maps a visible section index to the internal section, skipping sections hidden for the user type
    private int augmentSection(int section)
    {
        // Three steps in order, each testing the result of the one before: registered users skip
        // internal 3, internal 5 is always skipped, and guests skip 8. For a registered user,
        // visible 3 becomes 4, 4 becomes 5 and then 6, and 6 becomes 7 and then 8. For a guest, 5
        // becomes 6 and 6 becomes 7, so 8 is never reached.
        if (section >= 3 && ! EFConfig.getUser().getGuest())
            section++;

        if (section >= 5)
            section++;

        if (section >= 8 && EFConfig.getUser().getGuest())
            section++;

        return section;
    }
}
