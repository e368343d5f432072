/*
 * Shows one lawyer's circle posts as a paged list, loaded by POSTing lawyerPhone and pageIndex and
 * parsed into LawyerFriendsCircle items. The items go into friendsCircles, the list the
 * header/footer adapter renders. Page 1 replaces the list and later pages append to it. The
 * response's systemDate is kept in time, so each post's age is measured against the server clock.
 * Each post shows its pictures through an ImageAdapter grid. Tapping a post opens its detail
 * screen for a result, and an OK result removes that post from the list.
 */
package com.dralalia.quickanswerlawyer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ImageData;
import com.dralalia.quickanswerlawyer.bean.LawyerFriendsCircle;
import com.dralalia.quickanswerlawyer.ui.ImagePagerActivity;
import com.dralalia.quickanswerlawyer.ui.friends.FriendsCircleDetailActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;
import com.dralalia.xldutils.adapter.ListAdapter;
import com.dralalia.xldutils.fragment.VerticalLinearRecyclerViewFragment;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.TimeUtils;
import com.dralalia.xldutils.view.ExpandableHeightGridView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 律师朋友圈
 */

public class LawyerFriendsCircleFragment extends VerticalLinearRecyclerViewFragment {

    /**
     * Handed to the adapter and changed by the network callback and onActivityResult, each
     * followed by notifyDataSetChanged.
     */
    private List<LawyerFriendsCircle> friendsCircles = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<LawyerFriendsCircle> friendsCircleRecyclerAdapter;

    /**
     * One-based page number: pullDownRefresh resets it and loadMore advances it before calling
     * getData.
     */
    private int pageIndex = 1;
    private String userId;
    /**
     * Passed to the detail screen; true only when the viewed id equals the stored userPhone.
     */
    private boolean isSelf = false;
    /**
     * Server time from the last successful page, used as the reference point for relative
     * timestamps.
     */
    private long time;
    /**
     * Index of the post last opened for a result; -1 until a post is tapped.
     */
    private int selectPosition = -1;

    /**
     * The id stored under "id" here is read back in onCreate and sent to the server as
     * lawyerPhone.
     */
    public static LawyerFriendsCircleFragment newInstance(String id) {
        LawyerFriendsCircleFragment friendsCircleFragment = new LawyerFriendsCircleFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        friendsCircleFragment.setArguments(args);
        return friendsCircleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("id");
        }
        // A missing or empty id gives false before equals is reached, so a null userId cannot
        // throw here.
        isSelf = !TextUtils.isEmpty(userId) && userId.equals(getStringSharedPreferences("userPhone"));
    }

    @Override
    protected void onFirstVisibleToUser() {
        this.setItemDecoration(
                new HorizontalDividerItemDecoration.Builder(context).color(
                        getResources().getColor(R.color.dividing_line_color)).margin(DensityUtil.dip2px(context, 16)).build());
        mRecyclerView.setPadding(0, DensityUtil.dip2px(context, 16), 0, 0);
        // The dialog shown here is closed in getData's onResult callback.
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        friendsCircleRecyclerAdapter = new HeaderAndFooterRecyclerAdapter<LawyerFriendsCircle>(friendsCircles, R.layout.item_lawyer_card_friends_circle) {

            @Override
            public void onBind(int position, LawyerFriendsCircle data, BaseRecyclerAdapter.ViewHolder holder) {
                ExpandableHeightGridView mGridView = holder.bind(R.id.mGridView);
                mGridView.setExpanded(true);
                // Available row width: screen minus 16dp margins on both sides, an 8dp gap and a
                // 24dp column. At a density of 2px per dp on a 720px screen, w = 720 - 64 - 16 -
                // 48 = 592, so cellWidth = (592 - 32) / 3 = 186px.
                int w = mScreenWidth - DensityUtil.dip2px(context, 16) * 2
                        - DensityUtil.dip2px(context, 8) - DensityUtil.dip2px(context, 24);
                // Three cells share w with two 8dp gaps between them, using integer division. For
                // example, cellWidth = (296 - 16) / 3 = 93px.
                int cellWidth = (w - DensityUtil.dip2px(context, 8) * 2) / 3;
                // Never null for parsed posts, because parserImageUrls always returns a list.
                int count = data.getImageUrls().size();
                mGridView.setVisibility(View.VISIBLE);
                // More than one image uses three square-ish columns of width cellWidth. Exactly one image
                // fills the full width w. With no images the grid is hidden, though an empty
                // adapter is still set below.
                if (count > 1) {
                    mGridView.setNumColumns(3);
                    mGridView.setColumnWidth(cellWidth);
                } else if (count == 1) {
                    mGridView.setNumColumns(1);
                    mGridView.setColumnWidth(w);
                } else {
                    mGridView.setVisibility(View.GONE);
                }
                mGridView.setAdapter(new ImageAdapter(data.getImageUrls()));
                // Uses the server's systemDate rather than the device clock, so a skewed phone
                // clock does not shift the shown ages.
                holder.setText(R.id.tv_time, TimeUtils.getTimeInterval(data.getTime(), time));
                holder.setText(R.id.tv_content, data.getContent());
            }
        };
        friendsCircleRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Remembered so onActivityResult knows which row to drop when the detail screen
                // reports OK.
                selectPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("id", friendsCircles.get(position).getId());
                bundle.putBoolean("isSelf", isSelf);
                // Request code 0 is the one onActivityResult checks for.
                goActivityForResult(FriendsCircleDetailActivity.class, bundle, 0);
            }
        });
        return friendsCircleRecyclerAdapter;
    }

    @Override
    protected void pullDownRefresh() {
        // With the page back at 1, a successful response clears the list before adding the fresh
        // items.
        pageIndex = 1;
        getData();
    }

    @Override
    protected void loadMore() {
        // Advanced before the request; onError and a non-zero code both step it back.
        pageIndex++;
        getData();
    }

    @Override
    protected void onVisibleToUser() {

    }

    @Override
    protected void onInvisibleToUser() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // Bounds check covers a list that a refresh has replaced or shortened while the detail
            // screen was open.
            if (selectPosition >= 0 && selectPosition < friendsCircles.size()) {
                friendsCircles.remove(selectPosition);
            }
            // Runs even when nothing was removed, so the view is redrawn on every OK result.
            friendsCircleRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取律师朋友圈信息
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("lawyerPhone", userId);
        map.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.LAWYER_CIRCLE_LIST, map, new HttpUtils.ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, String errorMsg) {
                showToast(errorMsg);
                // A failed later page steps back, so the next load-more asks for it again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                // A missing code reads as -1, so only an explicit 0 is handled. Other codes show
                // no message; they only step a later page back, as onError does.
                int code = result.optInt("code", -1);
                if (code == 0) {
                    JSONArray lawyerCircleList = result.optJSONArray("myComments");
                    // Stored even when myComments is absent, so later binds use the newest server
                    // time.
                    time = result.optLong("systemDate");
                    if (lawyerCircleList != null) {
                        // Clearing only after a page-1 success keeps the old items on screen when
                        // a refresh fails.
                        if (pageIndex == 1) {
                            friendsCircles.clear();
                        }
                        for (int i = 0; i < lawyerCircleList.length(); i++) {
                            JSONObject jsonObject;
                            // A non-object entry becomes an empty object, giving a post with empty
                            // id and content, time 0 and no images.
                            if (lawyerCircleList.optJSONObject(i) == null) {
                                jsonObject = new JSONObject();
                            } else {
                                jsonObject = lawyerCircleList.optJSONObject(i);
                            }
                            LawyerFriendsCircle friendsCircle = new LawyerFriendsCircle();
                            friendsCircle.setId(jsonObject.optString("id"));
                            friendsCircle.setTime(jsonObject.optLong("addDate"));
                            friendsCircle.setContent(jsonObject.optString("content"));
                            friendsCircle.setImageUrls(parserImageUrls(jsonObject.optJSONArray("lawyerCirclePictures")));
                            friendsCircles.add(friendsCircle);
                        }
                        // An empty later page tells the user nothing more is available; items
                        // already loaded stay.
                        if (pageIndex > 1 && lawyerCircleList.length() <= 0) {
                            setLoadMoreText("没有更多了！");
                        }
                        friendsCircleRecyclerAdapter.notifyDataSetChanged();
                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onResult() {
                // Closes the first-load dialog and stops the pull-to-refresh indicator.
                dismissDialog();
                setRefreshing(false);
            }
        });
    }

    /**
     * Null input gives an empty list, and non-object entries give images with an empty url and
     * zero size.
     */
    private List<ImageData> parserImageUrls(JSONArray jsonArray) {
        List<ImageData> imageDatas = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject;
                if (jsonArray.optJSONObject(i) == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = jsonArray.optJSONObject(i);
                }
                ImageData imageData = new ImageData();
                imageData.setUri(jsonObject.optString("url"));
                imageData.setWidth(jsonObject.optInt("width"));
                imageData.setHeight(jsonObject.optInt("height"));
                imageDatas.add(imageData);
            }
        }
        return imageDatas;
    }

    /**
     * Image grid adapter for a single post, built fresh on each bind from that post's image list.
     */
    private class ImageAdapter extends ListAdapter<ImageData> {

        public ImageAdapter(List<ImageData> mData) {
            super(LawyerFriendsCircleFragment.this.context, mData, R.layout.item_friends_circle_image);
        }

        @Override
        public void onBind(final int position, ImageData data, com.dralalia.xldutils.view.utils.ViewHolder holder) {
            SimpleDraweeView draweeView = holder.bind(R.id.image);
            // Several pictures are shown square; a lone picture keeps its own ratio from the image
            // data.
            if (getCount() > 1) {
                draweeView.setAspectRatio(1);
            } else {
                draweeView.setAspectRatio(data.getScale());
            }
            // The stored url is a path appended to a fixed host.
            Uri uri = Uri.parse(String.format("http://www.app-host.example/%s", data.getUri()));
            draweeView.setImageURI(uri);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the pager's input from the raw stored paths of every image in this
                    // post, without the host prefix, and passes the tapped position as the start
                    // index.
                    JSONArray imageJsonArray = new JSONArray();
                    for (ImageData imageData : mList) {
                        imageJsonArray.put(imageData.getUri());
                    }
                    Bundle args = new Bundle();
                    args.putString("image_urls", imageJsonArray.toString());
                    args.putInt("image_index", position);
                    goActivity(ImagePagerActivity.class, args);
                    ((Activity) LawyerFriendsCircleFragment.this.context).overridePendingTransition(R.anim.fab_in, 0);
                }
            });
        }
    }
}
