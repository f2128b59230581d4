package com.cymero.activities.scannerActivity;
import android.net.Uri; import android.support.v7.app.AppCompatActivity;
public class ScannerActivity extends AppCompatActivity implements IScanner { public void onScanFinish(Uri uri) { throw new UnsupportedOperationException("skeleton"); } }
