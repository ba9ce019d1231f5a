/*
 * Empty subclass; its behaviour is EFMoreGamesActivity's as inherited.
 */
package com.fendevik.pokerthis.activities;

import com.fendevik.ef_android_framework.activities.EFMoreGamesActivity;

public class PTMoreGamesActivity extends EFMoreGamesActivity {
	
}
