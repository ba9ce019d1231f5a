/*
 * Empty subclass; its behaviour is EFGCMIntentService's as inherited.
 */
package com.fendevik.pokerthis;

import com.fendevik.ef_android_framework.gcm.EFGCMIntentService;

public class GCMIntentService extends EFGCMIntentService {
	
}
