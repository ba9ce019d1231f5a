/*
 * Central static configuration that the framework reads: backend URLs, share strings, analytics
 * keys and build-time feature switches. It also has factory and lookup methods that bind the
 * framework's EF base types to this app's PT implementations. Framework code asks here for the
 * current context, activity and user, for inflated loader and energy views, for screen queues, and
 * for the activity classes to launch. Changing what these methods return changes what the
 * framework opens without touching its callers.
 */
package com.fendevik.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fendevik.ef_android_framework.models.EFScreenQueue;
import com.fendevik.ef_android_framework.models.EFUser;
import com.fendevik.ef_android_framework.views.EFEnergyView;
import com.fendevik.ef_android_framework.views.EFLoaderView;
import com.fendevik.ef_android_framework.views.EFShopLoaderView;
import com.fendevik.pokerthis.PTApplication;
import com.fendevik.pokerthis.R;
import com.fendevik.pokerthis.activities.PTFacebookActivity;
import com.fendevik.pokerthis.activities.PTLoginActivity;
import com.fendevik.pokerthis.activities.PTMainActivity;
import com.fendevik.pokerthis.activities.PTMoreGamesActivity;
import com.fendevik.pokerthis.activities.PTSettingsActivity;
import com.fendevik.pokerthis.activities.PTShopActivity;
import com.fendevik.pokerthis.models.PTScreenQueue;
import com.fendevik.pokerthis.models.PTUser;
import com.fendevik.pokerthis.views.PTLoaderView;
import com.fendevik.pokerthis.views.PTShopLoaderView;

import org.json.JSONArray;

public class EFConfig
{
    /**
     * Read once when the class initializes: a JVM system property of that name overrides the
     * default, and later changes to the property have no effect.
     */
    public static final String EF_BASE_URL = System.getProperty("ef.base.url", "https://backend.example/app");
    /**
     * Same override rule as EF_BASE_URL; the two defaults are equal, so only a set property makes
     * them differ.
     */
    public static final String EF_BASE_SECURE_URL = System.getProperty("ef.base.secure.url", "https://backend.example/app");
    /**
     * Passed as the session key to FlurryAgent.onStartSession in EFBaseActivity.onStart on every
     * activity start.
     */
    public static final String EF_FLURRY_SESSION = "YOUR_FLURRY_API_KEY";
    public static final String EF_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String EF_FACEBOOK_SHARE_TITLE = "Play Swipe the Deck with me!";
    public static final String EF_FACEBOOK_SHARE_DESCRIPTION = "Play Swipe the Deck with me! Flex those competitive finger muscles and come play Swipe the Deck! It’s a wicked combination of poker and match 3. Tap here to download Swipe the Deck for iPhone or Android!";
    public static final String EF_FACEBOOK_SHARE_URL = "http://game.example";
    public static final String EF_FACEBOOK_INVITE_TITLE = "I started a Swipe the Deck game with you!";
    /**
     * Holds one %s specifier, so whatever formats it must supply exactly one argument.
     */
    public static final String EF_FACEBOOK_INVITE_DESCRIPTION = "%s has challenged you to a game of Swipe the Deck and is waiting for you to take your turn. Flex those competitive finger muscles and come play Swipe the Deck! It’s a wicked combination of poker and match 3. Tap here to download Swipe the Deck for iPhone or Android!";
    public static final String EF_HELP_URL = "http://support.game.example";

    /**
     * These static final flags are compile-time constants, so code guarded by them, such as the
     * splash overlay in EFLoadingActivity, is fixed at build time and cannot be toggled at run
     * time.
     */
    public static final boolean EF_PT_SPLASH_ON = true;
    public static final boolean EF_APPIRATER_ON = false;
    public static final boolean EF_FLURRY_ON = true;
    public static final boolean EF_FLURRY_ADS = false;
    public static final boolean EF_GAME_KIT_ON = true;
    public static final boolean EF_TUTORIAL_ON = true;
    public static final boolean EF_GUEST_ON = true;
    public static final boolean EF_FACEBOOK_ON = true;
    public static final boolean EF_USERNAME_ON = true;
    public static final boolean EF_CRYSTAL_ON = true;
    public static final boolean EF_EMAIL_ON = false;
    public static final boolean EF_ENERGY_ON = false;
    public static final boolean EF_MUSIC_ON = false;
    public static final boolean EF_MORE_GAMES_ON = false;
    public static final boolean EF_ALLOW_RANDOM_ON = true;
    public static final boolean EF_FREEAPP_ON = false;
    public static final boolean EF_REMOVE_ADS = false;
    public static final String EF_REMOVE_ADS_PATH = "";

    public static Context getContext()
    {
        return PTApplication.getContext();
    }

    public static Activity getActivity()
    {
        return PTApplication.getActivity();
    }

    /**
     * Returns the app's shared user, so every caller sees and changes one object; EFLoginActivity
     * clears it on create and fills it after login.
     */
    public static EFUser getUser()
    {
        return PTUser.getSharedInstance();
    }

    /**
     * Inflates against parent only for its layout params and does not attach, so the caller must
     * add the view itself; the cast throws ClassCastException if the layout's root is not an
     * EFEnergyView.
     */
    public static EFEnergyView getEnergyView(Context context, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        EFEnergyView energyView = (EFEnergyView)layoutInflater.inflate(R.layout.view_energy, parent, false);

        return energyView;
    }

    /**
     * Same pattern as getEnergyView, but the layout root must be the app's PTLoaderView, which the
     * return type shows is an EFLoaderView.
     */
    public static EFLoaderView getLoaderView(Context context, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PTLoaderView loaderView = (PTLoaderView)layoutInflater.inflate(R.layout.view_loader, parent, false);

        return loaderView;
    }

    public static EFShopLoaderView getShopLoaderView(Context context, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PTShopLoaderView loaderView = (PTShopLoaderView)layoutInflater.inflate(R.layout.view_shop_loader, parent, false);

        return loaderView;
    }

    /**
     * Builds a new queue from the no-argument constructor on each call, not a shared one.
     */
    public static EFScreenQueue getScreenQueue()
    {
        return new PTScreenQueue();
    }

    public static EFScreenQueue getScreenQueueFromData(JSONArray jsonData)
    {
        return new PTScreenQueue(jsonData);
    }

    /**
     * Called from EFBaseActivity.onResume, so getActivity reports the activity most recently
     * resumed.
     */
    public static void setActivity(Activity activity)
    {
        PTApplication.setActivity(activity);
    }
    /**
     * EFLoadingActivity and EFLoginActivity pass these classes to Intents, so they decide which
     * concrete screens the framework opens.
     */
    public static Class<?> getLoginActivityClass()
    {
        return PTLoginActivity.class;
    }

    public static Class<?> getMainActivityClass()
    {
        return PTMainActivity.class;
    }

    public static Class<?> getSettingsActivityClass()
    {
        return PTSettingsActivity.class;
    }

    public static Class<?> getShopActivityClass()
    {
        return PTShopActivity.class;
    }

    public static Class<?> getFacebookActivityClass()
    {
        return PTFacebookActivity.class;
    }

    public static Class<?> getMoreGamesActivityClass()
    {
        return PTMoreGamesActivity.class;
    }
}
