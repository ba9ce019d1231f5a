/*
 * Holds one shared map of deserialized shop items that expires after a number of getSharedInstance
 * calls rather than after a span of time.
 */
package com.fendevik.ef_android_framework.utilities;

import com.fendevik.ef_android_framework.models.EFShopItem;

import java.util.ArrayList;
import java.util.HashMap;

public class EFShopItemsCache
{

    protected static EFShopItemsCache sSharedInstance = null;
    private HashMap<String, HashMap<String, ArrayList<EFShopItem>>> mDeserializedProductsList;
    /**
     * Number of getSharedInstance calls left before the map is dropped; starts at 0.
     */
    private int mTtl;


    protected EFShopItemsCache ()
    {

    }


    public synchronized static EFShopItemsCache getSharedInstance ()
    {
        if (sSharedInstance == null)
        {
            sSharedInstance = new EFShopItemsCache();
        }

        // Each call lowers the count before returning. The first call goes from 0 to -1 and
        // clears, which sets 10. Data stored after that call survives calls 2 to 10, and the 11th
        // call brings the count to 0 and clears it.
        int ttl = sSharedInstance.getTtl();

        sSharedInstance.setTtl(--ttl);
        if (ttl <= 0)
        {
            sSharedInstance.clear();
        }

        return sSharedInstance;
    }


    public HashMap<String, HashMap<String, ArrayList<EFShopItem>>> getDeserializedProductsList ()
    {
        return mDeserializedProductsList;
    }


    public void setDeserializedProductsList(
        HashMap<String, HashMap<String, ArrayList<EFShopItem>>> deserializedProductsList )
    {
        mDeserializedProductsList = deserializedProductsList;
    }


    public int getTtl ()
    {
        return mTtl;
    }


    public void setTtl (int ttl)
    {
        mTtl = ttl;
    }


    public void clear ()
    {
        mDeserializedProductsList = null;
        mTtl = 10;
    }


    public boolean valid ()
    {
        return mDeserializedProductsList != null;
    }

}
