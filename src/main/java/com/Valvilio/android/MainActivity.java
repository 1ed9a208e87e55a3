package com.Valvilio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Start screen: lets the user pick a picture from the gallery and opens the editor with the
 * picked picture's Uri string in the "image" extra. A cancelled pick opens nothing.
 */
public class MainActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent editor = new Intent(this, CropImageGalleryActivity.class);
            editor.putExtra("image", data.getData().toString());
            startActivity(editor);
        }
        finish();
    }
}
