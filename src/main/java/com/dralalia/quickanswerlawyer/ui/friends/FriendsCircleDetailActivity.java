/*
 * Shows one post in detail. initView reads the post id and the isSelf flag, then getData loads the
 * post both on start and on pull-to-refresh. getData builds a LawyerFriendsCircle, stores it in
 * friendsCircle and hands it to refreshView, which binds images, time, counts, liker names,
 * comments and the click handlers. The comment button opens CommentLawyerCircleActivity with
 * request code 0, and onActivityResult swaps in the returned comments. Liking posts to the server
 * and re-renders with the returned liker list. For the user's own post, a delete button removes
 * the post and finishes with RESULT_OK.
 */
package com.dralalia.quickanswerlawyer.ui.friends;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Comment;
import com.dralalia.quickanswerlawyer.bean.Favour;
import com.dralalia.quickanswerlawyer.bean.ImageData;
import com.dralalia.quickanswerlawyer.bean.LawyerFriendsCircle;
import com.dralalia.quickanswerlawyer.ui.ImagePagerActivity;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.ListAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.TimeUtils;
import com.dralalia.xldutils.view.ExpandableHeightGridView;
import com.dralalia.xldutils.view.ExpandableHeightListView;
import com.dralalia.xldutils.view.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsCircleDetailActivity extends TitleBarActivity  {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String id;
    /**
     * Server "systemDate" from the last detail reply; refreshView uses it as "now" for the
     * relative time label instead of the device clock.
     */
    private long time;
    private boolean isSelf = false;
    /**
     * Only request code 0 is handled in onActivityResult, so returning from the login screen with
     * this code changes nothing on this screen.
     */
    private static final int LOGIN = 1010;
    /**
     * Null until the first successful detail reply; delete and onActivityResult return early while
     * it is null.
     */
    private LawyerFriendsCircle friendsCircle;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_friends_circle_detail;
    }

    @Override
    protected void initView() {
        setTitle("详情");
        id = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        isSelf = getIntent().getBooleanExtra("isSelf",false);
        if(isSelf){
            setRightButton("删除", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so tapping delete before the post has loaded
                    // does nothing.
                    delete(friendsCircle);
                }
            });
        }
        mSwipeRefreshLayout = bind(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The blocking dialog is shown only for the first load; pull-to-refresh relies on the
        // swipe indicator. onResult clears both.
        showDialog();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the comment screen launched from the tv_comment handler in
        // refreshView.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            ArrayList<Comment> comments = data.getParcelableArrayListExtra("data");
            if(friendsCircle == null ){
                return;
            }
            // The returned list replaces the whole comment list rather than being appended.
            // Comments from that screen carry only name and content, with no phone.
            if(comments != null){
                friendsCircle.setCommentList(comments);
            }
            refreshView(friendsCircle);
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        params.put("addDateMillis", id);
        HttpUtils.postAsyn(NetworkConst.LAWYER_CIRCLE_DETAIL, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    friendsCircle = new LawyerFriendsCircle();
                    // Stored outside friendsCircle so every later refreshView call, such as after
                    // a like or a comment, measures against this same server time.
                    time = response.optLong("systemDate");

                    friendsCircle.setId(id);
                    friendsCircle.setTime(response.optLong("addDate"));
                    friendsCircle.setName(response.optString("lawyerName"));
                    friendsCircle.setContent(response.optString("content"));
                    friendsCircle.setUserHeadUrl(response.optString("headPortraitsUrl"));
                    // A missing "isPraise" defaults to 1. refreshView marks the like button
                    // selected only for 0, so a missing value shows as not liked.
                    friendsCircle.setIsPraise(response.optInt("isPraise",1));
                    friendsCircle.setImageUrls(parserImageUrls(response.optJSONArray("lawyerCirclePictures")));
                    friendsCircle.setCommentList(parserCommentList(response.optJSONArray("lawyerCircleCommentList")));
                    friendsCircle.setFavourList(parserFavourList(response.optJSONArray("lawyerFavourList")));

                    // A non-zero code leaves the previous view and friendsCircle unchanged and
                    // shows no message.
                    refreshView(friendsCircle);
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * The parameter shadows the field; the request uses the post's own id as "addDateMillis".
     */
    private void delete(final LawyerFriendsCircle friendsCircle) {
        if (friendsCircle == null) return;
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("addDateMillis", friendsCircle.getId());
        params.put("lawyerPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.LAWYER_CIRCLE_DELETE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                // The server message is shown for both success and failure.
                showToast(response.optString("message"));
                if (code == 0) {
                    // The result carries no intent data, only RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    private List<ImageData> parserImageUrls(JSONArray imageUrls) {
        List<ImageData> imageDatas = new ArrayList<>();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length(); i++) {
                // A null element becomes an empty object, producing an ImageData with an empty uri
                // and width and height of 0.
                JSONObject data = imageUrls.optJSONObject(i) == null ? new JSONObject() : imageUrls.optJSONObject(i);
                ImageData imageData = new ImageData();
                imageData.setUri(data.optString("url"));
                imageData.setWidth(data.optInt("width"));
                imageData.setHeight(data.optInt("height"));
                imageDatas.add(imageData);
            }
        }
        return imageDatas;
    }

    /**
     * Joins at most six liker names with commas. Past six it appends "等", the full count and
     * "个赞。". For example, 8 names give the first six comma-joined followed by "等8个赞。", 3 names
     * give "A,B,C", and an empty list gives "".
     */
    private String getFavourString(List<Favour> appraiseNames) {
        int length = appraiseNames.size();
        boolean needAppend = false;
        if (appraiseNames.size() > 6) {
            needAppend = true;
        }
        if (appraiseNames.size() > 6) {
            length = 6;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(appraiseNames.get(i).getName());
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing comma left by the loop. This only runs when at least one name was
            // appended, which avoids deleting at index -1.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            if (needAppend) {
                stringBuilder.append("等");
                stringBuilder.append(appraiseNames.size());
                stringBuilder.append("个赞。");
            }
        }
        return stringBuilder.toString();
    }
    private List<Comment> parserCommentList(JSONArray lawyerCircleCommentList) {
        List<Comment> comments = new ArrayList<>();
        if (lawyerCircleCommentList != null) {
            for (int i = 0; i < lawyerCircleCommentList.length(); i++) {
                JSONObject data = lawyerCircleCommentList.optJSONObject(i) == null ? new JSONObject() : lawyerCircleCommentList.optJSONObject(i);
                Comment comment = new Comment();
                comment.setName(data.optString("lawyerName"));
                comment.setPhone(data.optString("lawyerPhone"));
                comment.setContent(data.optString("content"));
                comments.add(comment);
            }
        }
        return comments;
    }
    private List<Favour> parserFavourList(JSONArray favours) {
        List<Favour> favourList = new ArrayList<>();
        if (favours != null) {
            for (int i = 0; i < favours.length(); i++) {
                JSONObject data = favours.optJSONObject(i) == null ? new JSONObject() : favours.optJSONObject(i);
                Favour favour = new Favour();
                favour.setName(data.optString("lawyerName"));
                favourList.add(favour);
            }
        }
        return favourList;
    }
    private class ImageAdapter extends ListAdapter<ImageData> {

        public ImageAdapter(List<ImageData> mData) {
            super(FriendsCircleDetailActivity.this, mData, R.layout.item_friends_circle_image);
        }

        @Override
        public void onBind(final int position, ImageData imageData, ViewHolder holder) {
            SimpleDraweeView imageView = holder.bind(R.id.image);
            // With several images every cell is square; a lone image uses its own getScale() so it
            // keeps its proportions.
            if (getCount() > 1) {
                imageView.setAspectRatio(1);
            } else {
                imageView.setAspectRatio(imageData.getScale());
            }
            // Stored uris are relative and are prefixed with the image host before loading.
            Uri uri = Uri.parse("http://www.images.example/" + imageData.getUri());
            imageView.setImageURI(uri);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the unprefixed uris of every image in the adapter, as a JSON array
                    // string, plus the tapped index, so the pager opens on the tapped image.
                    JSONArray urlArray = new JSONArray();
                    for (ImageData image : mList) {
                        urlArray.put(image.getUri());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("image_urls", urlArray.toString());
                    bundle.putInt("image_index", position);
                    goActivity(ImagePagerActivity.class, bundle);
                    overridePendingTransition(R.anim.fab_in, 0);
                }
            });

        }
    }

    private class CommentAdapter extends ListAdapter<Comment> {
        public CommentAdapter(List<Comment> list) {
            super(FriendsCircleDetailActivity.this, list, R.layout.item_friends_circle_comment);
        }

        @Override
        protected void onBind(int position, Comment data, ViewHolder holder) {
            holder.setText(R.id.tv_content, data.getContent());
            // Appends a full-width colon so the name reads as a label before the comment text.
            holder.setText(R.id.tv_name, String.format("%s：", data.getName()));
        }
    }

    private void refreshView(final LawyerFriendsCircle lawyerFriendsCircle) {
        ExpandableHeightGridView mGridView = mHolder.bind(R.id.mGridView);
        mGridView.setExpanded(true);
        // Width is the screen minus 16dp of padding on each side, 8dp and 24dp; each of three
        // cells then takes a third of what remains after two 8dp gaps. For example, on a 360px
        // screen where 1dp is 1px: 360-32-8-24=296 and (296-16)/3=93 by integer division.
        int width = mScreenWidth - DensityUtil.dip2px(this, 16) * 2 - DensityUtil.dip2px(this, 8) - DensityUtil.dip2px(this, 24);
        int imageWidth = (width - DensityUtil.dip2px(this, 8) * 2) / 3;
        int imageCount = lawyerFriendsCircle.getImageUrls().size();
        mGridView.setVisibility(View.VISIBLE);
        // Two or more images use a three-column grid, one image uses a single full-width column,
        // and none hides the grid. The adapter is still set in every case.
        if (imageCount > 1) {
            mGridView.setNumColumns(3);
            mGridView.setColumnWidth(imageWidth);
        } else if (imageCount == 1) {
            mGridView.setNumColumns(1);
            mGridView.setColumnWidth(width);
        } else {
            mGridView.setVisibility(View.GONE);
        }
        mGridView.setAdapter(new ImageAdapter(lawyerFriendsCircle.getImageUrls()));
        mHolder.setText(R.id.tv_time, TimeUtils.getTimeInterval(lawyerFriendsCircle.getTime(), time));
        mHolder.setText(R.id.tv_content, lawyerFriendsCircle.getContent());
        mHolder.setText(R.id.tv_name, lawyerFriendsCircle.getName());
        int comment = lawyerFriendsCircle.getCommentList().size();
        int appraise = lawyerFriendsCircle.getFavourList().size();
        mHolder.setText(R.id.tv_comment, String.valueOf(comment));
        mHolder.setText(R.id.tv_appraise, String.valueOf(appraise));

        // refreshView runs again after refresh, like and comment results, so all four sections are
        // made visible first; a section hidden on an earlier pass reappears once it has data.
        mHolder.bind(R.id.ll_appraise_and_comment).setVisibility(View.VISIBLE);
        mHolder.bind(R.id.tv_appraise_names).setVisibility(View.VISIBLE);
        mHolder.bind(R.id.comments_list).setVisibility(View.VISIBLE);
        mHolder.bind(R.id.line).setVisibility(View.VISIBLE);

        // No likes and no comments hides the whole block. Only comments hides the like names and
        // the divider. Only likes hides the comment list and the divider.
        if (comment <= 0 && appraise <= 0) {
            mHolder.bind(R.id.ll_appraise_and_comment).setVisibility(View.GONE);
        } else if (appraise <= 0) {
            mHolder.bind(R.id.line).setVisibility(View.GONE);
            mHolder.bind(R.id.tv_appraise_names).setVisibility(View.GONE);
        } else if (comment <= 0) {
            mHolder.bind(R.id.comments_list).setVisibility(View.GONE);
            mHolder.bind(R.id.line).setVisibility(View.GONE);
        }
        mHolder.bind(R.id.tv_appraise).setSelected(lawyerFriendsCircle.getIsPraise() == 0);

        String appraiseNames = getFavourString(lawyerFriendsCircle.getFavourList());
        mHolder.setText(R.id.tv_appraise_names, appraiseNames);

        ExpandableHeightListView commentList = mHolder.bind(R.id.comments_list);
        commentList.setExpanded(true);

        final List<Comment> comments = lawyerFriendsCircle.getCommentList();
        commentList.setAdapter(new CommentAdapter(comments));

        //添加点击事件
        mHolder.bind(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getBooleanSharedPreferences("isLogin")) {
                    goActivityForResult(LoginActivity.class, LOGIN);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", lawyerFriendsCircle.getId());
                    goActivityForResult(CommentLawyerCircleActivity.class ,bundle, 0);
                }
            }
        });
        mHolder.bind(R.id.tv_appraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getBooleanSharedPreferences("isLogin")) {
                    goActivityForResult(LoginActivity.class, LOGIN);
                } else {
                    appraiseFriendsCircle(lawyerFriendsCircle);
                }
            }
        });
    }

    /**
     * The server reply decides the liked state. The liker list and the view are updated only when
     * "praiseLawyers" is present, so a changed isPraise without that array is not shown until the
     * next render.
     */
    private void appraiseFriendsCircle(final LawyerFriendsCircle circle) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("addDateMillis", circle.getId());
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.LAWYER_FRIENDS_CIRCLE_APPRAISE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                showToast(response.optString("message"));
                if (code == 0) {
                    // A missing "isPraise" again defaults to 1, which is shown as not liked.
                    int isPraise = response.optInt("isPraise",1);
                    circle.setIsPraise(isPraise);
                    JSONArray praiseLawyers = response.optJSONArray("praiseLawyers");
                    if(praiseLawyers != null){
                        List<Favour> favours = parserFavourList(praiseLawyers);
                        circle.setFavourList(favours);
                        refreshView(circle);
                    }
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }
}
