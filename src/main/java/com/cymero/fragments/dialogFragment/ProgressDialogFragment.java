package com.cymero.fragments.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cymero.gpu.extension.GPUImageWrapper;

/**
 * ProgressDialogFragment: a spinner with a message that the user cannot dismiss.
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {

    protected String message;

    public ProgressDialogFragment(String message) {
        this.message = message;
        // DialogFragment applies its own flag to the dialog, so it is set here too.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog is built from message each time; its own cancel flags agree with
        // setCancelable(false).
        return GPUImageWrapper.createLoadingDialog(getActivity(), message);
    }
}
