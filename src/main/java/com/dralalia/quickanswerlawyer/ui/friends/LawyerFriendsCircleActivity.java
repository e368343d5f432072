/*
 * Shows a paged feed of lawyer posts with avatar, image grid, relative time, praise names and
 * comments, loaded from the server and kept in one list that backs the recycler adapter. getData
 * fetches a page: page 1 replaces the list, and later pages append to it. pullDownRefresh and
 * loadMore only set pageIndex before calling getData. Row clicks open the login, comment, card or
 * image screens, or send a praise request whose answer updates the post in place. The comment
 * screen returns its result to onActivityResult, which patches the matching post.
 */
package com.dralalia.quickanswerlawyer.ui.friends;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Comment;
import com.dralalia.quickanswerlawyer.bean.Favour;
import com.dralalia.quickanswerlawyer.bean.ImageData;
import com.dralalia.quickanswerlawyer.bean.LawyerFriendsCircle;
import com.dralalia.quickanswerlawyer.ui.ImagePagerActivity;
import com.dralalia.quickanswerlawyer.ui.LoginActivity;
import com.dralalia.quickanswerlawyer.ui.lawyerCard.LawyerCardActivity;
import com.dralalia.quickanswerlawyer.ui.qualificationCertification.PersonalCertificationActivity;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.VerticalLinearRecyclerViewActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.adapter.HeaderAndFooterRecyclerAdapter;
import com.dralalia.xldutils.adapter.ListAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.TimeUtils;
import com.dralalia.xldutils.view.ExpandableHeightGridView;
import com.dralalia.xldutils.view.ExpandableHeightListView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：律师朋友圈
 */
public class LawyerFriendsCircleActivity extends VerticalLinearRecyclerViewActivity {

    /**
     * Request codes for goActivityForResult. The comment screen is opened with a literal 0
     * instead, and onActivityResult matches that 0 separately from WRITE_NEW.
     */
    private static final int LOGIN = 10101;
    private static final int WRITE_NEW = 101;
    /**
     * The adapter's backing list. getData clears and fills it, and onActivityResult and the praise
     * callback change its elements, so each change is followed by notifyDataSetChanged.
     */
    private List<LawyerFriendsCircle> friendsCircles = new ArrayList<>();
    private HeaderAndFooterRecyclerAdapter<LawyerFriendsCircle> friendsCircleRecyclerAdapter;

    /**
     * The 1-based page sent to the server. Refresh resets it to 1 and load-more raises it before
     * the request, so failure paths in getData step it back down.
     */
    private int pageIndex = 1;
    /**
     * Server clock from the last response's sysDate. Each row's age is computed against it rather
     * than the device clock.
     */
    private long time;

    @Override
    protected void initView() {
        // The base setup runs first so the title, right button and decoration have views to attach
        // to.
        super.initView();
        setTitle("快答律师圈");
        Drawable drawable = getResources().getDrawable(R.mipmap.edit_new_story);
        setRightButton("", drawable, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Not logged in goes to login. A logged-in user with userRank below 2 only gets
                // the certification notice. Everyone else may write a new post.
                if (!getBooleanSharedPreferences("isLogin"))
                    goActivityForResult(LoginActivity.class, LOGIN);
                else if (getIntSharedPreferences("userRank") < 2)
                    showNoticeDialog();
                else
                    goActivityForResult(NewArticleActivity.class, WRITE_NEW);

            }
        });
        setItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
            .color(getResources().getColor(R.color.dividing_line_color)).build());
        // The loading dialog shown here is dismissed in getData's onResult, after the first page
        // request ends.
        showDialog();
        getData();
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        // Binds one post per row. Every visibility is set on each bind, because rows are reused
        // and would otherwise keep the state of the post shown before.
        friendsCircleRecyclerAdapter = new HeaderAndFooterRecyclerAdapter<LawyerFriendsCircle>(friendsCircles,
            R.layout.item_friends_circle) {
            @Override public void onBind(final int position, final LawyerFriendsCircle lawyerFriendsCircle,
                final BaseRecyclerAdapter.ViewHolder holder) {
                //头像
                SimpleDraweeView draweeView = holder.bind(R.id.dv_image);
                // The server gives a relative avatar path, which is joined to the fixed host to
                // make the image URI.
                Uri uri = Uri.parse(String.format("http://www.lawyer-app.example/%s", lawyerFriendsCircle.getUserHeadUrl()));
                draweeView.setImageURI(uri);
                draweeView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Bundle extra = new Bundle();
                        // The lawyer's phone number is what LawyerCardActivity receives as its id.
                        extra.putString("id", lawyerFriendsCircle.getLawyerPhone());
                        goActivity(LawyerCardActivity.class, extra);
                    }
                });

                //图片列表
                ExpandableHeightGridView mGridView = holder.bind(R.id.mGridView);
                mGridView.setExpanded(true);
                int w = mScreenWidth;
                int leftRight = DensityUtil.dip2px(LawyerFriendsCircleActivity.this, 16) * 2;
                int h = DensityUtil.dip2px(LawyerFriendsCircleActivity.this, 8);
                int l = DensityUtil.dip2px(LawyerFriendsCircleActivity.this, 24);
                // Column width for the image grid is the screen width minus 16 dp on both sides
                // and the 8 dp and 24 dp insets. For example, on a 1080 px screen where 16, 8 and
                // 24 dp convert to 48, 24 and 72 px, w = 1080 - 96 - 24 - 72 = 888. Each of three
                // columns is then (888 - 48) / 3 = 280 px after two 8 dp gaps.
                w = w - leftRight - h - l;
                int width = (w - DensityUtil.dip2px(LawyerFriendsCircleActivity.this, 8) * 2) / 3;

                int count = lawyerFriendsCircle.getImageUrls().size();
                mGridView.setVisibility(View.VISIBLE);
                // Two or more images use three columns of the computed width. One image takes the
                // full width w. None hides the grid, though an adapter is still set.
                if (count > 1) {
                    mGridView.setNumColumns(3);
                    mGridView.setColumnWidth(width);
                } else if (count == 1) {
                    mGridView.setNumColumns(1);
                    mGridView.setColumnWidth(w);
                } else {
                    mGridView.setVisibility(View.GONE);
                }
                mGridView.setAdapter(new ImageAdapter(lawyerFriendsCircle.getImageUrls()));

                //文章时间
                holder.setText(R.id.tv_time, TimeUtils.getTimeInterval(lawyerFriendsCircle.getTime(), time));

                //文章内容
                holder.setText(R.id.tv_content, lawyerFriendsCircle.getContent());

                //律师姓名
                holder.setText(R.id.tv_name, lawyerFriendsCircle.getName());

                int commentSize = lawyerFriendsCircle.getCommentList().size();
                int favourSize = lawyerFriendsCircle.getFavourList().size();

                holder.setText(R.id.tv_comment, String.valueOf(commentSize));
                holder.setText(R.id.tv_appraise, String.valueOf(favourSize));

                // Reset all four parts to visible, then hide by case. No comments and no praise
                // hides the whole block. No praise hides the names and divider. No comments hides
                // the list and divider. When both exist, all stay shown.
                holder.bind(R.id.ll_appraise_and_comment).setVisibility(View.VISIBLE);
                holder.bind(R.id.tv_appraise_names).setVisibility(View.VISIBLE);
                holder.bind(R.id.comments_list).setVisibility(View.VISIBLE);
                holder.bind(R.id.line).setVisibility(View.VISIBLE);
                if (commentSize <= 0 && favourSize <= 0) {
                    holder.bind(R.id.ll_appraise_and_comment).setVisibility(View.GONE);
                } else if (favourSize <= 0) {
                    holder.bind(R.id.line).setVisibility(View.GONE);
                    holder.bind(R.id.tv_appraise_names).setVisibility(View.GONE);
                } else if (commentSize <= 0) {
                    holder.bind(R.id.comments_list).setVisibility(View.GONE);
                    holder.bind(R.id.line).setVisibility(View.GONE);
                }

                //赞
                holder.bind(R.id.tv_appraise).setSelected(lawyerFriendsCircle.getIsPraise() == 0);

                String favour = getFavourString(lawyerFriendsCircle.getFavourList());
                holder.setText(R.id.tv_appraise_names, favour);

                ExpandableHeightListView commentList = holder.bind(R.id.comments_list);
                commentList.setExpanded(true);
                List<Comment> comments = lawyerFriendsCircle.getCommentList();
                // More than three comments shows only the first three until the row is expanded,
                // with a toggle label. With three or fewer, the toggle is hidden. subList is a
                // view over the post's list, not a copy.
                if (commentSize > 3) {
                    if (!lawyerFriendsCircle.isShowMore()) {
                        comments = lawyerFriendsCircle.getCommentList().subList(0, 3);
                        TextView tv = holder.bind(R.id.tv_more_comments);
                        tv.setText("查看更多");
                    } else {
                        TextView tv = holder.bind(R.id.tv_more_comments);
                        tv.setText("收起");
                    }
                    holder.bind(R.id.tv_more_comments).setVisibility(View.VISIBLE);
                } else {
                    holder.bind(R.id.tv_more_comments).setVisibility(View.GONE);
                }
                commentList.setAdapter(new CommentAdapter(comments));

                holder.bind(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!getBooleanSharedPreferences("isLogin")) {
                            goActivityForResult(LoginActivity.class, LOGIN);
                        } else {
                            // Scrolls by the row's bottom minus 200 dp, which brings the row's
                            // lower edge to about 200 dp below the list top before the comment
                            // screen opens.
                            int h = holder.itemView.getBottom();
                            recyclerView.scrollBy(0, h - DensityUtil.dip2px(LawyerFriendsCircleActivity.this, 200));
                            Bundle extras = new Bundle();
                            extras.putString("id", lawyerFriendsCircle.getId());
                            extras.putInt("position", position);
                            // The post id and adapter position go out with request code 0.
                            // onActivityResult uses the returned position to find which post gets
                            // the new comment list.
                            goActivityForResult(CommentLawyerCircleActivity.class, extras, 0);
                        }
                    }
                });

                holder.bind(R.id.tv_appraise).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!getBooleanSharedPreferences("isLogin")) {
                            goActivityForResult(LoginActivity.class, LOGIN);
                        } else {
                            // The praise request carries the post object itself, so its callback
                            // updates that post even if the list moved meanwhile.
                            appraiseFriendsCircle(lawyerFriendsCircle, position);
                        }
                    }
                });

                holder.bind(R.id.tv_more_comments).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        boolean isShowMore = lawyerFriendsCircle.isShowMore();
                        // Only flips the flag on the post. notifyDataSetChanged then rebinds, and
                        // onBind chooses three or all comments from the new flag.
                        lawyerFriendsCircle.setShowMore(!isShowMore);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        return friendsCircleRecyclerAdapter;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is the comment screen. Its returned comment list replaces the post's
            // list at the returned position, which defaults to 0 when absent. Any RESULT_OK with
            // data triggers a redraw even if comments came back null.
            if (requestCode == 0) {
                if(data!=null){
                    ArrayList<Comment> comments = data.getParcelableArrayListExtra("data");
                    int position = data.getIntExtra("position", 0);
                    if (comments != null) {
                        friendsCircles.get(position).setCommentList(comments);
                    }
                    friendsCircleRecyclerAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == WRITE_NEW) {
                // After publishing, reload from page 1 so the new post appears at the top and
                // earlier pages are replaced.
                pageIndex = 1;
                getData();
            }
        }
    }

    /**
     * Posts the user's phone and current page to the feed endpoint, then turns each returned
     * object into a LawyerFriendsCircle.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        params.put("pageIndex", String.valueOf(pageIndex));
        HttpUtils.postAsyn(NetworkConst.LAWYER_FRIENDS_CIRCLE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override public void onError(Request request, String errorMsg) {
                showToast(errorMsg);
                // A failed later page steps back, so the next load-more asks for it again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override public void onResponse(JSONObject response) {
                // A missing code reads as -1 and so counts as failure, just like a non-zero code.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    JSONArray lawyerCircleList = response.optJSONArray("lawyerCircleList");

                    // Updated on every successful page, so all rows, old and new, are timed
                    // against the newest server clock.
                    time = response.optLong("sysDate");

                    if (lawyerCircleList != null) {
                        // Clearing here, only after page 1 succeeds, keeps old posts visible
                        // during a refresh and keeps them if the refresh fails.
                        if (pageIndex == 1)
                            friendsCircles.clear();

                        for (int i = 0; i < lawyerCircleList.length(); i++) {
                            JSONObject object;
                            // A null or non-object entry becomes an empty object, so it still
                            // yields a post whose fields take the opt defaults: empty strings, 0
                            // for addDate and 1 for isPraise.
                            if (lawyerCircleList.optJSONObject(i) == null)
                                object = new JSONObject();
                            else object = lawyerCircleList.optJSONObject(i);

                            LawyerFriendsCircle friendsCircle = new LawyerFriendsCircle();
                            // addDateMillis serves as the post id, and appraiseFriendsCircle sends
                            // the same value back to the server.
                            friendsCircle.setId(object.optString("addDateMillis"));
                            friendsCircle.setTime(object.optLong("addDate"));
                            friendsCircle.setName(object.optString("lawyerName"));
                            friendsCircle.setLawyerPhone(object.optString("lawyerPhone"));
                            friendsCircle.setContent(object.optString("content"));
                            friendsCircle.setUserHeadUrl(object.optString("headPortraitsUrl"));
                            friendsCircle.setIsPraise(object.optInt("isPraise", 1));
                            friendsCircle.setImageUrls(parserImageUrls(object.optJSONArray("lawyerCirclePictureList")));
                            friendsCircle.setCommentList(parserCommentList(
                                object.optJSONArray("lawyerCircleCommentList")));
                            friendsCircle.setFavourList(parserFavourList(
                                object.optJSONArray("lawyerFavourList")));
                            friendsCircles.add(friendsCircle);
                        }
                        // Only an empty later page sets the end-of-list text. An empty page 1 just
                        // shows an empty list, and pageIndex is not stepped back.
                        if (pageIndex > 1 && lawyerCircleList.length() <= 0) {
                            setLoadMoreText("没有更多了！");
                        }
                        friendsCircleRecyclerAdapter.notifyDataSetChanged();
                    }
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override public void onResult() {
                // The dialog and refresh spinner are cleared here, not in the onError or
                // onResponse branches.
                dismissDialog();
                setRefreshing(false);
            }
        });
    }

    /**
     * Shown to logged-in users below rank 2. The positive button opens personal certification, and
     * both buttons close the dialog.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请注意");
        builder.setMessage("您未资格认证不能发布信息，请认证后再发布信息。");
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goActivity(PersonalCertificationActivity.class);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the post id and user phone to the praise endpoint. On success the server's isPraise
     * and praiseLawyers replace the post's local state outright; nothing is toggled on the client.
     * A blocking dialog covers the request.
     */
    private void appraiseFriendsCircle(final LawyerFriendsCircle friendsCircle, final int position) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("addDateMillis", friendsCircle.getId());
        params.put("laPhone", getStringSharedPreferences("userPhone"));
        HttpUtils.postAsyn(NetworkConst.LAWYER_FRIENDS_CIRCLE_APPRAISE, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override public void onError(Request request, String errorMsg) {
                showToast(errorMsg);
            }

            @Override public void onResponse(JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    int isPraise = response.optInt("isPraise", 1);
                    // The answer goes to the post that was praised, wherever it now sits.
                    friendsCircle.setIsPraise(isPraise);
                    // A missing praiseLawyers array yields an empty favour list, which hides the
                    // praise names on the next bind.
                    friendsCircle.setFavourList(parserFavourList(response.optJSONArray("praiseLawyers")));
                    friendsCircleRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override public void onResult() {
                dismissDialog();
            }
        });
    }

    /**
     * A null array gives an empty list, so rows always get a non-null image list. Missing width or
     * height read as 0.
     */
    private List<ImageData> parserImageUrls(JSONArray array) {
        List<ImageData> imageDatas = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object;
                if (array.optJSONObject(i) == null)
                    object = new JSONObject();
                else object = array.optJSONObject(i);
                ImageData imageData = new ImageData();
                imageData.setUri(object.optString("url"));
                imageData.setWidth(object.optInt("width"));
                imageData.setHeight(object.optInt("height"));
                imageDatas.add(imageData);
            }
        }
        return imageDatas;
    }

    /**
     * Joins up to six favour names with commas, adding a total only past six. For example, eight
     * favours give the first six names followed by 等8个赞。, three give just those three names, and
     * an empty list gives an empty string.
     */
    private String getFavourString(List<Favour> favours) {

        int size = favours.size();
        boolean isMore;
        if (favours.size() > 6) {
            isMore = true;
        } else {
            isMore = false;
        }

        if (favours.size() > 6)
            size = 6;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(favours.get(i).getName());
            builder.append(",");
        }
        // Drops the trailing comma. The length check keeps an empty list from calling
        // deleteCharAt(-1).
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            if (isMore) {
                builder.append("等");
                builder.append(favours.size());
                builder.append("个赞。");
            }
        }
        return builder.toString();
    }


    /**
     * Keeps only name, phone and content per comment. A null array gives an empty list, which
     * onBind treats as no comments.
     */
    private List<Comment> parserCommentList(JSONArray array) {
        List<Comment> comments = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object;
                if (array.optJSONObject(i) == null)
                    object = new JSONObject();
                else object = array.optJSONObject(i);
                Comment comment = new Comment();
                comment.setName(object.optString("lawyerName"));
                comment.setPhone(object.optString("lawyerPhone"));
                comment.setContent(object.optString("content"));
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Favour entries keep just the lawyer name. The list's size is the praise count shown on the
     * row.
     */
    private List<Favour> parserFavourList(JSONArray array) {
        List<Favour> favours = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object;
                if (array.optJSONObject(i) == null)
                    object = new JSONObject();
                else object = array.optJSONObject(i);
                Favour favour = new Favour();
                favour.setName(object.optString("lawyerName"));
                favours.add(favour);
            }
        }
        return favours;
    }

    //图片
    private class ImageAdapter extends ListAdapter<ImageData> {

        public ImageAdapter(List<ImageData> mData) {
            super(LawyerFriendsCircleActivity.this, mData, R.layout.item_friends_circle_image);
        }

        @Override public void onBind(final int position, ImageData imageData, com.dralalia.xldutils.view.utils.ViewHolder holder) {
            SimpleDraweeView draweeView = holder.bind(R.id.image);
            // Several images are drawn as squares to fit the three-column grid. A single image
            // keeps the ratio from its ImageData.
            if (getCount() > 1)
                draweeView.setAspectRatio(1);
            else draweeView.setAspectRatio(imageData.getScale());

            Uri uri = Uri.parse(String.format("http://www.lawyer-app.example/%s", imageData.getUri()));
            draweeView.setImageURI(uri);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Passes every image of this post as a JSON string array plus the tapped
                    // index, so the pager opens on that image and can page through the rest.
                    JSONArray imageArray = new JSONArray();
                    for (ImageData image : mList) {
                        imageArray.put(image.getUri());
                    }
                    Bundle extras = new Bundle();
                    extras.putString("image_urls", imageArray.toString());
                    extras.putInt("image_index", position);
                    goActivity(ImagePagerActivity.class, extras);
                    // Called right after goActivity, which is the point at which the entry
                    // animation applies to the new screen.
                    overridePendingTransition(R.anim.fab_in, 0);
                }
            });
        }
    }

    //评论
    private class CommentAdapter extends ListAdapter<Comment> {

        public CommentAdapter(List<Comment> list) {
            super(LawyerFriendsCircleActivity.this, list, R.layout.item_friends_circle_comment);
        }

        @Override protected void onBind(int position, Comment data, com.dralalia.xldutils.view.utils.ViewHolder holder) {
            holder.setText(R.id.tv_content, data.getContent());
            // The name ends with a full-width colon so it reads as a prefix to the comment text
            // beside it.
            holder.setText(R.id.tv_name, String.format("%s：", data.getName()));
        }
    }


    /**
     * Resets to the first page. onResponse then clears the list before adding rows.
     */
    @Override protected void pullDownRefresh() {
        pageIndex = 1;
        getData();
    }

    /**
     * Raises the page before fetching. getData lowers it again if the request fails or returns a
     * non-zero code.
     */
    @Override protected void loadMore() {
        pageIndex++;
        getData();
    }
}
