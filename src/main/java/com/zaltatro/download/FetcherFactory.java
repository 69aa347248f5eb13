/*
 * Builds an HttpFetcher, passing the auto-retry flag through unchanged.
 */
package com.zaltatro.download;

class FetcherFactory {

	public static Fetcher createFetcher(boolean autoRetry) {
		return new HttpFetcher(autoRetry);
	}

}
