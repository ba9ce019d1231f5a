/*
 * Empty subclass; its behaviour is EFLoginActivity's as inherited.
 */
package com.fendevik.pokerthis.activities;

import com.fendevik.ef_android_framework.activities.EFLoginActivity;

public class PTLoginActivity extends EFLoginActivity {

}
