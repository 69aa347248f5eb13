/*
 * Collects small app-level helpers that read from a Context: screen pixel size, the installed
 * package's version code and name, a megabyte label for a byte count, and three integers parsed
 * from raw resource files. getAppId, getPid and getChannel each read their text through
 * readRawResource and parse it with Integer.valueOf. createShortcut broadcasts a launcher request
 * that opens a given activity of this package.
 */
package com.zaltatro.talking.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.zaltatro.talking.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class AppUtils {
	/**
	 * Returns {width, height} in pixels, taken from the application context's display metrics.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		int width = metrics.widthPixels; // 屏幕宽度（像素）
		int height = metrics.heightPixels; // 屏幕高度（像素）

		return new int[] { width, height };
	}
	/**
	  * 获取版本号
	  * 
	  * @return 当前应用的版本号
	  */
	public static int getVersionCode(Context context) {
		String pkName = context.getPackageName();
		// Stays 1 if the package manager throws NameNotFoundException for this package.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getVersionName(Context ctx) {
		String pkName = ctx.getPackageName();
		String versionName = "1.0.0";
		try {
			versionName = ctx.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	/**
	 * 格式化size
	 */
	public static String formatSize(long size) {

		String result;
		// Any size from 1 to 102399 bytes shows as "0.1M"; larger sizes are divided by 1024 twice,
		// so 1572864 bytes gives "1.5M".
		if (size <= 0) {
			result = "0.0M";
		} else if (size > 0 && size < 100 * 1024) {
			result = "0.1M";
		} else {
			float fmbSize = (float) size / 1024 / 1024;
			result = String.format("%.1f", fmbSize) + "M";
		}
		return result;
	}

	public static int getAppId(Context context) {
		// The resource text must be a plain decimal integer; an empty result from readRawResource,
		// or any stray whitespace, makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(readRawResource(context, R.raw.appid,
				"GB2312"));
	}

	public static int getPid(Context context) {
		return Integer.valueOf(readRawResource(context, R.raw.pid,
				"GB2312"));
	}

	public static int getChannel(Context context) {
		return Integer.valueOf(readRawResource(context, R.raw.channel,
				"GB2312"));
	}

	public static String readRawResource(Context context,
			int resId, String charset) {
		InputStream in = context.getResources()
				.openRawResource(resId);
		if (in != null) {
			// Reads the stream one byte at a time into a buffer that starts at 1024 bytes and
			// grows as needed; at end of stream the bytes are decoded with the given charset, and
			// the return still passes through finally, which closes the stream.
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			try {
				while (true) {
					int b = in.read();
					if (b == -1) {
						return EncodingUtils.getString(
								buffer.toByteArray(), charset);
					}
					buffer.append(b);
				}
			} catch (UnsupportedEncodingException e)
			{
				// An unknown charset name or a read failure yields an empty string instead of an
				// exception.
				return "";
			} catch (IOException e) {
				return "";
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}

	/**
	 * 创建快捷方式
	 *
	 * @param ctx
	 * @param classPath
	 */
	public static void createShortcut(Context ctx, String classPath) {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.app_name));
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);

		// 快捷方式的标识
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// classPath must be the fully qualified name of an activity in this package, since it is
		// paired with ctx.getPackageName().
		intent.setComponent(new ComponentName(ctx.getPackageName(), classPath));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 快捷图片
		Parcelable iconRes = Intent.ShortcutIconResource.fromContext(
				ctx,R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// 产生快捷方式
		ctx.sendBroadcast(shortcutIntent);
	}

}
