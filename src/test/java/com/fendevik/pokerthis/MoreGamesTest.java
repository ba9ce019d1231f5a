/*
 * Opens the more-games activity through the class the config names and checks that its own layout
 * was attached, using the resource its root view's background was created from.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.fendevik.common.EFConfig;
import com.fendevik.pokerthis.activities.PTMoreGamesActivity;

import org.junit.Test;

/** The more-games screen (nothing in the app opens it while EF_MORE_GAMES_ON is false). */
public class MoreGamesTest extends AppTest
{
    @Test
    public void moreGamesOpensWithItsLayout()
    {
        PTMoreGamesActivity moreGames = start(new Intent(EFConfig.getContext(), EFConfig.getMoreGamesActivityClass()));

        // The first child of android.R.id.content is the root of the layout the activity set, so
        // its background tells which layout was inflated.
        ViewGroup root = (ViewGroup)((ViewGroup)moreGames.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.mgvc_bg, shadowOf(root.getBackground()).getCreatedFromResId());
    }
}
