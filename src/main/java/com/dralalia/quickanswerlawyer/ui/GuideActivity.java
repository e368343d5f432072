/*
 * First-run guide that pages through four images. Only the last page's button records that the
 * guide was seen, opens MainActivity and closes the guide.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.BaseActivity;
import com.dralalia.xldutils.adapter.RecyclingPagerAdapter;
import com.dralalia.xldutils.view.utils.ViewHolder;

public class GuideActivity extends BaseActivity {

    /**
     * Page count and order come from this array, which getView indexes by position.
     */
    private final int[] ids = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4};
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = bind(R.id.mViewPager);

        // With four pages, a limit of 4 keeps every page attached once it has been created.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.setAdapter(pagerAdapter);
    }


    private PagerAdapter pagerAdapter = new RecyclingPagerAdapter() {
        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            // Inflates only when no view is passed in; otherwise the given view is rebound.
            if (convertView == null)
                convertView = View.inflate(GuideActivity.this, R.layout.item_guide, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            ImageView imageView = viewHolder.bind(R.id.image);
            imageView.setImageResource(ids[position]);
            if (position == ids.length - 1) {
                viewHolder.bind(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (position == ids.length-1) {
                            // Storing false makes LauncherActivity go straight to MainActivity on
                            // later starts.
                            saveBooleanSharedPreferences("isFirst", false);
                            goActivity(MainActivity.class);
                            finish();
                        }
                    }
                });
            } else
                viewHolder.bind(R.id.tv_action).setOnClickListener(null);

            return convertView;
        }
    };
}
