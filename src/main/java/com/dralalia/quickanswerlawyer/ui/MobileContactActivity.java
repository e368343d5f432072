/*
 * Shows a contacts list and texts the launching intent's "content" string to whichever contact is
 * tapped, using Utils.sendSMS with the contact id as the recipient. initView reads the extra
 * before it builds the fragment, so the click listener captures the final text.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.text.TextUtils;
import android.view.View;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.bean.Contacts;
import com.dralalia.xldutils.fragment.MobileContactFragment;
import com.dralalia.xldutils.utils.Utils;

public class MobileContactActivity extends TitleBarActivity
{
    public static final String CONTENT = "content";
    private String content;

    @Override
    protected int setContentLayout()
    {
        return R.layout.activity_mobile_contact;
    }

    @Override
    protected void initView()
    {
        setTitle("通讯录");
        // A missing or empty extra becomes "", so sendSMS never receives null as the message body.
        content = getIntent().getStringExtra(CONTENT);
        if (TextUtils.isEmpty(content))
        {
            content = "";
        }
        MobileContactFragment fragment = MobileContactFragment.newInstance(1);
        fragment.setOnContactItemClickListener(new MobileContactFragment.onContactItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, Contacts contact)
            {
                Utils.sendSMS(MobileContactActivity.this, contact.getContactid(), content);
            }
        });
        // The list fragment replaces whatever is in R.id.container; commitAllowingStateLoss lets
        // the commit go through even if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
