/*
 * Callback through which a scan screen reports the finished image's Uri.
 */
package com.cymero.activities.scannerActivity;
import android.net.Uri;
public interface IScanner { void onScanFinish(Uri uri); }
