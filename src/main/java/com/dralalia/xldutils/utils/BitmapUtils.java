/*
 * Loads images at reduced size. decodeFile reads the bounds first, picks a power-of-two sample
 * size, decodes, then rotates by the EXIF orientation. compressImageFile writes that result as a
 * JPEG at quality 80. Each step opens its own stream and closes it through close, and failures
 * come back as null, 0 or false instead of exceptions.
 */
package com.dralalia.xldutils.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Longest side, in pixels, that compressImageFile asks decodeFile for.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a JPEG copy of the image at path, at most 1280 px a side and upright, into a new
     * file of its own (next to the image, or in the temp dir). Returns null when it fails.
     */
    public static File compressImageFile(String path) {
        Bitmap bitmap = decodeFile(path, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(path).getParentFile();
        // Falls back to the temp dir when the source has no parent or the parent is not writable.
        if (dir == null || !dir.canWrite()) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        try {
            // createTempFile makes a new file with a unique name, so neither the source nor
            // earlier copies are overwritten.
            File file = File.createTempFile("img_", ".jpg", dir);
            return saveJpeg(bitmap, file, 80) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled after saving, whether the save succeeded or not.
            bitmap.recycle();
        }
    }

    /** Decodes an image file scaled down by powers of two to at most maxSide a side, turned upright. */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // A file that is not an image, or cannot be read, leaves no positive bounds and ends here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: 4000x3000 with maxSide 1280 gives 4000/1=4000, /2=2000, /4=1000, so sample is 4
        // and the result is about 1000x750; maxSide is a ceiling, not a target.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        int degrees = readRotation(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; at 90 or 270 degrees the width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same bitmap, which must not be recycled here.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static int readRotation(String path) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            // Only the three rotation tags are handled; mirrored orientations and a missing tag
            // give 0, so the image stays as decoded.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            close(in);
        }
    }

    public static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
