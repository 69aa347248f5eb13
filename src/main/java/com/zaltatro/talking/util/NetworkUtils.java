/*
 * Classifies the current connection as "unknown", "wifi", "2G" or "3G" and builds two checks on
 * that label. getNetworkType reads the active network from ConnectivityManager and, for anything
 * other than Wi-Fi, the radio type from TelephonyManager. getApn inspects the mobile network's
 * extra info only when the label is "2G", reporting "cmwap" or else "cmnet", and isCmwap compares
 * against that result.
 */
package com.zaltatro.talking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
  public static String getNetworkType(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    // With no active network the result is "unknown" before any telephony query is made.
    if (networkInfo == null)
      return "unknown";
    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
      return "wifi";
    // Only GPRS, EDGE, CDMA, 1xRTT and iDEN fall through to "2G". Every other type, including
    // unlisted ones, returns "3G".
    switch (((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType())
    {
    case TelephonyManager.NETWORK_TYPE_EVDO_A:
    case TelephonyManager.NETWORK_TYPE_HSDPA:
    case TelephonyManager.NETWORK_TYPE_HSUPA:
    case TelephonyManager.NETWORK_TYPE_HSPA:
    default:
      return "3G";
    case TelephonyManager.NETWORK_TYPE_UMTS:
    case TelephonyManager.NETWORK_TYPE_EVDO_0:
    case TelephonyManager.NETWORK_TYPE_EVDO_B:
      return "3G";
    case TelephonyManager.NETWORK_TYPE_EDGE:
    case TelephonyManager.NETWORK_TYPE_GPRS:
    case TelephonyManager.NETWORK_TYPE_CDMA:
    case TelephonyManager.NETWORK_TYPE_1xRTT:
    case TelephonyManager.NETWORK_TYPE_IDEN:
    }
    return "2G";
  }

  public static boolean isNetworkAvailable(Context context)
  {
    // True for "wifi", "2G" and "3G", since none of them is a suffix of "unknown"; false only when
    // there is no active network.
    return !"unknown".endsWith(getNetworkType(context));
  }

  public static String getApn(Context context)  {
    String result = "cmnet";
    if (getNetworkType(context).equals("2G")) {
      // Any exception while querying, and every connection not labelled "2G", leaves the default
      // "cmnet".
      try {
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
          NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
          if (((networkInfo != null) && (networkInfo.isConnected()))) {
            if ("cmwap".equalsIgnoreCase(networkInfo.getExtraInfo())) {
              result = "cmwap";
            }
          }
        }
      } catch (Exception e) {

      }
    }
    return result;
  }

  public static boolean isCmwap(Context context) {
    return "cmwap".equals(getApn(context));
  }
}
