/*
 * Relays package info results to the PackageDownloader's callback, turning a fetch error string
 * into onMessage.
 */
package com.zaltatro.talking.module.download;

class FetchForwarder implements PackageUrlFetcher.FetchCallback {
	
	FetchForwarder(PackageDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onPackageInfo(PackageUrlFetcher.PackageInfo info) {
		if(owner.callback != null) {
			owner.callback.onPackageInfo(info);
		}
	}

	@Override
	public void onError(String error) {
		if(owner.callback != null) {
			owner.callback.onMessage(error);
		}
	}
	
	final PackageDownloader owner;
	
}
