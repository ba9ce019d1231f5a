/*
 * Empty Application subclass; it inherits EFApplication's behaviour unchanged.
 */
package com.fendevik.pokerthis;

import com.fendevik.ef_android_framework.EFApplication;

public class PTApplication extends EFApplication {
	
}
