/*
 * Bottom-sheet dialog offering camera, gallery or cancel. The camera path first inserts an empty
 * MediaStore image row and asks the camera app to write into it. The gallery path uses ACTION_PICK
 * and falls back to ACTION_GET_CONTENT. Either result is copied by copyToCache into a new cache
 * file whose path is returned, and a cancelled camera shot deletes its empty row. mCameraUri must
 * survive while the camera app is in front, so it is saved in the instance state and restored in
 * onCreate.
 */
package com.dralalia.xldutils.activitys;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dralalia.quickanswerlawyer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one from the gallery; returns RESULT_OK with the extra
 * "path": the absolute path of a copy of the image in the app's cache.
 */
public class SelectPhotoDialog extends DialogActivity implements View.OnClickListener {
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;
    /**
     * Row created for the current camera shot; null until the camera button is pressed.
     */
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xld_select_photo);
        // Full width, content height, pinned to the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        if (savedInstanceState != null) {
            // Restores the row when the activity was recreated while the camera app ran;
            // onActivityResult needs it to read or delete the shot.
            mCameraUri = savedInstanceState.getParcelable("camera");
        }
        setOnClickListener(R.id.xld_camera, this);
        setOnClickListener(R.id.xld_gallery, this);
        setOnClickListener(R.id.xld_cancel, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera", mCameraUri);
    }

    @Override
    protected int exitAnim() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xld_camera) {
            mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            // insert can return null, in which case no camera is started.
            if (mCameraUri == null) {
                showToast("无法保存照片");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            // Lets the camera app write to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            start(intent, CAMERA);
        } else if (id == R.id.xld_gallery) {
            // ACTION_PICK is tried directly so a missing picker falls through to GET_CONTENT,
            // whose own failure start turns into a toast.
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
            } catch (ActivityNotFoundException e) {
                start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
            }
        } else {
            finish();
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            showToast("没有可用的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // The shot was cancelled, so the empty row made before launching the camera is
            // removed; a cancelled gallery pick just returns with the dialog still open.
            if (requestCode == CAMERA && mCameraUri != null) {
                getContentResolver().delete(mCameraUri, null, null);
            }
            return;
        }
        // Camera results are read from the saved row and gallery results from the returned data
        // uri.
        Uri uri = requestCode == CAMERA ? mCameraUri : data == null ? null : data.getData();
        File file = uri == null ? null : copyToCache(uri);
        // A failed copy leaves the dialog open so the user can try again.
        if (file == null) {
            showToast("读取图片失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        finish();
    }

    private File copyToCache(Uri uri) {
        // Named by the current time in milliseconds, so each call makes a new file; the extension
        // is .jpg whatever the source format.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // An empty copy, from a source that yields zero bytes, counts as failure.
            return file.length() > 0 ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Both streams are closed here on every path, including the early null return.
            close(in);
            close(out);
        }
    }

    /**
     * Errors while closing are ignored, since the copy result has already been decided.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
