package com.cymero.tools;

import android.os.Build;

/**
 * Utils: 系统版本判断
 */
public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
