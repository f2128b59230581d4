package com.cymero.activities.editPhotoActivity;
import android.support.v7.app.AppCompatActivity;
public class EditPhotoActivity extends AppCompatActivity { public static EditPhotoActivity getEditPhotoActivity() { throw new UnsupportedOperationException("skeleton"); }
public String getCurentPath() { throw new UnsupportedOperationException("skeleton"); } public void doUpdate(int p) { throw new UnsupportedOperationException("skeleton"); } public String getReshowPath(int i) { throw new UnsupportedOperationException("skeleton"); } public void updateDelete(String p) { throw new UnsupportedOperationException("skeleton"); } public void updateMove(int p) { throw new UnsupportedOperationException("skeleton"); } }
