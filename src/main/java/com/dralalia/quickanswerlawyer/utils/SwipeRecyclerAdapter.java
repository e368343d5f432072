/*
 * Lists chat conversations in a RecyclerView whose rows slide aside to reveal a delete control.
 * Each bound row shows the peer's avatar and name, the last message with emoji, its time and an
 * unread badge. Name and avatar come from the local ChatUserDao when the user is stored there, and
 * from attributes on the last message otherwise. Tapping a row opens ChatActivity for that
 * conversation; tapping delete removes it from the list.
 */
package com.dralalia.quickanswerlawyer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.ChatUser;
import com.dralalia.quickanswerlawyer.db.ChatUserDao;
import com.dralalia.quickanswerlawyer.ui.chat.ChatActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * recycleview 的侧滑删除
 */
public class SwipeRecyclerAdapter extends RecyclerSwipeAdapter<SwipeRecyclerAdapter.SimpleViewHolder> {

    private Context mContext;
    private ArrayList<EMConversation> mDataset;

    private ChatUserDao chatUserDao;

    public SwipeRecyclerAdapter(Context context, ArrayList<EMConversation> objects) {
        this.mContext = context;
        // The list is stored without copying, so removals made by the delete handler change the
        // caller's list as well.
        this.mDataset = objects;

        chatUserDao = new ChatUserDao(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_messages_list, parent, false);

        return new SimpleViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

        final EMConversation item = mDataset.get(position);

        // PullOut makes the delete panel slide in beside the content as the row is swiped.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", item.getUserName());
                mContext.startActivity(intent);
            }
        });


        viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops this row's open swipe state before removal, so a reused view does not
                // appear already open.
                mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                mDataset.remove(position);
                notifyItemRemoved(position);
                // Rebinding from the removed index to the end refreshes the positions captured by
                // each later row's listeners, which would otherwise still point at their old
                // indexes.
                notifyItemRangeChanged(position, mDataset.size());
                mItemManger.closeAllItems();
            }
        });

        // Only conversations holding at least one message fill the text, badge and avatar views,
        // so a last message exists below.
        if (item != null && item.getAllMsgCount() > 0) {
            // 显示最后一条消息
            EMMessage message = item.getLastMessage();

            int count = item.getUnreadMsgCount();

            if (count > 0) {
                // The badge is capped: 150 unread messages show as "99".
                if (count > 99) {
                    count = 99;
                }

                viewHolder.tv_unRead.setText(String.valueOf(count));
                viewHolder.tv_unRead.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_unRead.setVisibility(View.GONE);
            }

            viewHolder.tv_content.setText(
                    EaseSmileUtils.getSmiledText(mContext,
                            EaseCommonUtils.getMessageDigest(message, mContext)),
                    TextView.BufferType.SPANNABLE);

            viewHolder.tv_time.setText(
                    DateUtils.getTimestampString(new Date(message.getMsgTime())));

            ChatUser user = chatUserDao.getUser(item.getUserName());
            if (user != null) {
                // Head URLs are relative paths placed into the %s of BASE_URL; a path img/a.png
                // gives the site host followed by img/a.png.
                Uri uri = Uri.parse(String.format(NetworkConst.BASE_URL, user.getHeadUrl()));
                viewHolder.headImage.setImageURI(uri);

                viewHolder.tv_name.setText(user.getName());
            } else {
                // 本地没有该用户时，使用消息中附带的昵称和头像
                String userName = message.getStringAttribute("userName", "");
                // Both attributes default to an empty string, in which case the avatar URI is the
                // bare base address and the name is blank.
                String userHead = message.getStringAttribute("userHead", "");
                Uri uri = Uri.parse(String.format(NetworkConst.BASE_URL, userHead));
                viewHolder.headImage.setImageURI(uri);

                viewHolder.tv_name.setText(userName);
            }
        }

        // Lets the swipe manager restore this position's open or closed state on the recycled
        // view.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        RelativeLayout contentLayout;
        TextView buttonDelete;

        SimpleDraweeView headImage;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_unRead;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            // The bottom_wrapper view, the panel revealed by the swipe, serves as the delete
            // button.
            buttonDelete = itemView.findViewById(R.id.bottom_wrapper);

            headImage = itemView.findViewById(R.id.image);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_unRead = itemView.findViewById(R.id.tv_unRead);

            // Even an empty listener makes the row view clickable; taps on the content area go to
            // the listener that onBindViewHolder sets on contentLayout.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
    }

}
