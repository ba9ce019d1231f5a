/*
 * Holds one shop entry read from a JSON object, together with an item type that the caller
 * supplies. The SkuDetails is never set by the constructor and must be attached later through
 * setSkuDetails, which is the only setter.
 */
package com.fendevik.ef_android_framework.models;

import com.fendevik.pokerthis.util.SkuDetails;

import org.json.JSONObject;

/**
 * The <code>EFShopItem</code> class
 * holds shop item data and an optional <code>SkuDetails</code> object.
 */
public class EFShopItem {

    private int mCost;
    private EFShopItemType mType;
    private SkuDetails mSkuDetails;
    private String mProductId;
    private String mIcon;
    private String mLabel;
    private boolean mConsumable;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------

    public EFShopItem(JSONObject jsonData, EFShopItemType type) {
        super();

        // The opt methods never throw for a missing key. An absent "cost" gives 0, absent strings
        // give an empty string, and an absent "consumable" gives false, so a partial object still
        // builds an item.
        this.mCost = jsonData.optInt("cost");
        this.mType = type;
        this.mProductId = jsonData.optString("product_id");
        this.mIcon = jsonData.optString("icon");
        this.mLabel = jsonData.optString("label");
        this.mConsumable = jsonData.optBoolean("consumable");
    }

    //--------------------------------------------------------------
    // Getters/Setters
    //--------------------------------------------------------------

    public int getCost() {
        return this.mCost;
    }

    public SkuDetails getSkuDetails() {
        // Returns null until setSkuDetails has been called.
        return this.mSkuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.mSkuDetails = skuDetails;
    }

    public EFShopItemType getType() {
        return this.mType;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public boolean getConsumable() {
        return this.mConsumable;
    }

    //--------------------------------------------------------------
    // Public Enums
    //--------------------------------------------------------------

    public enum EFShopItemType {
        LOCAL,
        STORE_KIT
    }
}
