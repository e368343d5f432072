/*
 * Registration-success screen offering three actions: share the app through ShareUtils, go on to
 * qualification certification, or go home. Both navigation buttons simply finish, but only the
 * certification one sets RESULT_OK. Because finishing without setResult returns RESULT_CANCELED,
 * the caller can tell the two apart.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.view.View;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.utils.ShareUtils;
import com.dralalia.xldutils.activitys.TitleBarActivity;

public class RegisterSuccessActivity extends TitleBarActivity implements View.OnClickListener {


    @Override
    protected int setContentLayout() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initView() {
        setTitle("注册成功");
        mHolder.setOnClickListener(R.id.tv_go_qualification_certification, this);
        mHolder.setOnClickListener(R.id.tv_go_home, this);
        mHolder.setOnClickListener(R.id.tv_share,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                ShareUtils.share(this,getString(R.string.share_content),"快答律师擂台", String.format("http://www.lawyer-app.example/%s", "web/lawyer/todown"));
                break;
            case R.id.tv_go_qualification_certification:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_go_home:
                finish();
                break;
        }
    }
}
