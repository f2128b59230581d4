package com.cymero.fragments.dialogFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * SingleButtonDialogFragment: 只有一个按钮的对话框
 */
@SuppressLint("ValidFragment")
public class SingleButtonDialogFragment extends DialogFragment {

    protected int buttonTextId;
    protected String message;
    protected String title;
    protected boolean cancelable;

    /**
     * Values live only in these fields, not in fragment arguments, which is why the ValidFragment
     * lint check is suppressed on the class.
     */
    public SingleButtonDialogFragment(int buttonTextId, String message, String title, boolean cancelable) {
        this.buttonTextId = buttonTextId;
        this.message = message;
        this.title = title;
        this.cancelable = cancelable;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setCancelable(cancelable)
                .setMessage(message)
                .setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
                    // Empty handler: the positive button only needs AlertDialog's default
                    // dismiss-on-click.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
    }

}
