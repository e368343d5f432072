/*
 * Full-screen pager over images whose relative paths arrive as a JSON array string in the intent.
 * Each path becomes a full URL and is loaded into an ImageView created for its page. A text
 * indicator shows the position as a one-based "n/total", updated on each page change and once at
 * start. Tapping any image closes the screen.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 图片浏览：extra "image_urls" 为相对路径的 JSON 数组，"image_index" 为起始位置
 */
public class ImagePagerActivity extends BaseActivity {

    private final List<String> urls = new ArrayList<>();
    private TextView tv_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        JSONArray array;
        try {
            // A missing or malformed extra falls back to an empty array, giving an empty pager
            // instead of a crash.
            array = new JSONArray(getIntent().getStringExtra("image_urls"));
        } catch (Exception e) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            // Each relative path is put into the BASE_URL format string.
            urls.add(String.format(NetworkConst.BASE_URL, array.optString(i)));
        }
        tv_indicator = bind(R.id.tv_indicator);
        ViewPager mViewPager = bind(R.id.mViewPager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, returned from instantiateItem, so an
                // identity check is enough to match them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager lets go of, so the container holds only the pages the
                // pager keeps.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        // ViewPager clamps an out-of-range index; for example, index 9 with 3 images lands on the
        // last page, position 2.
        mViewPager.setCurrentItem(index);
        // Reads the pager's actual current item rather than the raw extra, so a clamped index
        // still shows the right count.
        showIndicator(mViewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Example: position 0 of 3 shows "1/3", and an empty list shows nothing.
        tv_indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
