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

    /** The framework's constructor, when it recreates the dialog from its arguments. */
    public SingleButtonDialogFragment() {
    }

    /**
     * The values are also kept in the fragment arguments, which outlive a recreated activity. The
     * ValidFragment lint check is suppressed on the class for this constructor.
     */
    public SingleButtonDialogFragment(int buttonTextId, String message, String title, boolean cancelable) {
        this.buttonTextId = buttonTextId;
        this.message = message;
        this.title = title;
        this.cancelable = cancelable;
        Bundle args = new Bundle();
        args.putInt("buttonTextId", buttonTextId);
        args.putString("message", message);
        args.putString("title", title);
        args.putBoolean("cancelable", cancelable);
        setArguments(args);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        buttonTextId = getArguments().getInt("buttonTextId");
        message = getArguments().getString("message");
        title = getArguments().getString("title");
        cancelable = getArguments().getBoolean("cancelable");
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
