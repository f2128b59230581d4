/*
 * Holds the current photo's state in one shared instance: raw bytes, path, a bitmap, photo size
 * and camera size, all set and read through plain accessors.
 */
package com.cymero.tools;

import android.graphics.Bitmap;

/**
 * 全局单例
 * 
 */
public class MyCamera {

	// 单例
	private static MyCamera mCarema;

	// 照片数据
	private byte[] photoData = null;
	// 照片来源
	private boolean photoFrom = true;

	// 照片的对应路径
	private String photoPath = null;

	// 保存的照片位图
	private Bitmap saveBitmap;

	// 图片的size
	private int photoWidth, photoHeight;

	// 获取相机的width,height
	private int cameraWidth, cameraHeight;

	/**
	 * Synchronized so that two threads calling this first cannot each create their own instance.
	 */
	public static synchronized MyCamera getMyCamera() {

		if (mCarema == null) {
			mCarema = new MyCamera();
		}
		return mCarema;

	}

	/**
	 * Recycles the bitmap to free its pixel memory but keeps the bytes, path and sizes; a bitmap
	 * already recycled elsewhere is only dropped.
	 */
	public void clear() {
		if (saveBitmap != null) {
			if (!saveBitmap.isRecycled()) {
				saveBitmap.recycle();
			}
		}
		saveBitmap = null;

	}

	/**
	 * Same as clear, but also drops the raw photo bytes; the path, sizes and photoFrom keep their
	 * values.
	 */
	public void clearData() {
		if (saveBitmap != null) {
			if (!saveBitmap.isRecycled()) {
				saveBitmap.recycle();
			}
		}
		saveBitmap = null;
		photoData = null;
	}

	public int getCameraheight() {
		return cameraHeight;
	}

	public int getCamerawidth() {
		return cameraWidth;
	}

	public byte[] getPhotodata() {
		return photoData;
	}

	public int getPhotoheight() {
		return photoHeight;
	}

	public String getPhotopath() {
		return photoPath;
	}

	public int getPhotowidth() {
		return photoWidth;
	}

	public Bitmap getSavebitmap() {
		return saveBitmap;
	}

	public boolean isPhotofrom() {
		return photoFrom;
	}

	public void setCameraheight(int cameraHeight) {
		this.cameraHeight = cameraHeight;
	}

	public void setCamerawidth(int cameraWidth) {
		this.cameraWidth = cameraWidth;
	}

	public void setPhotodata(byte[] photoData) {
		this.photoData = photoData;
	}

	public void setPhotofrom(boolean photoFrom) {
		this.photoFrom = photoFrom;
	}

	public void setPhotoheight(int photoHeight) {
		this.photoHeight = photoHeight;
	}

	public void setPhotopath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setPhotowidth(int photoWidth) {
		this.photoWidth = photoWidth;
	}

	/**
	 * Replacing the bitmap does not recycle the old one; call clear first if the old one is no
	 * longer needed.
	 */
	public void setSavebitmap(Bitmap saveBitmap) {
		this.saveBitmap = saveBitmap;
	}

}
