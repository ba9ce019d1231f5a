/*
 * Feeds a one-section list of Facebook friends. Each time rows are counted or bound, it reads the
 * friend list from the owning EFFacebookActivity. Each row becomes an EFFacebookCell holding the
 * friend's name, a fixed caption and a Graph picture URL built from the friend's id. All cells
 * share one EFDataCache, and row clicks go back to the activity by row index.
 */
package com.fendevik.ef_android_framework.modules.facebook.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendevik.ef_android_framework.adapters.EFBaseAdapter;
import com.fendevik.ef_android_framework.cells.EFBaseCell;
import com.fendevik.ef_android_framework.cells.EFCellDrawableCustomizer;
import com.fendevik.ef_android_framework.modules.facebook.activities.EFFacebookActivity;
import com.fendevik.ef_android_framework.modules.facebook.cells.EFFacebookCell;
import com.fendevik.ef_android_framework.utilities.EFDataCache;
import com.fendevik.pokerthis.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class EFFacebookActivityAdapter extends EFBaseAdapter {

    public enum EFFacebookActivityAdapterMode {
        PLAYING, INVITE
    };

    /**
     * Stays PLAYING until setMode is called.
     */
    private EFFacebookActivityAdapterMode mMode = EFFacebookActivityAdapterMode.PLAYING;
    /**
     * Created on the first getView and handed to every cell this adapter inflates, so all rows
     * share one image cache.
     */
    private EFDataCache mCache;
    
    public EFFacebookActivityAdapter(EFFacebookActivity owner, ListView listView) {
        super(owner, owner, listView);
    }

    public EFFacebookActivityAdapterMode getMode() {
        return mMode;
    }

    public void setMode(EFFacebookActivityAdapterMode mode) {
        this.mMode = mode;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        EFFacebookActivity activity = (EFFacebookActivity) mOwner;
        ArrayList< JSONObject > friendsSortedByFirstLetter = activity.getFriendsSortedByFirstLetter();
        
        // A null list yields zero rows instead of an exception.
        return friendsSortedByFirstLetter != null ? friendsSortedByFirstLetter.size() : 0;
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
    public int getItemViewType(int section, int row) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int section, int row, View convertView, ViewGroup parent) {
        if ( mCache == null ) {
            mCache = new EFDataCache();
        }
        
        // With a single view type, any recycled view is a cell this method inflated earlier.
        EFBaseCell cell = (EFBaseCell) convertView;

        if (cell == null) {
            // Only fresh cells receive the cache; recycled cells already hold it from when they
            // were created.
            cell = inflateCell(parent, R.layout.cell_facebook);

            EFFacebookCell facebookCell = (EFFacebookCell) cell;
            facebookCell.setCache(mCache);
        }

        EFFacebookCell facebookCell = (EFFacebookCell) cell;
        
        EFFacebookActivity activity = (EFFacebookActivity) mOwner;
        ArrayList< JSONObject > friendsSortedByFirstLetter = activity.getFriendsSortedByFirstLetter();
        // There is only one section, so the row indexes the sorted list directly and section is
        // ignored.
        JSONObject friend = friendsSortedByFirstLetter.get(row);
        
        facebookCell.getNameTextView().setText(friend.optString("name"));
        facebookCell.getCaptionTextView().setText("Start game!");
        facebookCell.setImageFromUrl("https://graph.facebook.com/"+friend.optString("id")+"/picture");
        // A new customizer is set on every bind; only the pressed state gets the active
        // background, and the unpressed state returns null.
        facebookCell.setDrawableCustomizer(new EFCellDrawableCustomizer() {
			@Override
			public Drawable customizeDrawable(Drawable originalDrawable,
					boolean isPressed) {
				if(isPressed) {
					return mContext.getResources().getDrawable(R.drawable.mvc_create_another_game_bg_active);
				} else {
					return null;
				}
			}
		});

        // The fully configured cell goes to the base implementation, whose return value is the row
        // view.
        return super.getView(section, row, cell, parent);
    }

   @Override
    public void onItemClick(int section, int row, View view) {

        EFFacebookActivity activity = (EFFacebookActivity) mOwner;
        // The row matches the position in getFriendsSortedByFirstLetter, the same list that
        // getView binds.
        activity.friendClicked(row);
    }
    
}
