package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of view_energy, handed out by EFConfig.getEnergyView. Energy is switched off
 * (EFConfig.EF_ENERGY_ON) and nothing shows this view, so it adds no behaviour.
 */
public class EFEnergyView extends RelativeLayout {

    public EFEnergyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
