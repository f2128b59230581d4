/*
 * Shows a cancelable dialog asking the user to rate the app, built from the rate_me_panel layout
 * with a +1 button and a cancel button. The activity saved in onAttach is used to inflate the
 * layout and build the dialog, so onAttach must run before onCreateDialog, as the fragment
 * lifecycle ensures. The fragment also counts its pauses and checks Google Play services on each
 * resume.
 */
package com.cymero.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymero.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Dialog asking the user to rate the app, showing a G+ +1 button
 * and a cancel button.
 */
@SuppressLint("ValidFragment")
public class RateMeDialogFragment extends DialogFragment{


    // The Plus One Button
    private PlusOneButton mPlusOneStandardButtonWithAnnotation;

    /**
     * Only onPause changes this, adding one each time, and it is never reset.
     */
    int pauseCount = 0;

    // Dismisses the dialog if it is showing.
    class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The check makes a second tap, or a tap after the dialog was closed some other way,
            // do nothing.
            if (mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
            }
        }
    }



    private AlertDialog mDialog;
    private Activity mActivity;


    /**
     * Returns false only for errors the user can resolve; success and errors that cannot be
     * resolved both return true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    // Builds and shows the rate-me dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.rate_me_panel, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(view);
        mDialog = builder.create();
        // The dialog is already shown here, and the cancel flags are set after it is shown.
        mDialog.show();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        mPlusOneStandardButtonWithAnnotation = (PlusOneButton) view.findViewById(R.id.plus_one_standard_ann_button);


        // The cancel button closes this window.
        CancelClickListener cancelClickListener = new CancelClickListener();
        Button cancelButton = (Button) view.findViewById(R.id.newpluscancel);
        cancelButton.setOnClickListener(cancelClickListener);
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pauseCount < 2) {

        } else {

        }
    }

    /**
     * Counts how often the fragment has been paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseCount ++;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkGooglePlayServicesAvailable();

    }


}
