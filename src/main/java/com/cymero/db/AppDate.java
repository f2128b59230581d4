/*
 * Holds one process-wide mutable flag, isSpecial, which starts false.
 */
package com.cymero.db;

/**
 * AppDate：应用数据
 */
public class AppDate {
	public static boolean isSpecial = false;
}
