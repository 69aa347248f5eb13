/*
 * Connection kinds a DownloadConfig reports through getNetworkType.
 */
package com.zaltatro.download;

public enum NetworkType {
	WIFI, G2, G3, G4, UNKNOWN
}
