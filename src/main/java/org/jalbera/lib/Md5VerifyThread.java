/*
 * On a background thread, copies assets one at a time, pairing each asset name with the md5 entry
 * at the same position. It then reports success or failure through notifyCopyAssetsFinished.
 */
package org.jalbera.lib;

import java.util.ArrayList;
import java.util.Iterator;

class Md5VerifyThread extends Thread {
    private final ArrayList md5List;
    private final ArrayList assetList;

    Md5VerifyThread(ArrayList md5List, ArrayList assetList) {
        this.md5List = md5List;
        this.assetList = assetList;
    }

    public void run() {
        try {
            Iterator md5Iterator = this.md5List.iterator();
            Iterator assetIterator = this.assetList.iterator();

            while(assetIterator.hasNext()) {
                String asset = (String)assetIterator.next();
                // Example: with 3 assets and 3 md5 entries, each pair is copied; with 3 assets and
                // 2 entries, the third pass throws and false is reported. Extra md5 entries are
                // ignored.
                if(!md5Iterator.hasNext()) {
                    throw new Exception("Can not fetch md5");
                }

                JalbeRaJNIHelper.copyAssetFile(asset, (String)md5Iterator.next());
                sleep(10L);
            }

            // When the asset list has changed, assets.list is copied as well, after
            // copiedAssetCount is lowered by one.
            if(JalbeRaJNIHelper.assetsListChanged) {
                JalbeRaJNIHelper.copiedAssetCount = JalbeRaJNIHelper.copiedAssetCount - 1;
                JalbeRaJNIHelper.copyAssetToStorage("assets.list");
            }

            JalbeRaJNIHelper.notifyCopyAssetsFinished(true);
        } catch (Exception e) {
            e.printStackTrace();
            JalbeRaJNIHelper.notifyCopyAssetsFinished(false);
        }

    }
}
