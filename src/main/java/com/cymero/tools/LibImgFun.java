/*
 * Exposes two native image routines from the ImgFun library, which is loaded when the class is
 * first initialised.
 */
package com.cymero.tools;

public class LibImgFun {
	public static native int Transfer(String InputImgPath, int[] pParams,
			String OuputImgPath, int ImgWidth);

	public static native int[] ImgFunInt(String strImagePath);
	
	static {
		System.loadLibrary("ImgFun");
	}
}
