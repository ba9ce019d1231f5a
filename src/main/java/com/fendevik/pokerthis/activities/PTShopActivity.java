package com.fendevik.pokerthis.activities;

import com.fendevik.ef_android_framework.activities.EFShopActivity;
import com.fendevik.ef_android_framework.models.EFShopItem;
import com.fendevik.pokerthis.adapters.PTShopActivityAdapter;

import java.util.ArrayList;

/**
 * Shop screen using this app's adapter. It splits items into unlocks, paid hints and hints.
 */
public class PTShopActivity extends EFShopActivity {
	
	/* EFActivity Overrides */
	
	@Override
	protected void setUpAdapter() {
		this.mAdapter = new PTShopActivityAdapter(this, this.mListView);
		this.mListView.setAdapter(this.mAdapter);
	}
	
	/* Instance Methods */
	
	public ArrayList<EFShopItem> unlockItems() {
		// Each getter returns a new empty list when the source map is null or lacks the key, so a
		// missing category never yields null.
		if (this.storeKitShopItems() != null && this.storeKitShopItems().containsKey("unlocks") == true) {
			return this.storeKitShopItems().get("unlocks");
		} else {
			return new ArrayList<EFShopItem>();
		}
	}
	
	public ArrayList<EFShopItem> paidHintItems() {
		if (this.storeKitShopItems() != null && this.storeKitShopItems().containsKey("paid_hints") == true) {
			return this.storeKitShopItems().get("paid_hints");
		} else {
			return new ArrayList<EFShopItem>();
		}
	}
	
	public ArrayList<EFShopItem> hintItems() {
		// Hints come from the local shop items, while unlocks and paid hints come from the store
		// kit items.
		if (this.localShopItems() != null && this.localShopItems().containsKey("hints") == true) {
			return this.localShopItems().get("hints");
		} else {
			return new ArrayList<EFShopItem>();
		}
	}
	
}
