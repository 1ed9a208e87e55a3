/*
 * Robolectric tests drive the launcher and the picture editor through their views. Each test
 * builds a 100 x 100 two-colour PNG in a temporary folder, opens the editor on it through the
 * launcher's pick flow, then clicks and touches views by id. The tests check visibility,
 * background colours, toasts, started intents, broadcasts and files written to external storage.
 * The fields editor, picture and pictureFile are reset for every test, and openEditor must run
 * before the view, click and colour helpers, which all read editor.
 */
package com.Valvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * NATIVE graphics mode runs bitmap pixel access, PNG and JPEG encoding and decoding through real
 * native code, which the pixel and image-size assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageGalleryActivityTest {

    /**
     * Both colours are opaque and far apart in every channel, so any mix of the two differs from
     * each of them.
     */
    private static final int LEFT = 0xFF2040C0;
    private static final int RIGHT = 0xFFFFC000;

    /**
     * The rule deletes the folder and the picture after each test, so tests never see one
     * another's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File pictureFile;
    private Bitmap picture;
    /**
     * Set by openEditor, or built directly in the launcher test; the second openEditor call in the
     * back-press test replaces it with a fresh activity.
     */
    private CropImageGalleryActivity editor;

    /** A 100 x 100 picture: left half LEFT, right half RIGHT. */
    @Before
    public void pickPicture() throws Exception {
        picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(LEFT);
        int[] right = new int[50 * 100];
        Arrays.fill(right, RIGHT);
        // Writes 50 columns from offset 0 with stride 50, starting at x = 50, so columns 50 to 99
        // become RIGHT and 0 to 49 stay LEFT.
        picture.setPixels(right, 0, 50, 50, 0, 50, 100);
        pictureFile = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(pictureFile)) {
            // PNG is lossless and ignores the quality value, so the editor decodes exactly LEFT
            // and RIGHT.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void openEditor() {
        // Goes through the same launcher result path as a real pick, so the editor gets its Uri
        // from the "image" extra.
        editor = StartApp.open(pictureFile);
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private static void touch(View view, float x, float y) {
        // Only an ACTION_DOWN is sent, with zero down time, event time and meta state; the views
        // under test react to the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private int backgroundColor(int id) {
        // The cast requires a plain ColorDrawable background; any other background throws
        // ClassCastException.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, view(id).getVisibility());
        }
    }

    /**
     * The four mode buttons and their four labels, which are hidden together while a mode is being
     * edited and shown again when it ends.
     */
    private static final int[] MODES = {R.id.btncolor1, R.id.btnblur1, R.id.btnnone1, R.id.btned1,
            R.id.textcolor1, R.id.textblur1, R.id.textnone1, R.id.texted1};

    @Test
    public void launcherOpensEditorOnPickedPicture() {
        ShadowActivity launcher = shadowOf(Robolectric.setupActivity(MainActivity.class));
        Intent pick = launcher.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri uri = Uri.fromFile(pictureFile);
        // The picked Uri is returned as the result data, which is how the launcher reads it in
        // onActivityResult.
        launcher.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent intent = launcher.getNextStartedActivity();
        assertEquals(uri.toString(), intent.getStringExtra("image"));

        // The editor is built from the exact intent the launcher started, so this checks the extra
        // is enough on its own to load the picture.
        editor = Robolectric.buildActivity(CropImageGalleryActivity.class, intent).setup().get();
        Drawable shown = ((ImageView) view(R.id.gallery_image)).getDrawable();
        assertEquals(100, shown.getIntrinsicWidth());
        assertNotNull(editor.bitmap);
    }

    @Test
    public void cancelledPickerOpensNoEditor() {
        ShadowActivity launcher = shadowOf(Robolectric.setupActivity(MainActivity.class));
        // A cancelled result with null data must not start the editor; the launcher only finishes.
        launcher.receiveResult(launcher.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(launcher.getNextStartedActivity());
    }

    @Test
    public void paletteTouchesColourTheBackground() {
        openEditor();
        click(R.id.btncolor1);
        assertVisibility(View.VISIBLE, R.id.colorimage, R.id.btndone, R.id.btncancel);
        assertVisibility(View.INVISIBLE, MODES);
        // x = 30 and x = 150 fall on different swatches, each giving its own background colour.
        touch(view(R.id.colorimage), 30, 24);
        assertEquals(0xFFF44336, backgroundColor(R.id.gallery_background));
        touch(view(R.id.colorimage), 150, 24);
        assertEquals(0xFF2196F3, backgroundColor(R.id.gallery_background));
    }

    @Test
    public void paletteIgnoresTouchesOnTheEdgeAndOutside() {
        openEditor();
        click(R.id.btncolor1);
        View palette = view(R.id.colorimage);
        // These four points lie on or beyond the palette's edges (x 0 and 240, y 0 and 48), so
        // none of them may change the white background.
        touch(palette, 0, 24);
        touch(palette, 30, 0);
        touch(palette, 240, 24);
        touch(palette, 30, 48);
        assertEquals(Color.WHITE, backgroundColor(R.id.gallery_background));
    }

    @Test
    public void doneKeepsTheColourAndCancelResetsToWhite() {
        openEditor();
        click(R.id.btncolor1);
        touch(view(R.id.colorimage), 90, 24);
        click(R.id.btndone);
        assertVisibility(View.VISIBLE, MODES);
        assertVisibility(View.INVISIBLE, R.id.colorimage, R.id.btndone, R.id.btncancel);
        // Done keeps the colour that was picked.
        assertEquals(0xFF4CAF50, backgroundColor(R.id.gallery_background));

        click(R.id.btncolor1);
        touch(view(R.id.colorimage), 90, 24);
        // Cancel resets to white rather than to the colour kept by the earlier Done, so the
        // background is white, not the earlier colour.
        click(R.id.btncancel);
        assertVisibility(View.VISIBLE, MODES);
        assertEquals(Color.WHITE, backgroundColor(R.id.gallery_background));
    }

    @Test
    public void pickFromPictureColoursBackgroundAndSwatch() {
        openEditor();
        click(R.id.btned1);
        assertEquals("Select color from image", ShadowToast.getTextOfLatestToast());
        // The 260 x 260 picture is centred in the 320 x 260 view; x = 100 is in its left half.
        touch(view(R.id.gallery_image), 100, 130);
        assertEquals(LEFT, backgroundColor(R.id.gallery_background));
        assertEquals(LEFT, backgroundColor(R.id.btnshowcolor));
    }

    /**
     * Polls at most 500 times, 10 ms apart, so roughly 5 seconds. Idling the main looper runs the
     * setImageBitmap that the blur thread posts. If no new drawable appears in time, the cast runs
     * on whatever is still shown.
     */
    private Bitmap awaitBlur(ImageView background, Drawable before) throws InterruptedException {
        for (int i = 0; i < 500 && background.getDrawable() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    @Test
    public void blurShowsBlurredPictureAndSeekBarReblurs() throws Exception {
        openEditor();
        // Robolectric's MediaStore answers with a blank bitmap; a device gives the picture.
        editor.bitmap = picture;
        ImageView background = (ImageView) view(R.id.gallery_background);
        click(R.id.btnblur1);
        assertVisibility(View.VISIBLE, R.id.seekBar);
        // Null is passed because the background shows no drawable until the first blur arrives.
        Bitmap blurred = awaitBlur(background, null);
        // Radius 15: x = 30 only sees the left half, x = 45 mixes both.
        assertEquals(LEFT, blurred.getPixel(30, 50));
        assertNotEquals(LEFT, blurred.getPixel(45, 50));
        assertNotEquals(RIGHT, blurred.getPixel(45, 50));

        ((SeekBar) view(R.id.seekBar)).setProgress(24);
        // Passing the current drawable makes the helper wait for the re-blurred one. With the box
        // blur, x = 30 averages columns 30 - r to 30 + r, so it only stops being LEFT when the new
        // radius reaches column 50, that is r >= 20.
        assertNotEquals(LEFT, awaitBlur(background, background.getDrawable()).getPixel(30, 50));
    }

    @Test
    public void noneResetsToWhiteAndHidesSeekBar() {
        openEditor();
        click(R.id.btnblur1);
        click(R.id.btnnone1);
        assertEquals(Color.WHITE, backgroundColor(R.id.gallery_background));
        assertVisibility(View.INVISIBLE, R.id.seekBar);
    }

    @Test
    public void rotateTurnsPictureAndBackground() {
        openEditor();
        click(R.id.imgrotate);
        click(R.id.imgrotate);
        // Two clicks give 180 degrees on both views, so each click turns the picture and the
        // background together by 90.
        assertEquals(180f, view(R.id.gallery_image).getRotation(), 0f);
        assertEquals(180f, view(R.id.gallery_background).getRotation(), 0f);
    }

    @Test
    public void nextShowsTheFinalScreen() {
        openEditor();
        click(R.id.imgnext);
        assertVisibility(View.INVISIBLE, MODES);
        assertVisibility(View.INVISIBLE, R.id.imgnext, R.id.imgrotate, R.id.seekBar);
        assertVisibility(View.VISIBLE, R.id.finallayout);
    }

    private File[] savedFiles() {
        // Returns null if Unclip is not a directory.
        return new File(Environment.getExternalStorageDirectory(), "Unclip").listFiles();
    }

    @Test
    public void saveWritesSnapshotAndAnnouncesIt() throws Exception {
        openEditor();
        click(R.id.imgnext);
        File unclip = new File(Environment.getExternalStorageDirectory(), "Unclip");
        // A plain file named Unclip stands where the folder would go, so saving fails and the
        // failure toast is shown.
        assertTrue(unclip.createNewFile());
        click(R.id.btnsave);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());

        // Earlier images are kept, whatever their names.
        assertTrue(unclip.delete() && unclip.mkdir());
        // Files Image-0 to Image-9999 take 10000 names; the save must find another name and delete
        // none of them, which gives 10001 entries.
        for (int n = 0; n < 10000; n++) {
            assertTrue(new File(unclip, "Image-" + n + ".jpg").createNewFile());
        }
        click(R.id.btnsave);
        assertEquals("Image saved sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, savedFiles().length);
        // The pre-made files are empty, so the only non-empty file is the new snapshot.
        File saved = Arrays.stream(savedFiles()).filter(file -> file.length() > 0).findFirst().get();
        assertTrue(saved.getName().matches("Image-\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        // The snapshot is 2048 x 2048 although the picture is 100 x 100.
        assertEquals(2048, options.outWidth);
        assertEquals(2048, options.outHeight);
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    /** Clicks a share button and returns the send intent of the chooser it opened. */
    private Intent share(int button, String title) {
        click(button);
        // Each click starts a chooser that wraps the send intent, rather than the send intent
        // itself.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri, as handed out by the media store, not a file Uri.
        assertEquals("content", stream.getScheme());
        return send;
    }

    @Test
    public void shareSendsSnapshotThroughChooser() {
        openEditor();
        click(R.id.imgnext);
        // A null package lets the chooser offer any app. After the share, Unclip holds exactly one
        // file.
        assertNull(share(R.id.btnshare, "Share with").getPackage());
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void instagramAndFacebookSharesAreRestrictedToTheirApps() {
        openEditor();
        click(R.id.imgnext);
        assertEquals("com.instagram.android", share(R.id.btninsta, "Share to").getPackage());
        assertEquals("com.facebook.katana", share(R.id.btnfacebook, "Share to").getPackage());
    }

    /** A media store that takes the entry but refuses the image file, so insertImage answers null. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning the given Uri makes the entry look accepted, while the stream opened for the
         * image data fails.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void sharesReportARefusedMediaStore() {
        openEditor();
        click(R.id.imgnext);
        // Registering after imgnext means only the share calls reach this provider under the media
        // store authority.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        for (int button : new int[] {R.id.btnshare, R.id.btninsta, R.id.btnfacebook}) {
            click(button);
            assertEquals("Image could not be shared", ShadowToast.getTextOfLatestToast());
            // A refused share must start no chooser.
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    @Test
    public void reviewOpensMarketElseStorePage() {
        openEditor();
        click(R.id.image_heart);
        // Robolectric does not check resolution by default, so the market Uri is started as is.
        assertEquals("market://details?id=com.Valvilio.android",
                shadowOf(editor).getNextStartedActivity().getDataString());

        String page = "http://play.google.com/store/apps/details?id=com.Valvilio.android";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(editor.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // From here, starting an intent that nothing resolves throws. Only the page Uri resolves,
        // through the browser added above, so the second click ends on the store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.image_heart);
        assertEquals(page, shadowOf(editor).getNextStartedActivity().getDataString());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the dialog's click handlers posted before visibilities are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesEditorOrAsksOnFinalScreen() {
        openEditor();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // On the first screen, back closes the editor with slide_in_left as its enter animation.
        assertEquals(R.anim.slide_in_left, shadowOf(editor).getPendingTransitionEnterAnimationResourceId());

        openEditor();
        click(R.id.imgnext);
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to leave?", shadowOf(dialog).getMessage());
        // The negative answer keeps the final screen open.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertVisibility(View.VISIBLE, R.id.finallayout);

        editor.onBackPressed();
        // The positive answer goes back to the mode screen and does not finish the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertVisibility(View.VISIBLE, MODES);
        assertVisibility(View.VISIBLE, R.id.imgnext, R.id.imgrotate);
        assertVisibility(View.GONE, R.id.finallayout);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void sampleSizeAndSampledDecode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 8192;
        options.outHeight = 8192;
        // 8192 x 8192 against a 2048 target gives a sample size of 4. 4000 x 3000 stays at 1
        // although it is wider than 2048, so being larger than the target alone does not force a
        // reduction.
        assertEquals(4, CropImageGalleryActivity.calculateInSampleSize(options, 2048, 2048));
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(1, CropImageGalleryActivity.calculateInSampleSize(options, 2048, 2048));

        // Decodes a bundled drawable with the same target, so the sampled decode is checked on
        // real image data.
        Bitmap decoded = CropImageGalleryActivity.decodeSampledBitmapFromResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.instagram, 2048, 2048);
        assertEquals(48, decoded.getWidth());
    }
}
