/*
 * Composes and publishes a post made of text and up to nine photos. Photos come back from
 * SelectPhotoDialog under request code 1 and are compressed. They are then kept in three parallel
 * lists: files and fileNames hold one entry per photo, and filePaths feeds the grid and carries an
 * extra "add" cell at its end. The send button is enabled only while canClick finds text or a
 * photo. canClick also stores the trimmed text in content, which publishArticle sends with the
 * comma-joined file names and the files. A server code of 0 ends the activity with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui.friends;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.SelectPhotoDialog;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ListAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.BitmapUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.view.ExpandableHeightGridView;
import com.dralalia.xldutils.view.utils.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发帖
 */
public class NewArticleActivity extends TitleBarActivity {
    /**
     * Names of the compressed files in the order the photos were added; index i matches files and
     * filePaths at the same index.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Grid data: one original path per photo, followed by the "add" placeholder that stays last,
     * so its size is one more than that of files.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<File> files = new ArrayList<>();
    private EditText et_content;
    private ExpandableHeightGridView mGridView;
    private int height = 0;
    private ListAdapter<String> imageAdapter;

    /**
     * Set as a side effect of canClick(); publishArticle sends this value instead of reading the
     * text field again.
     */
    private String content;
    private DisplayImageOptions options;


    @Override
    protected int setContentLayout() {
        return R.layout.activity_new_article;
    }


    @Override
    protected void initView() {
        setTitle("写评说");
        setRightButton("发送", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed here only when publishArticle throws; otherwise the
                // request callback's onResult dismisses it.
                showDialog("发布中...");

                try {
                    publishArticle();
                } catch (IOException e) {

                    e.printStackTrace();
                    dismissDialog();
                    showToast("发布失败！");
                }

            }
        });

        // Nothing can be sent until there is text or at least one image. afterTextChanged,
        // onActivityResult and the close button re-check this through canClick().
        enabledRightButton(false);

        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_image_bg)
                .showImageOnLoading(R.drawable.default_image_bg)
                .showImageForEmptyUri(R.drawable.default_image_bg)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        et_content = bind(R.id.et_content);
        mGridView = bind(R.id.mGridView);
        mGridView.setExpanded(true);
        // Fixes the grid width to four 60dp cells, three 8dp gaps and 16dp more: 4 × 60 + 3 × 8 +
        // 16 = 280dp, converted to pixels.
        mGridView.getLayoutParams().width = DensityUtil.dip2px(this, 60) * 4 + DensityUtil.dip2px(this, 8) * 3 + DensityUtil.dip2px(this, 16);

        height = DensityUtil.dip2px(this, 60);

        // placeholder entry for the "add" cell at the end of the grid
        filePaths.add("add");

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                enabledRightButton(canClick());
            }
        });
        initAdapter();
    }

    /**
     * True when there is at least one photo or non-blank text; because of the trim, text made only
     * of spaces does not count.
     */
    private boolean canClick() {

        content = et_content.getText().toString().trim();

        return files.size() > 0 || !TextUtils.isEmpty(content);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data == null) {
                return;
            }

            String path = data.getStringExtra("path");

            File file = BitmapUtils.compressImageFile(path);
            // When compression fails nothing is added, so the three lists keep matching lengths.
            if (file != null) {
                files.add(file);
                fileNames.add(file.getName());
                // Inserts before the trailing "add" cell: with ["add"] the size is 1, so the path
                // goes to index 0, giving [path, "add"].
                filePaths.add(filePaths.size() - 1, path);
                imageAdapter.notifyDataSetChanged();
            }

            // Re-checked even when compression failed, so the button state always reflects the
            // current lists.
            enabledRightButton(canClick());
        }
    }


    private void initAdapter() {


        imageAdapter = new ListAdapter<String>(this, filePaths, R.layout.item_add_friends_circle_image) {
            @Override
            public void onBind(final int position, String path, ViewHolder holder) {

                ImageView imageView = holder.bind(R.id.image);
                View close = holder.bind(R.id.close);

                // The last cell is the placeholder: its image and close views are hidden, and once
                // the grid holds 10 cells (nine photos plus the placeholder) its add view is
                // hidden too, so no tenth photo can be picked.
                if (position == getCount() - 1) {

                    close.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);

                    if (getCount() >= 10) {
                        holder.bind(R.id.add).setVisibility(View.GONE);
                    } else {
                        holder.bind(R.id.add).setVisibility(View.VISIBLE);
                    }


                } else {
                    imageView.setVisibility(View.VISIBLE);
                    holder.bind(R.id.add).setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
                }

                // Set on every cell, but the add view is visible only on the last one.
                holder.bind(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goActivityForResult(SelectPhotoDialog.class, 1);
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is the same index in all three lists because the placeholder
                        // comes after every photo; the last cell's close view is hidden, so the
                        // placeholder itself is never removed here.
                        filePaths.remove(position);
                        fileNames.remove(position);
                        files.remove(position);

                        notifyDataSetChanged();
                        enabledRightButton(canClick());
                    }
                });

            }

        };
        mGridView.setAdapter(imageAdapter);
    }

    /**
     * 发送帖子
     */
    private void publishArticle()
            throws IOException {

        // Joins non-empty names with commas; for ["a.jpg", "b.jpg"] the loop builds "a.jpg,b.jpg,"
        // and the trailing comma is then dropped. With no photos the string stays empty.
        StringBuilder builder = new StringBuilder();
        for (String fileName : fileNames) {
            if (!TextUtils.isEmpty(fileName)) {
                builder.append(fileName);
                builder.append(",");
            }
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        // Left null when there are no photos.
        File[] filesArray = null;
        if (files != null && files.size() > 0) {

            filesArray = files.toArray(new File[files.size()]);
        }

        Map<String, String> params = new HashMap<>();
        params.put("params[]", builder.toString());
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        // content holds the text as trimmed by the last canClick() call.
        params.put("content", content);

        // Sends the fields together with the photo files and their names as two parallel arrays.
        HttpUtils.postAsyn(NetworkConst.PUBLISH_COMMENT, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {

                // The server message is shown whatever the outcome; only code 0 (a missing code
                // reads as -1) closes the screen with RESULT_OK.
                showToast(response.optString("message"));

                int code = response.optInt("code", -1);


                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        }, filesArray,fileNames.toArray(new String[fileNames.size()]), 30);
    }


}
