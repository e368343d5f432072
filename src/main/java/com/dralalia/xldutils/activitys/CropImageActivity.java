package com.dralalia.xldutils.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.utils.BitmapUtils;

import java.io.File;

/**
 * Crops the image at the extra "uri" (a file path or file:// uri) and, once confirmed, returns
 * RESULT_OK with the extra "path" of the cropped JPEG. Extra "mode" 1 is a centred square;
 * any other mode keeps the whole image.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xld_crop_image);
        String uri = getIntent().getStringExtra("uri");
        String path = uri != null && uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
        Bitmap bitmap = path == null ? null : BitmapUtils.decodeFile(path, 1280);
        if (bitmap == null) {
            showToast("读取图片失败");
            finish();
            return;
        }
        if (getIntent().getIntExtra("mode", 1) == 1) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            mCropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        } else {
            mCropped = bitmap;
        }
        ((ImageView) bind(R.id.xld_image)).setImageBitmap(mCropped);
        setOnClickListener(R.id.xld_cancel, this);
        setOnClickListener(R.id.xld_ok, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xld_ok) {
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            if (!BitmapUtils.saveJpeg(mCropped, file, 90)) {
                showToast("保存图片失败");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        }
        finish();
    }
}
