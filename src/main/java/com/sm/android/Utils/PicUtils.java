package com.sm.android.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.studymode.Memorizar.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for picking, resizing, storing and displaying card images in the app's external Pictures
 * directory.
 */
public class PicUtils {

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Removes the whole Pictures directory, including the directory itself. Any error is
     * swallowed. Nothing happens when external storage gives no directory.
     */
    public static void clearImageCache() {
        Context context = App.getInstance().getApplicationContext();

        try {
            final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends random digits and ".jpg" after this prefix, so two captures in
        // the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir =
                App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Deletes depth-first, children before the parent, and stops at the first failed delete. A
     * plain file goes straight to delete(). A null argument throws NullPointerException at
     * dir.delete().
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Decodes the image downsampled to about the screen width, capped at 600, then rotates it by
     * its EXIF orientation and writes it as JPEG at quality 50. With isCache false it writes a new
     * file from createImageFile. With isCache true it overwrites the file at imageUri's path.
     * Returns the written path, or "" if the image could not be read or creating the new file
     * failed.
     */
    public static String getImageUriForImageView(Activity activity, Uri imageUri,
            boolean isCache) {
        // Target width from the screen, capped at 600
        int targetW = AppWindow.getScreenWidth(activity);
        if (targetW > Utils.DEFAULT_WIDTH) {
            // Brings targetW to about 600; the compound assignment truncates the float product to
            // int.
            targetW *= (Utils.DEFAULT_WIDTH / (float) targetW);
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;

        // get image
        ExifInterface exifInterface = null;
        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
        InputStream inputStream = null;

        try {
            inputStream = contentResolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.decodeStream(inputStream, null, bmOptions);
        closeQuietly(inputStream);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Both sides are divided by the width target. For example, a 3000x4000 photo with targetW
        // 600 gives max(5, 6) = 6. The decoder treats values below 1 as 1.
        int sampleSize = Math.max(photoW / targetW, photoH / targetW);

        // Determine how much to scale down the image
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = sampleSize;
        bmOptions.inPurgeable = true;

        try {
            // Reopened because the bounds pass has already consumed the first stream.
            inputStream = contentResolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
        closeQuietly(inputStream);
        // An image that could not be opened or decoded gives no file.
        if (bitmap == null) {
            return "";
        }

        // read orientation from EXIF
        try {
            // EXIF is read from the URI's path. If no readable file is there, the IOException
            // leaves orientation at 1 and no rotation happens.
            exifInterface = new ExifInterface(imageUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        int orientation = 1;
        if (exifInterface != null) {
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            bitmap = getRotateBitmap(bitmap, 90.0f);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            bitmap = getRotateBitmap(bitmap, 180.0f);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            bitmap = getRotateBitmap(bitmap, 270.0f);
            break;
        }

        String imagePath = "";

        if (!isCache) {
            try {
                // Create an image file name
                File imageFile = createImageFile();
                imagePath = imageFile.getPath();

                FileOutputStream out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_QUALITY, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imagePath = imageUri.getPath();
            try {
                FileOutputStream out = new FileOutputStream(imagePath, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, Utils.JPEG_QUALITY, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The bitmap is only needed for the write, so it is recycled afterwards.
        if (bitmap != null) {
            bitmap.recycle();
        }

        return imagePath;
    }

    /**
     * Closes a stream that may be null.
     */
    private static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    public static Rect getStartBounds(ImageView startingImgView,
            ImageView expandedImgView) {
        // The result keeps the expanded view's vertical bounds and is centered
        // horizontally with the width of the drawable scaled to that height.
        Rect startBounds = new Rect();
        Rect finalBounds = new Rect();

        // original drawable size
        int originalWidth = startingImgView.getDrawable().getIntrinsicWidth();
        int originalHeight = startingImgView.getDrawable().getIntrinsicHeight();

        // get the bounds for expanded view
        expandedImgView.getGlobalVisibleRect(startBounds);
        // Example: an expanded view 400 tall with a 300x600 drawable gives round(400 / 600 * 300 /
        // 2) = 100. The result is 200 wide and centered. The starting view needs a drawable with a
        // non-zero intrinsic height.
        int scaledThumbWidth =
                Math.round((startBounds.bottom - startBounds.top) / (float) originalHeight
                        * originalWidth / 2.0f);

        finalBounds.bottom = startBounds.bottom;
        finalBounds.top = startBounds.top;

        finalBounds.left = startBounds.left + (startBounds.right - startBounds.left) / 2 -
                scaledThumbWidth;
        finalBounds.right = startBounds.right - (startBounds.right - startBounds.left) / 2
                + scaledThumbWidth;

        return finalBounds;
    }

    public static void loadImageView(Context context, String imgPath, ImageView imageView) {
        // A null or empty path shows the missing-image drawable without calling Picasso.
        if (StrUtils.isValid(imgPath)) {
            if (imgPath.charAt(0) == '/') { // this is a local path
                File mediaFile = new File(imgPath);
                Picasso.with(context).load(mediaFile)
                        .placeholder(R.drawable.mzr_imgmissing_v01)
                        .error(R.drawable.mzr_imgmissing_v01).into(imageView);
            } else { // this is a server url
                Picasso.with(context).load(imgPath)
                        .placeholder(R.drawable.mzr_imgmissing_v01)
                        .error(R.drawable.mzr_imgmissing_v01).into(imageView);
            }
        } else {
            imageView.setImageResource(R.drawable.mzr_imgmissing_v01);
        }
    }

}
