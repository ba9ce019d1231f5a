/*
 * Empty subclass; its behaviour is EFLoadingActivity's as inherited.
 */
package com.fendevik.pokerthis.activities;

import com.fendevik.ef_android_framework.activities.EFLoadingActivity;

public class PTLoadingActivity extends EFLoadingActivity {
	
}
