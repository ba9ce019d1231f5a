/*
 * Empty subclass; its behaviour is EFSettingsActivity's as inherited.
 */
package com.fendevik.pokerthis.activities;

import com.fendevik.ef_android_framework.activities.EFSettingsActivity;

public class PTSettingsActivity extends EFSettingsActivity {
	
}
