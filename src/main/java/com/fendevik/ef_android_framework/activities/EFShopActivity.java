/*
 * Runs the shop screen: it loads a list of shop items, looks up the store products among them
 * through IabHelper, and carries out purchases. onCreateCallback builds the views and starts
 * IabHelper setup. onIabSetupFinished calls populate, which takes the list from EFShopItemsCache
 * or fetches it from the backend. Store products are queried through requestStoreKitProducts, and
 * onQueryInventoryFinished attaches their SkuDetails, shows the list and consumes any leftover
 * consumable purchases. Local items are bought by a backend POST; store items go through the
 * purchase flow, are consumed if consumable, and their purchase data is then posted to the
 * backend, which answers with updated user data. The mLoading flag, set and cleared together with
 * the loader view, stops shopCellBuy from starting a second purchase.
 */
package com.fendevik.ef_android_framework.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.adapters.EFShopActivityAdapter;
import com.fendevik.ef_android_framework.cells.EFShopCell;
import com.fendevik.ef_android_framework.models.EFShopItem;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.utilities.EFAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFBackendAsyncLoader;
import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.ef_android_framework.utilities.EFShopItemsCache;
import com.fendevik.ef_android_framework.utilities.EFSoundManager;
import com.fendevik.ef_android_framework.views.EFCreditsCountView;
import com.fendevik.ef_android_framework.views.EFHintsCountView;
import com.fendevik.ef_android_framework.views.EFShopLoaderView;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.util.IabHelper;
import com.fendevik.pokerthis.util.IabResult;
import com.fendevik.pokerthis.util.Inventory;
import com.fendevik.pokerthis.util.Purchase;
import com.fendevik.pokerthis.util.SkuDetails;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EFShopActivity extends EFBackActivity implements EFShopCell.EFShopCellDelegate,
        IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener {

    protected ListView mListView;
    protected EFShopActivityAdapter mAdapter;
    /**
     * Set by showLoaderView and cleared by hideLoaderView; it is a flag, not a counter, so one
     * hideLoaderView clears it however many shows came before. Every path that shows the loader
     * must end in hideLoaderView, or taps on cells stay ignored.
     */
    protected boolean mLoading;
    /**
     * Assigned only by a successful inventory query, so it is null until then; shopCellBuy checks
     * for that, restoreStoreKitTransactions does not.
     */
    private Inventory mInventory;
    /**
     * Created in setUpIabHelper and disposed and set to null in onDestroyCallback.
     */
    private IabHelper mInAppBillingHelper;
    private EFShopLoaderView mLoaderView;
    /**
     * Store-kit items keyed by product id. Its key set is the SKU list sent to the inventory
     * query, and isConsumable and the restore and consume loops read it.
     */
    private HashMap<String, EFShopItem> mProductRequestProducts;
    /**
     * Backend paths: single store purchase, batched restore, local purchase and the product list.
     */
    private static final String EF_STORE_KIT_PATH = "/purchases/google_play";
    private static final String EF_RESTORE_PATH = "/purchases/google_play/restore";
    private static final String EF_LOCAL_PATH = "/purchases/local";
    private static final String EF_LIST_PATH = "/purchases/list";
    /**
     * The list on screen. The outer key is the item type ("store_kit" or "local"), the inner key a
     * group name, and each value holds the items in server order.
     */
    private HashMap<String, HashMap<String, ArrayList<EFShopItem>>> mDeserializedProductsList;
    /**
     * A list built from JSON or taken from the cache, held while its store products are queried;
     * populateListView moves it into mDeserializedProductsList and clears it.
     */
    private HashMap<String, HashMap<String, ArrayList<EFShopItem>>> mTempDeserializedProductsList;
    protected EFCreditsCountView mCreditsCountView;
    protected EFHintsCountView mHintsCountView;

    // Pass the activity result along to the IAB helper first.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the helper took the result of the purchase flow started in
        // buyStoreKitProduct and will call onIabPurchaseFinished.
        if (!mInAppBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // EFBackActivity.

    @Override
    protected void onCreateCallback() {
        // The layout must be set before setUpListView looks up R.id.list_view in it.
        setContentView(R.layout.activity_shop);
        super.onCreateCallback();
        setUpListView();
        // Runs after setUpListView because it adds a header to mListView; being added after the
        // padding header, the counters appear below that padding.
        setUpCounters();
        // Last, because setup ends in populate, which needs the adapter in place.
        setUpIabHelper();
        FlurryAgent.logEvent("storeVisit");
    }

    @Override
    protected void onDestroyCallback() {
        super.onDestroyCallback();
        if (mInAppBillingHelper != null) {
            // Releases the helper; setting it to null keeps a second destroy pass from disposing
            // it again.
            mInAppBillingHelper.dispose();
            mInAppBillingHelper = null;
        }
    }

    @Override
    protected void setUpNavigationBar() {
        super.setUpNavigationBar();
        mNavigationBar.setText("The Shop");
        mNavigationBar.setLeftButton(R.drawable.tvc_back_btn, R.drawable.tvc_back_btn_active, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    // UI setup.

    protected void setUpListView() {
        mListView = (ListView) findViewById(R.id.list_view);
        // add some padding to the list view header and footer.
        TextView paddingView = new TextView(getApplicationContext());
        // 20 dp in pixels, truncated by the cast; at a density of 2.0 this gives 40 px.
        int paddingHeight = (int) EFScreenHelper.dpToPx(this.getResources(), 20.0f);
        paddingView.setHeight(paddingHeight);
        mListView.addHeaderView(paddingView);
        TextView footerPaddingView = new TextView(getApplicationContext());
        footerPaddingView.setHeight(paddingHeight);
        mListView.addFooterView(footerPaddingView);
        // set up the list view.
        setUpAdapter();
    }

    protected void setUpAdapter() {
        mAdapter = new EFShopActivityAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
    }

    protected void setUpCounters() {
        // Uses AbsListView.LayoutParams because the container becomes a list header; credits sit
        // on the left, hints are right-aligned, and there is 20 dp of bottom padding.
        RelativeLayout countersContainer = new RelativeLayout(getApplicationContext());
        AbsListView.LayoutParams absLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        countersContainer.setLayoutParams(absLayoutParams);
        int paddingHeight = (int) EFScreenHelper.dpToPx(this.getResources(), 20.0f);
        countersContainer.setPadding(0, 0, 0, paddingHeight);
        LayoutInflater layoutInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the container as parent but not attached gives the views
        // RelativeLayout.LayoutParams, which the cast on the hints view relies on.
        mCreditsCountView = (EFCreditsCountView) layoutInflator.inflate(R.layout.view_credits_count, countersContainer, false);
        countersContainer.addView(mCreditsCountView);
        mHintsCountView = (EFHintsCountView) layoutInflator.inflate(R.layout.view_hints_count, countersContainer, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHintsCountView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mHintsCountView.setLayoutParams(layoutParams);
        countersContainer.addView(mHintsCountView);
        mListView.addHeaderView(countersContainer);
    }

    // Closing.

    public void close() {
        // Used by the back button in the navigation bar.
        EFSoundManager.playSound(R.raw.whip_out);
        finish();
    }

    // Populate ListView.

    private void populate() {
        EFShopItemsCache shopItemsCache = EFShopItemsCache.getSharedInstance();
        // Both branches show the list only after the store query, except when a freshly fetched
        // list has no store products.
        if (shopItemsCache.valid()) {
            mTempDeserializedProductsList = shopItemsCache.getDeserializedProductsList();
            // Only the list is cached: its store products are looked up in the store again, as for a new list.
            mProductRequestProducts = new HashMap<String, EFShopItem>();
            // Only "store_kit" groups feed the query; with none, the map stays empty and the query
            // runs with no SKUs.
            if (mTempDeserializedProductsList.containsKey("store_kit")) {
                for (ArrayList<EFShopItem> shopItems : mTempDeserializedProductsList.get("store_kit").values()) {
                    for (EFShopItem shopItem : shopItems) {
                        mProductRequestProducts.put(shopItem.getProductId(), shopItem);
                    }
                }
            }
            requestStoreKitProducts();
        }
        else {
            requestList();
        }
    }

    private void populateListView() {
        // Runs after SkuDetails have been attached, so the list written back to the shared cache
        // carries them for the next visit.
        mDeserializedProductsList = mTempDeserializedProductsList;
        mTempDeserializedProductsList = null;
        EFShopItemsCache shopItemsCache = EFShopItemsCache.getSharedInstance();
        shopItemsCache.setDeserializedProductsList(mDeserializedProductsList);
        mAdapter.notifyDataSetChanged();
    }

    // Loader.

    private void showLoaderView() {
        mLoading = true;
        if (mLoaderView == null) {
            // The loader view is created and added to the root group once; later calls only change
            // its visibility.
            mLoaderView = EFConfig.getShopLoaderView(getApplicationContext(), getRootViewGroup());
            getRootViewGroup().addView(mLoaderView);
        }
        mLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoaderView() {
        mLoading = false;
        if (mLoaderView != null) {
            mLoaderView.setVisibility(View.GONE);
        }
    }

    // Parsing.

    protected HashMap<String, ArrayList<EFShopItem>> localShopItems() {
        // Returns null, not an empty map, before a list is shown or when it has no "local" key.
        if (mDeserializedProductsList != null && mDeserializedProductsList.containsKey("local")) {
            return mDeserializedProductsList.get("local");
        }
        return null;
    }

    protected HashMap<String, ArrayList<EFShopItem>> storeKitShopItems() {
        if (mDeserializedProductsList != null && mDeserializedProductsList.containsKey("store_kit")) {
            return mDeserializedProductsList.get("store_kit");
        }
        return null;
    }

    /**
     * Each JSON object becomes one item of the given type. Store-kit items are also put into
     * storeKitProducts by product id, so with a duplicate id both stay in the list but the map
     * keeps the later one.
     */
    private ArrayList<EFShopItem> shopItems(JSONArray jsonData, EFShopItem.EFShopItemType type, HashMap<String, EFShopItem> storeKitProducts) throws JSONException {
        int length = jsonData.length();
        ArrayList<EFShopItem> items = new ArrayList<EFShopItem>(length);
        for (int i = 0; i < length; i ++) {
            EFShopItem shopItem = new EFShopItem(jsonData.getJSONObject(i), type);
            items.add(shopItem);
            if (type == EFShopItem.EFShopItemType.STORE_KIT) {
                storeKitProducts.put(shopItem.getProductId(), shopItem);
            }
        }
        return items;
    }

    protected EFShopItem.EFShopItemType shopItemTypeFromKey(String key) {
        // Any key other than "store_kit", including unknown ones, is treated as LOCAL.
        return key.equals("store_kit") ? EFShopItem.EFShopItemType.STORE_KIT : EFShopItem.EFShopItemType.LOCAL;
    }

    /**
     * Expects {type: {group: [item, ...]}}. On a JSONException the error is logged and whatever
     * finished parsing is kept. A group is added only after all its items parse, and a type only
     * after all its groups do, so the part being read when the error hits is dropped. Store items
     * from earlier groups may still be in storekitProducts.
     */
    private void deserializeProductsWithJSON(JSONObject jsonData) {
        HashMap<String, HashMap<String, ArrayList<EFShopItem>>> deserializedProducts = new HashMap<String, HashMap<String, ArrayList<EFShopItem>>>(jsonData.length());
        HashMap<String, EFShopItem> storekitProducts = new HashMap<String, EFShopItem>();
        try {
            Iterator<String> productTypes = jsonData.keys();
            while (productTypes.hasNext()) {
                String productType = productTypes.next();
                EFShopItem.EFShopItemType shopItemType = shopItemTypeFromKey(productType);
                JSONObject serializedProductGroups = jsonData.getJSONObject(productType);
                HashMap<String, ArrayList<EFShopItem>> deserializedProductGroups = new HashMap<String, ArrayList<EFShopItem>>(serializedProductGroups.length());
                Iterator<String> productGroups = serializedProductGroups.keys();
                while (productGroups.hasNext()) {
                    String productGroup = productGroups.next();
                    JSONArray serializedProducts = serializedProductGroups.getJSONArray(productGroup);
                    ArrayList<EFShopItem> deserializedShopItems = shopItems(serializedProducts, shopItemType, storekitProducts);
                    deserializedProductGroups.put(productGroup, deserializedShopItems);
                }
                deserializedProducts.put(productType, deserializedProductGroups);
            }
        } catch (JSONException e) {
            Log.e(this.getClass().getName(), "Error deserializing JSON products.", e);
        }
        mProductRequestProducts = storekitProducts;
        mTempDeserializedProductsList = deserializedProducts;
        // For example, {"store_kit": {"credits": [a, b]}, "local": {"hints": [c]}} puts a and b in
        // the map and triggers the store query; a body holding only "local" goes straight to
        // populateListView.
        if (mProductRequestProducts.size() > 0) {
            requestStoreKitProducts();
        }
        else {
            populateListView();
        }
    }

    // Requests.

    private void requestList() {
        showLoaderView();
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setSuppressLoader(true);
        // GET with no parameters. The response is expected as {"success": bool, "body": {...}},
        // and only body is deserialized.
        asyncLoader.setUrl(EF_LIST_PATH);
        HashMap<String, Object> data = new HashMap<String, Object>();
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                try {
                    JSONObject jsonData = new JSONObject(responseBody);
                    boolean success = jsonData.getBoolean("success");
                    if (success) {
                        JSONObject body = jsonData.getJSONObject("body");
                        deserializeProductsWithJSON(body);
                    }
                    else {
                        Log.e(this.getClass().getName(), "Error in response.");
                    }
                } catch (JSONException e) {
                    Log.e(this.getClass().getName(), "Error parsing JSON response.", e);
                }
                finally {
                    hideLoaderView();
                }
            }

            @Override
            public void failure() {
                Log.e(this.getClass().getName(), "Error in response.");
                hideLoaderView();
            }
        });
        asyncLoader.get();
    }

    private void requestStoreKitProducts() {
        showLoaderView();
        // Asks for product details (true) for every key in the map; the result arrives in
        // onQueryInventoryFinished on this activity.
        mInAppBillingHelper.queryInventoryAsync(true, new ArrayList<String>(mProductRequestProducts.keySet()), this);
    }

    /**
     * Shared by local purchases, single store purchases and batched restores. On success the body
     * holds user data, which updates the counters, shows a dialog and refreshes the cells.
     * Otherwise the body string becomes the message, and optString gives "" when it is missing.
     * The loader is hidden in every case.
     */
    private void handleResponse(int responseCode, String responseBody) {
        try {
            JSONObject jsonData = new JSONObject(responseBody);
            boolean success = jsonData.getBoolean("success");
            if (success) {
                JSONObject userData = jsonData.getJSONObject("body");
                updateUserFromJsonData(userData);
                AlertDialog alertDialog = new AlertDialog.Builder(EFShopActivity.this).create();
                alertDialog.setTitle("Purchase Complete!");
                alertDialog.setMessage("Your purchase was successfully completed!");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                alertDialog.show();
                mAdapter.notifyDataSetChanged();
            }
            else {
                String error = jsonData.optString("body");
                AlertDialog alertDialog = new AlertDialog.Builder(EFShopActivity.this).create();
                alertDialog.setTitle("Purchase Failed");
                alertDialog.setMessage(error);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
                alertDialog.show();
            }
        } catch (JSONException e) {
            Log.e(this.getClass().getName(), "Error parsing JSON response.", e);
        }
        finally {
            hideLoaderView();
        }
    }

    private void updateUserFromJsonData(JSONObject jsonData) {
        EFUser user = EFConfig.getUser();
        user.updateCreditsFromJson(jsonData);
        // Called after the user model is updated, so the counters read the new values.
        mHintsCountView.refreshCounterWithOffset(0);
        mCreditsCountView.refreshCounterWithOffset(0);
    }

    // Purchasing.

    private void buyLocalProduct(final EFShopItem shopItem) {
        showLoaderView();
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setSuppressLoader(true);
        asyncLoader.setUrl(EF_LOCAL_PATH);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("product_id", shopItem.getProductId());
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                // handleResponse drives the UI; the response is then parsed a second time only to
                // log the analytics event when success is true.
                handleResponse(responseCode, responseBody);
                try {
                    JSONObject jsonData = new JSONObject(responseBody);
                    boolean success = jsonData.getBoolean("success");
                    if (success) {
                        HashMap<String, String> params = new HashMap<String, String>(1);
                        params.put("ProductID", shopItem.getProductId());
                        FlurryAgent.logEvent("localPurchaseMade", params);
                    }
                } catch (JSONException e) {
                    Log.e(this.getClass().getName(), "Error parsing JSON response.", e);
                }
            }

            @Override
            public void failure() {
                Log.e(this.getClass().getName(), "Error in response.");
                hideLoaderView();
            }
        });
        asyncLoader.post();
    }

    private void buyStoreKitProduct(EFShopItem shopItem) {
        // A store item without SkuDetails is ignored: no loader, no flow and no event.
        if (shopItem.getSkuDetails() != null) {
            showLoaderView();
            int requestCode = 10001;
            // The result comes back through onActivityResult to the helper, and then to
            // onIabPurchaseFinished.
            mInAppBillingHelper.launchPurchaseFlow(this, shopItem.getSkuDetails().getSku(), requestCode, this);
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("IAP", shopItem.getProductId());
            // Logged when the flow is launched, whatever its outcome.
            FlurryAgent.logEvent("purchaseStart", params);
        }
    }

    // Transactions.

    public void restoreStoreKitTransactions() {
        // Public and reads mInventory, so it must follow a successful inventory query. Only owned
        // non-consumables are sent, since consumables are consumed when the list loads; with none,
        // the loader is just hidden.
        showLoaderView();
        ArrayList<Purchase> purchasesToRestore = new ArrayList<Purchase>();
        for (String key : mProductRequestProducts.keySet()) {
            if (mInventory.hasPurchase(key)) {
                Purchase purchase = mInventory.getPurchase(key);
                if (!isConsumable(key)) {
                    purchasesToRestore.add(purchase);
                }
            }
        }
        if (purchasesToRestore.size() > 0) {
            provideBatchedRestoreContent(purchasesToRestore);
        }
        else {
            hideLoaderView();
        }
    }

    private void provideContent(Purchase purchase) {
        showLoaderView();
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setSuppressLoader(true);
        asyncLoader.setUrl(EF_STORE_KIT_PATH);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Sends the purchase's string form and its signature to the backend, which replies in the
        // format handleResponse parses.
        data.put("purchase_info", purchase.toString());
        data.put("signature", purchase.getSignature());
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                handleResponse(responseCode, responseBody);
            }

            @Override
            public void failure() {
                Log.e(this.getClass().getName(), "Error in response.");
                hideLoaderView();
            }
        });
        asyncLoader.post();
    }

    private void provideBatchedRestoreContent(ArrayList<Purchase> purchases) {
        // Does not show the loader itself; callers have it shown already. The two lists are
        // parallel: signature i belongs to purchase i.
        EFBackendAsyncLoader asyncLoader = new EFBackendAsyncLoader();
        asyncLoader.setSuppressLoader(true);
        asyncLoader.setUrl(EF_RESTORE_PATH);
        HashMap<String, Object> data = new HashMap<String, Object>();
        ArrayList<String> purchaseStrings = new ArrayList<String>(purchases.size());
        ArrayList<String> signatures = new ArrayList<String>(purchases.size());
        for (Purchase purchase : purchases) {
            purchaseStrings.add(purchase.toString());
            signatures.add(purchase.getSignature());
        }
        data.put("purchases", purchaseStrings);
        data.put("signatures", signatures);
        asyncLoader.setData(data);
        asyncLoader.setCallback(new EFAsyncLoader.EFAsyncLoaderCallback() {
            @Override
            public void success(int responseCode, String responseBody) {
                handleResponse(responseCode, responseBody);
            }

            @Override
            public void failure() {
                Log.e(this.getClass().getName(), "Error in response.");
                hideLoaderView();
            }
        });
        asyncLoader.post();
    }

    private void completeTransaction(Purchase purchase) {
        // The backend request is started first; the analytics events are logged without waiting
        // for its reply.
        provideContent(purchase);
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("IAP", purchase.getSku());
        FlurryAgent.logEvent("purchaseMade", params);
        // The unique-payer event is handed to flurryLogOnce under a fixed key.
        EFConfig.getUser().flurryLogOnce("flurryEventUniquePayingUser", new Runnable() {
            @Override
            public void run() {
                FlurryAgent.logEvent("uniquePayingUser");
            }
        });
    }

    private void restoreTransaction(Purchase purchase) {
        // Used when an owned item is tapped. A consumable is consumed first and credited in
        // onConsumeFinished; a non-consumable is sent to the backend again.
        if (isConsumable(purchase.getSku())) {
            consumeTransaction(purchase);
        }
        else {
            provideContent(purchase);
        }
    }

    private void failedTransaction(Purchase purchase) {
        // The loader is hidden even when no dialog follows: the purchase is null, or its state
        // equals 1.
        hideLoaderView();
        if (purchase != null && purchase.getPurchaseState() != 1) {
            Log.w(this.getClass().getName(), "Error in IAB purchase: " + purchase.toString());
            AlertDialog alertDialog = new AlertDialog.Builder(EFShopActivity.this).create();
            alertDialog.setTitle("Purchase Failed");
            alertDialog.setMessage("Please make sure you have the latest version of the App Store installed and try again later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener)null);
            alertDialog.show();
        }
    }

    private void consumeTransaction(Purchase purchase) {
        showLoaderView();
        // Completes in onConsumeFinished, which credits through completeTransaction on success.
        mInAppBillingHelper.consumeAsync(purchase, this);
    }

    private void batchConsumeTransactions(ArrayList<Purchase> purchases) {
        // Completes in onConsumeMultiFinished. The loader stays up because
        // onQueryInventoryFinished skips hiding it when there are purchases to consume.
        mInAppBillingHelper.consumeAsync(purchases, this);
    }

    private boolean isConsumable(String productId) {
        // Returns false for unknown ids or before the map exists.
        if (mProductRequestProducts != null && mProductRequestProducts.containsKey(productId)) {
            return mProductRequestProducts.get(productId).getConsumable();
        }
        return false;
    }

    // EFShopCellDelegate.

    @Override
    public void shopCellBuy(EFShopCell sender) {
        // Taps are ignored while loading. A store item already in the inventory is restored rather
        // than bought again, and with no inventory the purchase path is taken.
        if (!mLoading) {
            EFShopItem shopItem = sender.getShopItem();
            if (shopItem != null) {
                if (shopItem.getType() == EFShopItem.EFShopItemType.STORE_KIT) {
                    if (mInventory != null && mInventory.hasPurchase(shopItem.getProductId())) {
                        restoreTransaction(mInventory.getPurchase(shopItem.getProductId()));
                    }
                    else {
                        buyStoreKitProduct(shopItem);
                    }
                }
                else if (shopItem.getType() == EFShopItem.EFShopItemType.LOCAL) {
                    buyLocalProduct(shopItem);
                }
            }
        }
    }

    // IAB.

    private void setUpIabHelper() {
        // The loader stays until onIabSetupFinished.
        showLoaderView();
        mInAppBillingHelper = new IabHelper(this);
        mInAppBillingHelper.startSetup(this);
    }

    private void showIabErrorAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(EFShopActivity.this).create();
        alertDialog.setTitle("Error contacting the App Store.");
        alertDialog.setMessage("Please make sure you have the latest version of the App Store installed and try again later.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shop cannot work without the store, so dismissing the alert closes it.
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Hidden first; populate may show it again for the next request.
        hideLoaderView();
        if (result.isFailure()) {
            Log.w(this.getClass().getName(), "Error setting up IAB: " + result.getMessage());
            showIabErrorAlert();
        }
        else {
            populate();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (!result.isFailure()) {
            // Each requested SKU gets whatever details the inventory holds for it, which
            // buyStoreKitProduct later requires to be non-null.
            mInventory = inventory;
            ArrayList<Purchase> purchasesToConsume = new ArrayList<Purchase>();
            for (String key : mProductRequestProducts.keySet()) {
                EFShopItem shopItem = mProductRequestProducts.get(key);
                SkuDetails skuDetails = mInventory.getSkuDetails(key);
                shopItem.setSkuDetails(skuDetails);
                // find any consumable items not consumed properly and handle after listview is reloaded
                if (mInventory.hasPurchase(key)) {
                    Purchase purchase = mInventory.getPurchase(key);
                    if (isConsumable(key)) {
                        purchasesToConsume.add(purchase);
                    }
                }
            }
            // reload the listview (after checking for unconsumed purchases!)
            populateListView();
            // handle any unconsumed purchases
            if (purchasesToConsume.size() > 0) {
                batchConsumeTransactions(purchasesToConsume);
            }
            else {
                // The loader is hidden here only when nothing is left to consume; otherwise it
                // ends with the batch restore.
                hideLoaderView();
            }
        }
        else {
            Log.w(this.getClass().getName(), "Error querying IAB inventory: " + result.getMessage());
            // Dismissing the alert finishes the activity.
            showIabErrorAlert();
            hideLoaderView();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            Log.w(this.getClass().getName(), "Error completing IAB purchase: " + result.getMessage());
            failedTransaction(purchase);
        }
        else {
            // Consumables are credited only after consumption succeeds; other products go straight
            // to the backend.
            if (isConsumable(purchase.getSku())) {
                consumeTransaction(purchase);
            }
            else {
                completeTransaction(purchase);
            }
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isFailure()) {
            Log.w(this.getClass().getName(), "Error consuming IAB purchase: " + result.getMessage());
            // failedTransaction also hides the loader.
            failedTransaction(purchase);
        }
        else {
            completeTransaction(purchase);
        }
    }

    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        // Results are matched to purchases by position, so both lists must share length and order.
        // If three purchases come back and the second fails, the first and third are sent in one
        // restore request.
        int i = 0;
        ArrayList<Purchase> purchasesToRestore = new ArrayList<Purchase>();
        for (Purchase purchase : purchases) {
            IabResult result = results.get(i);
            if (result.isFailure()) {
                Log.w(this.getClass().getName(), "Error batch consuming IAB purchase: " + result.getMessage());
            }
            else {
                purchasesToRestore.add(purchase);
            }
            i++;
        }
        if (purchasesToRestore.size() > 0) {
            provideBatchedRestoreContent(purchasesToRestore);
        }
        else {
            hideLoaderView();
        }
    }
}
