package com.Valvilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in its host, Robolectric, on the picture file named by -Dpicture: starts the
 * launcher, answers its picker with the file's Uri as the gallery would, opens the editor from
 * the intent that the launcher sent and writes a PNG of the editor's screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static CropImageGalleryActivity open(File picture) {
        ShadowActivity launcher = shadowOf(Robolectric.setupActivity(MainActivity.class));
        Intent pick = launcher.getNextStartedActivity();
        launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editor = launcher.getNextStartedActivity();
        return Robolectric.buildActivity(CropImageGalleryActivity.class, editor).setup().get();
    }

    static File screenshot(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target", "editor.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void run() throws Exception {
        CropImageGalleryActivity editor = open(new File(System.getProperty("picture")));
        System.out.println("Editor screenshot: " + screenshot(editor));
    }
}
