/*
 * Holds a shared, mutable file-count limit for the free version.
 */
package com.cymero.utils;

public class Constant {
      public static int maxFileAllowInFreeVersion = 10;
}
