package com.fendevik.ef_android_framework.utilities;

// Singleton stub; game services are not implemented.
public class EFGameKitHelper {
    
    private static EFGameKitHelper sSharedInstance;
    
    private EFGameKitHelper() { }
    
    public static synchronized EFGameKitHelper getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new EFGameKitHelper();
        }
        
        return sSharedInstance;
    }
    
    // Always reports the user as not authenticated.
    public boolean userAuthenticated() {
        return false;
    }
    
}
