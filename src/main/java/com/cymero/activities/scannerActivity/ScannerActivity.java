package com.cymero.activities.scannerActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.cymero.R;
import com.cymero.fragments.scanFragment.ScanFragment;

/**
 * ScannerActivity: hosts ScanFragment for the image Uri given as the Intent data and hands the
 * straightened image's Uri back as its result.
 */
public class ScannerActivity extends AppCompatActivity implements IScanner {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scanner);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second ScanFragment.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // Despite the key, this holds the Intent's Uri, not a bitmap; it is null when no data
            // was given.
            bundle.putParcelable("selectedBitmap", getIntent().getData());
            ScanFragment fragment = new ScanFragment();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.scannerContent, fragment).commit();
        }
    }

    @Override
    public void onScanFinish(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);
        // The Uri belongs to this app's FileProvider; the caller gets leave to read it.
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, data);
        finish();
    }
}
