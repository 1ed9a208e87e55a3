/*
 * Lets the user place a picked image over a background that is plain white, a colour sampled from
 * a palette image or from the picture itself, or a blurred copy of the picture, then rotate it and
 * save or share the result. onCreate loads the image whose URI string arrives in the intent extra
 * "image", wires the buttons and starts loading an interstitial ad. onClick switches editing modes
 * by swapping touch listeners and toggling which controls are visible. The next button moves to a
 * final screen, and onBackPressed brings the editing controls back. Saving and sharing both go
 * through getBitmap, which snapshots the layout holding image and background, scales it to 2048 by
 * 2048 and writes it to storage with saveImage before returning it.
 */
package com.Valvilio.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jackandphantom.blurimage.BlurImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * onClick handles the colour, blur, none, edit, done and cancel buttons; the other buttons get
 * anonymous listeners in onCreate.
 */
public class CropImageGalleryActivity extends AppCompatActivity implements View.OnClickListener {


    public static final boolean LIVE = true;


    /**
     * image shows the picked picture and is also the colour source in edit mode; image_review
     * opens the store page; img_next leads to the final screen.
     */
    ImageView image, image_review,img_next;
    ImageButton btncolor,imgrotate, btnblur, btnnone, btned,btnsave,btnfacebook,btninsta,btnshare;
    TextView textcolor, textblur, textnone, texted;

    ImageView btnshowcol;
    private SeekBar seekBar;
    ImageView background;
    /**
     * Full-size picture read through MediaStore in onCreate; both blur paths load it into
     * background, and it stays null if that read failed.
     */
    Bitmap bitmap;
	
    Uri selectedImage;
    /**
     * Start value of the blur slider; the slider listener adds one, so the 0 to 24 range gives
     * intensities 1 to 25.
     */
    int progress = 15;

    /**
     * Result of decodeSampledBitmapFromResource; handed to Glide only when it is not null.
     */
    Bitmap loadedBitmap;

    ImageButton btndone, btncancel;
    ImageView colorimage;
    RelativeLayout dcbtn,finallayout;
    ConstraintLayout mainimage;



    private InterstitialAd interstitialAd;
    /**
     * True while the save and share panel is shown; onBackPressed checks it to ask before leaving
     * that panel instead of closing the activity.
     */
    private boolean finalScreen = false;
    // Whether the last saveImage wrote its file.
    private boolean imageSaved;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_gallery);


        // App Ads
        MobileAds.initialize(this);

        // Fullscreen Interstitial Ads
        interstitialAd = new InterstitialAd(this);
        // The ad loads in the background and is shown later by the next button only if loading has
        // finished by then.
        interstitialAd.setAdUnitId(getString(R.string.Interstial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Initialisation
        btnshowcol=findViewById(R.id.btnshowcolor);
        dcbtn = findViewById(R.id.dcbtn);
        image_review = findViewById(R.id.image_heart);
        mainimage =findViewById(R.id.imagelayout);
        finallayout= findViewById(R.id.finallayout);

        btnsave= findViewById(R.id.btnsave);
        btnfacebook=findViewById(R.id.btnfacebook);
        btninsta=findViewById(R.id.btninsta);
        btnshare=findViewById(R.id.btnshare);


        // Share image on social platform
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getBitmap also tries to write a copy to the Unclip folder, so each share leaves
                // a saved file besides the MediaStore entry inserted below.
                Bitmap icon= getBitmap(mainimage);

                // insertImage stores the snapshot in the shared image collection and returns its
                // content URI as a string, or null when the insert fails, which the check below
                // turns into a toast.
                String path= MediaStore.Images.Media.insertImage(getContentResolver(),icon,"image",null);
                if (path == null) {
                    Toast.makeText(CropImageGalleryActivity.this, "Image could not be shared", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri= Uri.parse(path);

                Intent intent =new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                // EXTRA_STREAM carries the content URI; the chooser lets the user pick the
                // receiving app.
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });


        // Save Image
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is written inside getBitmap. The toast tells whether that write worked.
                getBitmap(mainimage);
                Toast.makeText(CropImageGalleryActivity.this, imageSaved ? "Image saved sucessfully" : "Image could not be saved", Toast.LENGTH_SHORT).show();
            }
        });

        // Share on Instagram
        btninsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap icon= getBitmap(mainimage);

                String path= MediaStore.Images.Media.insertImage(getContentResolver(),icon,"image",null);
                if (path == null) {
                    Toast.makeText(CropImageGalleryActivity.this, "Image could not be shared", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri= Uri.parse(path);

                Intent intent =new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM , uri);
                // Same steps as the share button, but setPackage limits the intent to one fixed
                // app package.
                intent.setPackage("com.instagram.android");

                startActivity(Intent.createChooser(intent,"Share to"));

            }
        });

        // Share on Facebook
        btnfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap icon= getBitmap(mainimage);

                String path= MediaStore.Images.Media.insertImage(getContentResolver(),icon,"image",null);
                if (path == null) {
                    Toast.makeText(CropImageGalleryActivity.this, "Image could not be shared", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri= Uri.parse(path);

                Intent intent =new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                // Same steps again, limited to a different fixed app package.
                intent.setPackage("com.facebook.katana");

                startActivity(Intent.createChooser(intent,"Share to"));

            }
        });



        // Blur image progressbar
        seekBar = findViewById(R.id.seekBar);
        // Hidden until blur mode shows it.
        seekBar.setVisibility(View.INVISIBLE);
        seekBar.setMax(24);
        seekBar.setProgress(progress);
        // Tints the slider track black, drawn over its own colour with SRC_ATOP.
        seekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        // Select color image for change background in image
        colorimage = findViewById(R.id.colorimage);
        // Drawing caches are enabled so the touch listeners set in onClick can read pixels from
        // what these views draw.
        colorimage.setDrawingCacheEnabled(true);
        colorimage.buildDrawingCache(true);

        image = findViewById(R.id.gallery_image);
        image.setDrawingCacheEnabled(true);
        image.buildDrawingCache(true);
        image.setAdjustViewBounds(true);

        btndone = findViewById(R.id.btndone);
        btncancel = findViewById(R.id.btncancel);
        btncancel.setOnClickListener(this);
        btndone.setOnClickListener(this);

        image_review.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
                review();
            }
        });

        // Background Image
        background = findViewById(R.id.gallery_background);
        // White as both background and tint is the plain starting state that the none and cancel
        // buttons return to.
        background.setBackgroundColor(Color.WHITE);
        background.setColorFilter(Color.WHITE);

        // Get image passed in the intent extras
        try {
            // extras is null when the intent carries none, and a missing "image" string makes
            // Uri.parse fail; that NullPointerException, like an IOException from reading the
            // picture, is only printed, leaving selectedImage or bitmap unset.
            Bundle extras = getIntent().getExtras();
            String imageUri = extras.getString("image");
           
            selectedImage = Uri.parse(imageUri);
            // setImageURI shows the picture right away; the MediaStore read below gives the full
            // bitmap that the blur works on.
            image.setImageURI(selectedImage);
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
        e.printStackTrace();
    }
        Log.e("selectedImage", selectedImage.toString());

        // Show image into image view

        try {
            // When a bitmap comes back, Glide shows it in place of the URI image; dontTransform
            // keeps Glide from cropping or scaling it to fit the view. Any exception is printed
            // and the URI image stays.
            loadedBitmap = decodeSampledBitmapFromResource(getResources(), R.id.image, 2048, 2048);
            if (loadedBitmap != null) {
                Log.e("loadedBitmap", loadedBitmap.toString());
                Glide.with(this).load(loadedBitmap).dontTransform().into(image);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Button Initializations

        btncolor = findViewById(R.id.btncolor1);
        btnblur = findViewById(R.id.btnblur1);
        btnnone = findViewById(R.id.btnnone1);
        btned = findViewById(R.id.btned1);
        img_next=findViewById(R.id.imgnext);
        imgrotate=findViewById(R.id.imgrotate);


        textcolor = findViewById(R.id.textcolor1);
        textblur = findViewById(R.id.textblur1);
        textnone = findViewById(R.id.textnone1);
        texted = findViewById(R.id.texted1);


        // Button click actions
        btncolor.setOnClickListener(this);
        btnblur.setOnClickListener(this);
        btnnone.setOnClickListener(this);
        btned.setOnClickListener(this);

        // Switches to the final screen. The touch listener set here consumes every touch on image
        // and replaces any colour-picking listener from edit mode.
        img_next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View view) {
                finalScreen = true;
                // If loading has not finished, the screen changes without an ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                image.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        image.buildDrawingCache();
                        return true;
                    }
                });
                colorimage.setVisibility(View.INVISIBLE);

                btncolor.setVisibility(View.INVISIBLE);
                btnblur.setVisibility(View.INVISIBLE);
                btnnone.setVisibility(View.INVISIBLE);
                btned.setVisibility(View.INVISIBLE);
                img_next.setVisibility(View.INVISIBLE);
                imgrotate.setVisibility(View.INVISIBLE);

                textcolor.setVisibility(View.INVISIBLE);
                textblur.setVisibility(View.INVISIBLE);
                textnone.setVisibility(View.INVISIBLE);
                texted.setVisibility(View.INVISIBLE);

                btnshowcol.setVisibility(View.INVISIBLE);
                btndone.setVisibility(View.INVISIBLE);
                btncancel.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
                // finallayout is shown in place of the editing controls hidden above.
                finallayout.setVisibility(View.VISIBLE);



            }
        });
        imgrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds 90 degrees to both views so they stay aligned. The angle keeps
                // growing (90, 180, 270, 360, ...) instead of wrapping, which draws the same as
                // its value mod 360.
                image.setRotation(image.getRotation()+90);
                background.setRotation(background.getRotation()+90);

            }
        });

    }


    /**
     * Opens this app's store page through a market: URI, and falls back to the web page when no
     * app handles market: links.
     */
    private void review() {
        final String packageName = getPackageName();
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        final Uri browserUri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, browserUri));
        }
    }


    /**
     * Writes a JPEG at quality 100 into the "Unclip" folder of external storage. imageSaved tells
     * whether it worked; a failure is logged.
     */
    private void saveImage(Bitmap finalBitmap) {

        // The Unclip folder sits at the root of shared external storage. The mkdirs result is
        // ignored, so a folder that could not be made shows up as an IOException from
        // createTempFile, which the catch handles.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Unclip");
        myDir.mkdirs();
        try {
            // Image-N.jpg with a random N that no file in the folder has yet, so none is overwritten.
            File file = File.createTempFile("Image-", ".jpg", myDir);
            FileOutputStream out = new FileOutputStream(file);
            // compress returns false when encoding fails without throwing, so that return value,
            // not just the absence of an exception, decides imageSaved.
            imageSaved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // From KitKat on, only the new file goes to the media scanner so gallery apps list it;
            // older versions get a mounted broadcast for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            // Any failure, including one from flush or close after compress succeeded, reports the
            // save as failed.
            imageSaved = false;
            e.printStackTrace();
        }
    }
    /**
     * Snapshots v through its drawing cache, scales the snapshot to 2048 by 2048, saves it with
     * saveImage and returns the scaled bitmap to the caller.
     */
    private Bitmap getBitmap(View v){


        // getDrawingCache needs the cache enabled; buildDrawingCache renders v with its children,
        // including their rotation and tint, into it.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap=Bitmap.createBitmap(v.getDrawingCache());
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        int W = 2048;
        int H = 2048;

        Matrix matrix=new Matrix();



        // x is scaled by 2048/width and y by 2048/height. A 1080 by 1440 snapshot gets factors of
        // about 1.896 and 1.422, so the output is square whatever the view's aspect ratio.
        matrix.postScale(((float) W / w), ((float) H / h));



        // The filter flag true smooths the resampling, which matters because most views are scaled
        // up by different factors on each axis.
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, w, h, matrix, true);
        bitmap.recycle();


        // Saving here means every caller, share buttons included, writes a file; the outcome is
        // left in imageSaved for the save button's toast.
        saveImage(resizedBitmap);

        return resizedBitmap;
    }


    // Open and set seekbar for bluring image

    public void openseekbar() {
        // Setting the listener again replaces the previous one, so calling this on each blur tap
        // keeps a single listener. Each change blurs the stored full-size bitmap again from
        // scratch with intensity progress + 1, so a slider at 0 still blurs at 1 and one at 24
        // blurs at 25.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                BlurImage.with(getApplicationContext()).load(bitmap).intensity(progress+1).Async(true).into(background);


            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    // Bitmap image raquest

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {    // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Read the size alone first, for calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // The bounds read above filled outWidth and outHeight, which calculateInSampleSize turns
        // into a power of two.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        // Without density scaling, the decoded size is exactly the resource size divided by
        // inSampleSize.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(res, resId, options); }

    /**
     * Doubles the sample size while one more halving would still leave both sides at least the
     * requested size, so the decoded bitmap is never smaller than requested. Example with 8000 by
     * 6000 and 2048 by 2048: the halves are 4000 and 3000, both pass at 1, so the size becomes 2;
     * then 3000 / 2 = 1500 fails, so 2 is returned and decoding gives 4000 by 3000. 2049 by 2049
     * enters the if, but halves of 1024 fail at once, giving 1. A zero size from a failed bounds
     * read also gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) { final int halfHeight = height / 2;
            final int halfWidth = width / 2; while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) { inSampleSize *= 2; }
        }
        return inSampleSize; }

    @Override
    public void finish() {
        super.finish();
        // The slide animation runs after every finish, so this screen leaves the same way however
        // it is closed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // Button click Events handling

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View view) {
        // Colour mode: the palette image appears and its touches pick a colour, while the tool row
        // hides until done or cancel.
        if (view.getId() == R.id.btncolor1) {
            image.setOnTouchListener(null);
            colorimage.setVisibility(View.VISIBLE);
            btndone.setVisibility(View.VISIBLE);
            btncancel.setVisibility(View.VISIBLE);
            background.setBackgroundColor(Color.WHITE);
            
            colorimage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Without a drawable there is nothing to sample, but the touch is still
                    // consumed.
                    if (colorimage.getDrawable() == null) {
                        return true;
                    }
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    colorimage.buildDrawingCache();
                    Bitmap bmp = colorimage.getDrawingCache();
                    // x and y must lie inside the cache bitmap; the strict > 0 also skips row 0
                    // and column 0. A drag that leaves the view gives out-of-range coordinates
                    // that are ignored. Returning true keeps the gesture, so move events go on
                    // updating the colour.
                    if (x > 0 && y > 0 && x < bmp.getWidth() && y < bmp.getHeight()) {
                        try {
                            int pixel = bmp.getPixel(x, y);
                            int redValue = Color.red(pixel);
                            int blueValue = Color.blue(pixel);
                            int greenValue = Color.green(pixel);
                            // Color.rgb rebuilds the pixel fully opaque and drops its alpha. The
                            // colour is set as both background and tint; the tint uses SRC_ATOP,
                            // so it covers whatever drawable background holds.
                            background.setBackgroundColor(Color.rgb(redValue,greenValue,blueValue));
                            background.setColorFilter(Color.rgb(redValue,greenValue,blueValue)); //Give ImageView Color
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });

            seekBar.setVisibility(View.INVISIBLE);

            // A white tint covers a blur left from blur mode until a colour is picked.
            background.setColorFilter(Color.WHITE);

            // The selected tool gets the black background with a white icon, and the other three
            // go back to the round button with a black icon; every mode repeats this pattern.
            btncolor.setBackgroundResource(R.drawable.blackbtn);
            btncolor.setColorFilter(Color.WHITE);
            btnblur.setBackgroundResource(R.drawable.circle_button);
            btnblur.setColorFilter(Color.BLACK);
            btnnone.setBackgroundResource(R.drawable.circle_button);
            btnnone.setColorFilter(Color.BLACK);
            btned.setBackgroundResource(R.drawable.circle_button);
            btned.setColorFilter(Color.BLACK);

            btncolor.setVisibility(View.INVISIBLE);
            btnblur.setVisibility(View.INVISIBLE);
            btnnone.setVisibility(View.INVISIBLE);
            btned.setVisibility(View.INVISIBLE);
            textcolor.setVisibility(View.INVISIBLE);
            textblur.setVisibility(View.INVISIBLE);
            textnone.setVisibility(View.INVISIBLE);
            texted.setVisibility(View.INVISIBLE);
        }

        else if (view.getId() == R.id.btnblur1) {

            openseekbar();

            // Clearing the tint lets the blurred picture show instead of the white or picked
            // colour.
            background.setColorFilter(null);
            // The first blur is drawn at intensity 15 before the slider is touched.
            BlurImage.with(getApplicationContext()).load(bitmap).intensity(15).Async(true).into(background);

            
            image.setOnTouchListener(null);
            // If the slider was moved earlier, resetting it to 15 fires the listener, which blurs
            // again at 16.
            seekBar.setProgress(progress);
            seekBar.setVisibility(View.VISIBLE);
            btnblur.setBackgroundResource(R.drawable.blackbtn);
            btnblur.setColorFilter(Color.WHITE);
            btncolor.setBackgroundResource(R.drawable.circle_button);
            btncolor.setColorFilter(Color.BLACK);
            btnnone.setBackgroundResource(R.drawable.circle_button);
            btnnone.setColorFilter(Color.BLACK);
            btned.setBackgroundResource(R.drawable.circle_button);
            btned.setColorFilter(Color.BLACK);

        }

        else if (view.getId() == R.id.btnnone1) {
            
            // Plain mode: white background and tint, slider hidden; unlike the colour and edit
            // modes, the tool row stays visible.
            image.setOnTouchListener(null);
            seekBar.setVisibility(View.INVISIBLE);
            background.setColorFilter(Color.WHITE);
            background.setBackgroundColor(Color.WHITE);

            btnnone.setBackgroundResource(R.drawable.blackbtn);
            btnnone.setColorFilter(Color.WHITE);
            btnblur.setBackgroundResource(R.drawable.circle_button);
            btnblur.setColorFilter(Color.BLACK);
            btncolor.setBackgroundResource(R.drawable.circle_button);
            btncolor.setColorFilter(Color.BLACK);
            btned.setBackgroundResource(R.drawable.circle_button);
            btned.setColorFilter(Color.BLACK);

        }

        else if (view.getId() == R.id.btndone) {
            // Keeps whatever colour was picked and brings back the tool row.
            btncolor.setVisibility(View.VISIBLE);
            btnblur.setVisibility(View.VISIBLE);
            btnnone.setVisibility(View.VISIBLE);
            btned.setVisibility(View.VISIBLE);

            textcolor.setVisibility(View.VISIBLE);
            textblur.setVisibility(View.VISIBLE);
            textnone.setVisibility(View.VISIBLE);
            texted.setVisibility(View.VISIBLE);

            colorimage.setVisibility(View.INVISIBLE);

            btnshowcol.setVisibility(View.GONE);
            btndone.setVisibility(View.INVISIBLE);
            btncancel.setVisibility(View.INVISIBLE);
            image.setOnTouchListener(null);

        }
        else if (view.getId() == R.id.btncancel) {

            // Same as done, but the background goes back to white, dropping the picked colour.
            btncolor.setVisibility(View.VISIBLE);
            btnblur.setVisibility(View.VISIBLE);
            btnnone.setVisibility(View.VISIBLE);
            btned.setVisibility(View.VISIBLE);


            textcolor.setVisibility(View.VISIBLE);
            textblur.setVisibility(View.VISIBLE);
            textnone.setVisibility(View.VISIBLE);
            texted.setVisibility(View.VISIBLE);

            colorimage.setVisibility(View.INVISIBLE);

            btndone.setVisibility(View.INVISIBLE);
            btncancel.setVisibility(View.INVISIBLE);
            btnshowcol.setVisibility(View.GONE);


            image.setOnTouchListener(null);
            background.setBackgroundColor(Color.WHITE);
            background.setColorFilter(Color.WHITE);

        }

        

        else if (view.getId() == R.id.btned1) {
            // Edit mode samples the colour from the picture itself instead of the palette, and
            // btnshowcol previews the picked colour.
            seekBar.setVisibility(View.INVISIBLE);
            btnshowcol.setVisibility(View.VISIBLE);
            btnshowcol.setBackgroundColor(Color.WHITE);

            btndone.setVisibility(View.VISIBLE);
            btncancel.setVisibility(View.VISIBLE);

            background.setBackgroundColor(Color.WHITE);
            background.setColorFilter(Color.WHITE);

            Toast.makeText(CropImageGalleryActivity.this, "Select color from image",Toast.LENGTH_SHORT).show();
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {


                    if (image.getDrawable() == null) {
                        return true;
                    }

                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    image.buildDrawingCache();
                    Bitmap bmp = image.getDrawingCache();
                    // Same bounds rule as in colour mode. The cache holds image as drawn, so x and
                    // y are view pixels, not pixels of the source picture.
                    if (x > 0 && y > 0 && x < bmp.getWidth() && y < bmp.getHeight()) {
                        try {

                            int pixel = bmp.getPixel(x, y);
                            int redValue = Color.red(pixel);
                            int blueValue = Color.blue(pixel);
                            int greenValue = Color.green(pixel);
                            background.setBackgroundColor(Color.rgb(redValue,greenValue,blueValue));
                            background.setColorFilter(Color.rgb(redValue,greenValue,blueValue)); //Give ImageView Color

                            btnshowcol.setBackgroundColor(Color.rgb(redValue,greenValue,blueValue));

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

            });

            btncolor.setVisibility(View.INVISIBLE);
            btnblur.setVisibility(View.INVISIBLE);
            btnnone.setVisibility(View.INVISIBLE);
            btned.setVisibility(View.INVISIBLE);
            textcolor.setVisibility(View.INVISIBLE);
            textblur.setVisibility(View.INVISIBLE);
            textnone.setVisibility(View.INVISIBLE);
            texted.setVisibility(View.INVISIBLE);

            btned.setBackgroundResource(R.drawable.blackbtn);
            btned.setColorFilter(Color.WHITE);

            btnblur.setBackgroundResource(R.drawable.circle_button);
            btnblur.setColorFilter(Color.BLACK);

            btnnone.setBackgroundResource(R.drawable.circle_button);
            btnnone.setColorFilter(Color.BLACK);

            btncolor.setBackgroundResource(R.drawable.circle_button);
            btncolor.setColorFilter(Color.BLACK);
        }
    }

    @Override
    public void onBackPressed() {
        // On the final screen, back asks first: Leave returns to the editing controls instead of
        // closing, and Cancel keeps the final screen. Anywhere else the activity closes with the
        // slide animation.
        if (finalScreen) {
            new AlertDialog.Builder(CropImageGalleryActivity.this)
                    .setMessage("Are you sure want to leave?")
                    .setCancelable(false)
                    .setPositiveButton("Leave", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imgrotate.setVisibility(View.VISIBLE);
                            img_next.setVisibility(View.VISIBLE);
                            btncolor.setVisibility(View.VISIBLE);
                            btnblur.setVisibility(View.VISIBLE);
                            btnnone.setVisibility(View.VISIBLE);
                            btned.setVisibility(View.VISIBLE);

                            textcolor.setVisibility(View.VISIBLE);
                            textblur.setVisibility(View.VISIBLE);
                            textnone.setVisibility(View.VISIBLE);
                            texted.setVisibility(View.VISIBLE);

                            colorimage.setVisibility(View.INVISIBLE);

                            btndone.setVisibility(View.GONE);

                            btnshowcol.setVisibility(View.GONE);

                            finallayout.setVisibility(View.GONE);

                            // Drops the listener set by the next button, which consumed every
                            // touch on image.
                            image.setOnTouchListener(null);
                            finalScreen = false;
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }
    /**
     * These four lifecycle overrides only forward to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
