package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevik.common.EFConfig;
import com.fendevik.ef_android_framework.cells.EFShopCell;
import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.utilities.EFShopItemsCache;
import com.fendevik.ef_android_framework.views.EFShopLoaderView;
import com.fendevik.pokerthis.activities.PTGameActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.activities.PTShopActivity;
import com.fendevik.pokerthis.util.PaidBilling;
import com.fendevik.pokerthis.views.PTHintView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The shop against the backend stand-in and the billing stand-in, which answers unpaid. A new
 * guest has 10 credits and 5 power-ups (hints); the local products cost 5, 10 and 20 credits.
 */
public class ShopTest extends AppTest
{
    // Rows of the shop's list (headers left out): section 0 is header, caption, three unlocks;
    // section 1 header, caption, two paid hints, caption, three local hints; then Restore.
    static final int UNLOCK = 2, PAID_HINTS = 7, HINTS_5 = 10, HINTS_30 = 12, RESTORE = 13;

    @Before
    public void forgetProductList() throws Exception
    {
        // The product list is cached for the process; each test asks the backend for it.
        Field instance = EFShopItemsCache.class.getDeclaredField("sSharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void shopRowOpensTheShopWithItsProductsAndCounters() throws Exception
    {
        loginGuest();
        PTMainActivity main = openMain();

        clickRow(list(main), adapter(list(main)).getCount() - 1);
        PTShopActivity shop = start(waitForStarted(main));
        waitForProducts(shop);

        // The loader is added when first shown (billing setup, then the list) and hidden after.
        assertEquals("Contacting\nApp Store", ((TextView)loader(shop).findViewById(R.id.text_view)).getText().toString().replace(".", ""));
        assertEquals(View.GONE, loader(shop).getVisibility());
        assertEquals("10", credits(shop));
        assertEquals("5", hints(shop));
        assertEquals(14, adapter(list(shop)).getCount());
        assertEquals("Remove Suits", cell(shop, UNLOCK).getTextView().getText().toString());
        assertEquals("50 Power-Ups", cell(shop, PAID_HINTS).getTextView().getText().toString());
        assertEquals("5 Power-Ups", cell(shop, HINTS_5).getTextView().getText().toString());
        assertEquals("5", cell(shop, HINTS_5).getButton().getText().toString());
        assertEquals("20", cell(shop, HINTS_30).getButton().getText().toString());
        assertEquals(R.drawable.hvc_hints_icon1, resId(cell(shop, HINTS_5).getImageView().getDrawable()));
        assertEquals("Restore Purchases", text(row(list(shop), RESTORE)));
    }

    @Test
    public void powerUpPickerOpensTheShop() throws Exception
    {
        JSONObject user = loginGuest();
        JSONArray screens = call("GET", "/games/turn/start", "token=" + user.getString("token") + "&id=computer").getJSONObject("body").getJSONArray("screens");
        EFScreenQueue.setActiveInstance(EFConfig.getScreenQueueFromData(screens));
        PTGameActivity game = start(new Intent(EFConfig.getContext(), PTGameActivity.class));
        waitUntil(() -> child(game, PTHintView.class) != null);

        child(game, PTHintView.class).findViewById(R.id.hint_count_button).performClick();

        assertEquals(PTShopActivity.class.getName(), waitForStarted(game).getComponent().getClassName());
    }

    @Test
    public void localProductIsBoughtWithCredits() throws Exception
    {
        JSONObject user = loginGuest();
        PTShopActivity shop = openShop();

        cell(shop, HINTS_5).getButton().performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertAlert("Purchase Complete!", "Your purchase was successfully completed!");
        assertEquals("5", credits(shop));
        assertEquals("10", hints(shop));
        JSONObject backend = call("GET", "/games", "token=" + user.getString("token")).getJSONObject("body").getJSONObject("user");
        assertEquals(5, backend.getInt("credits"));
        assertEquals(10, backend.getInt("hints"));
    }

    @Test
    public void localProductWithoutEnoughCreditsFails() throws Exception
    {
        loginGuest();
        PTShopActivity shop = openShop();

        cell(shop, HINTS_30).getButton().performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertAlert("Purchase Failed", "Not enough credits.");
        assertEquals("10", credits(shop));
        assertEquals("5", hints(shop));
        assertEquals(View.GONE, loader(shop).getVisibility());
    }

    /**
     * Unpaid, the store knows no product: no price is shown and a tap starts no purchase, so the
     * "Purchase Failed" alert of a failed store purchase is never reached.
     */
    @Test
    public void storeProductStaysUnpaid() throws Exception
    {
        loginGuest();
        PTShopActivity shop = openShop();

        assertEquals("", cell(shop, UNLOCK).getButton().getText().toString());
        cell(shop, UNLOCK).getButton().performClick();
        idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, loader(shop).getVisibility());
        assertEquals("10", credits(shop));
        assertEquals("5", hints(shop));
    }

    /**
     * Paid at the store (set by the test), a store product's order goes to the backend, which
     * refuses it as unpaid: "Purchase Failed" with its message, and nothing is credited.
     */
    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "com.fendevik.pokerthis.util")
    public void paidStoreProductIsRefusedByTheBackend() throws Exception
    {
        loginGuest();
        PTShopActivity shop = openShop();
        assertEquals("$0.99", cell(shop, UNLOCK).getButton().getText().toString());

        cell(shop, UNLOCK).getButton().performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertAlert("Purchase Failed", "The purchase was not paid.");
        assertEquals("10", credits(shop));
        assertEquals(View.GONE, loader(shop).getVisibility());
    }

    /**
     * Unpaid, the store holds no purchase to restore: nothing is sent (the loader would stay up
     * until a reply), no alert. The same when the shop opens again with the list it cached.
     */
    @Test
    public void restorePurchasesFindsNothingUnpaid() throws Exception
    {
        loginGuest();
        PTShopActivity first = openShop();
        clickRow(list(first), RESTORE);
        assertEquals(View.GONE, loader(first).getVisibility());
        first.finish();

        PTShopActivity shop = start(new Intent(EFConfig.getContext(), PTShopActivity.class));
        waitForProducts(shop);
        clickRow(list(shop), RESTORE);

        assertEquals(View.GONE, loader(shop).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void loaderStopsCountingItsDotsWhenTheShopIsGone() throws Exception
    {
        loginGuest();
        openMain();
        ActivityController<PTShopActivity> controller = Robolectric.buildActivity(PTShopActivity.class).setup();
        waitForProducts(controller.get());
        TextView label = (TextView)loader(controller.get()).findViewById(R.id.text_view);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the step already due
        String dots = label.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(dots, label.getText().toString());
    }

    /* The app's screens */

    /** The main screen once its games (and the user's credits) have loaded. */
    static PTShopActivity openShop()
    {
        openMain();
        PTShopActivity shop = start(new Intent(EFConfig.getContext(), PTShopActivity.class));
        waitForProducts(shop);
        return shop;
    }

    static void waitForProducts(PTShopActivity shop)
    {
        waitUntil(() -> adapter(list(shop)).getCount() > 5 && loader(shop).getVisibility() == View.GONE);
    }

    static EFShopLoaderView loader(Activity activity)
    {
        return child(activity, EFShopLoaderView.class);
    }

    static String credits(PTShopActivity shop)
    {
        return text(headerCounter(shop, 0));
    }

    static String hints(PTShopActivity shop)
    {
        return text(headerCounter(shop, 1));
    }

    /** The counters' header row holds the credits (0) and hints (1) counters. */
    static View headerCounter(PTShopActivity shop, int index)
    {
        ListView list = list(shop);
        for(int i = 0; i < list.getChildCount(); i++)
        {
            if(list.getChildAt(i) instanceof RelativeLayout && !(list.getChildAt(i) instanceof EFShopCell))
            {
                return ((ViewGroup)list.getChildAt(i)).getChildAt(index);
            }
        }
        return null;
    }

    static EFShopCell cell(PTShopActivity shop, int row)
    {
        return (EFShopCell)row(list(shop), row);
    }
}
