/*
 * A shop list cell that uses an orange highlight color for its button. It enables or disables the
 * button by whether the current user already owns the listed power-up. EFConfig.getUser() is cast
 * to PTUser, so it must return that type when updateEnableButton runs.
 */
package com.fendevik.pokerthis.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.cells.EFShopCell;
import com.fendevik.ef_android_framework.utilities.EFViewHelper;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.models.PTUser;

public class PTShopCell extends EFShopCell {
	//
	// Constructors
	//

	public PTShopCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PTShopCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTShopCell(Context context) {
		super(context);
	}

	@Override
	protected int colorForHighlightedButton() {
		return Color.rgb(250, 176, 64);
	}

	// Disables the button for power-ups the user has already unlocked
	@Override
	protected void updateEnableButton() {
		String productId = mShopItem.getProductId();
		PTUser user = (PTUser)EFConfig.getUser();

		// Each product id is compared only when its matching unlock flag is true. Items other than
		// these three are always enabled.
		if ((user.getUnlockedHintRemoveSuits() && productId.equals("com.fendevik.pokerthis.unlock_remove_suits_powerup"))
			|| (user.getUnlockedHintSpawnWilds() && productId.equals("com.fendevik.pokerthis.unlock_spawn_wilds_powerup"))
			|| (user.getUnlockedHintSpawnMultipliers() && productId.equals("com.fendevik.pokerthis.unlock_spawn_multipliers_powerup"))) {
			mButton.setEnabled(false);

			EFViewHelper.setBackgroundDrawableStates(mButton, 0, 0, R.drawable.hvc_btn_disabled);
		} else {
			// The button is enabled explicitly, so a button disabled on an earlier call is enabled
			// again when its item is not unlocked.
			mButton.setEnabled(true);
		}
	}
}
