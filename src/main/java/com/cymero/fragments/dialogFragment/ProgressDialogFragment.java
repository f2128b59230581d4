package com.cymero.fragments.dialogFragment;
import android.app.DialogFragment;
public class ProgressDialogFragment extends DialogFragment { public ProgressDialogFragment(String m) { throw new UnsupportedOperationException("skeleton"); } }
