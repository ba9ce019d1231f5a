/*
 * Callbacks that flipped-in panels use to close themselves or open the shop.
 */
package com.fendevik.pokerthis.views;

import android.view.View;

public interface PTHintViewFlipDelegate
{
    void hintViewFlipClose(View view);
    
    void hintViewFlipOpenShop();
}
