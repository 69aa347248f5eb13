package com.zaltatro.talking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
  public static String getNetworkType(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    if (localNetworkInfo == null)
      return "unknown";
    // Type 1 is ConnectivityManager.TYPE_WIFI.
    if (localNetworkInfo.getType() == 1)
      return "wifi";
    // Only telephony codes 1, 2, 4, 7 and 11 fall through to "2G". Every other code, including
    // unlisted ones, returns "3G".
    switch (((TelephonyManager)paramContext.getSystemService("phone")).getNetworkType())
    {
    case 6:
    case 8:
    case 9:
    case 10:
    default:
      return "3G";
    case 3:
    case 5:
    case 12:
      return "3G";
    case 2:
    case 1:
    case 4:
    case 7:
    case 11:
    }
    return "2G";
  }

  public static boolean isNetworkAvailable(Context paramContext)
  {
    // False only when there is no active network.
    return "unknown".endsWith(getNetworkType(paramContext)) ? false : true;
  }

  public static String getApn(Context context)  {
    // The APN is only inspected on "2G". Any failure or non-cmwap value keeps "cmnet".
    String result = "cmnet";
    if (getNetworkType(context).equals("2G")) {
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
