/*
 * Copies each asset tree named in the given list on a background thread, then also copies
 * assets.list when JalbeRaJNIHelper.assetsListChanged is set. It reports true through
 * notifyCopyAssetsFinished once every copy returns, and false as soon as any copy throws.
 */
package org.jalbera.lib;

class AssetCopyThread extends Thread {
	private final String []assets;

	AssetCopyThread(String []assetList) {
		super();
		assets = assetList;
	}

	@Override
	public void run() {
		try {
			for (String asset : assets) {
				JalbeRaJNIHelper.copyAssetTree(asset);
			}
			if (JalbeRaJNIHelper.assetsListChanged) {
				--JalbeRaJNIHelper.copiedAssetCount;
				JalbeRaJNIHelper.copyAssetToStorage("assets.list");
			}
			JalbeRaJNIHelper.notifyCopyAssetsFinished(true);
		} catch(Exception e) {
			e.printStackTrace();
			JalbeRaJNIHelper.notifyCopyAssetsFinished(false);
		}
	}
}
