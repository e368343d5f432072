/*
 * Collects the first page of a lawyer sign-up form (phone, SMS code, password twice, surname,
 * given name, firm, region, street and one practice area) and passes it on to the second step.
 * Every field's TextWatcher calls canClick, which copies all inputs into the String fields and
 * enables the save button only when every rule passes. The other methods read those copies rather
 * than the views. Practice areas are fetched from the server into types and shown as a
 * three-column single-choice grid whose height resetLayout sets. The region comes back from
 * SelectAddressActivity, and when the second step returns RESULT_OK this screen finishes with the
 * same result.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.LitigationType;
import com.dralalia.quickanswerlawyer.bean.SerializableMap;
import com.dralalia.quickanswerlawyer.utils.NetworkConst;
import com.dralalia.xldutils.activitys.TitleBarActivity;
import com.dralalia.xldutils.adapter.BaseRecyclerAdapter;
import com.dralalia.xldutils.network.HttpUtils;
import com.dralalia.xldutils.utils.DensityUtil;
import com.dralalia.xldutils.utils.Md5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick can dispatch, by view id, the four buttons registered
 * in initView.
 */
public class RegisterStepOneActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Request codes passed to goActivityForResult and matched in onActivityResult, so the two
     * values must stay distinct.
     */
    private static final int NEXT_STEP = 0;
    private static final int SELECT_ADDRESS = 1;
    /**
     * Trimmed copies of the inputs, written only by canClick. getCode, the password watchers and
     * the save click read these, so each is only as fresh as the last canClick call.
     */
    private String phone;
    private String code;
    private String password;
    private String confirmPassword;
    private String firstName;
    private String secondName;
    private String firmName;
    private String street;
    /**
     * Name of the chosen practice area, set by a grid item click. It stays null until the user
     * taps one, which keeps canClick false.
     */
    private String type;
    /**
     * Region text returned by SelectAddressActivity. It starts empty, so canClick fails until a
     * region is picked.
     */
    private String address = "";
    private EditText phoneView;
    private EditText codeView;
    private EditText passwordView;
    private EditText confirmPasswordView;
    private EditText firstNameView;
    private EditText secondNameView;
    private EditText firmView;
    private EditText streetAddressView;
    /**
     * Backing list shared with recyclerAdapter. getLitigationTypes clears and refills it in place,
     * so the adapter keeps the same reference.
     */
    private List<LitigationType> types = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<LitigationType> recyclerAdapter;
    private TextInputLayout textPhoneLayout;
    private TextInputLayout textCodeLayout;
    private TextInputLayout textPasswordLayout;
    private TextInputLayout textConfirmPasswordLayout;
    private TextInputLayout textFirstNameLayout;
    private TextInputLayout textSecondNameLayout;
    private TextInputLayout textFirmLayout;
    private TextInputLayout textStreetAddressLayout;


    @Override
    protected int setContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setTitle("注册");

        textPhoneLayout = bind(R.id.textPhoneLayout);
        textCodeLayout = bind(R.id.textCodeLayout);
        textPasswordLayout = bind(R.id.textPasswordLayout);
        textConfirmPasswordLayout = bind(R.id.textConfirmPasswordLayout);
        textFirstNameLayout = bind(R.id.textFirstNameLayout);
        textSecondNameLayout = bind(R.id.textSecondNameLayout);
        textFirmLayout = bind(R.id.textFirmLayout);
        textStreetAddressLayout = bind(R.id.textStreetAddressLayout);

        phoneView = bind(R.id.phone);
        codeView = bind(R.id.code);
        passwordView = bind(R.id.password);
        confirmPasswordView = bind(R.id.confirmPassword);
        firstNameView = bind(R.id.et_firstName);
        secondNameView = bind(R.id.et_secondName);
        firmView = bind(R.id.et_firm);
        streetAddressView = bind(R.id.et_streetAddress);
        mRecyclerView = bind(R.id.mRecyclerView);
        // The three columns here match the divide-by-three row count in resetLayout, so change
        // both together.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));


        initAdapter();
        initTextWatcher();
        mHolder.setOnClickListener(R.id.select_area, this);
        mHolder.setOnClickListener(R.id.tv_getCode, this);
        mHolder.setOnClickListener(R.id.save_and_next, this);
        mHolder.setOnClickListener(R.id.tips, this);

        // The hint view stays visible until a usable list arrives, and tapping it retries the
        // fetch through onClick.
        showDialog();
        bind(R.id.tips).setVisibility(View.VISIBLE);
        getLitigationTypes();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of a child screen, are ignored and
        // leave the form as it was.
        if (resultCode == RESULT_OK) {
            // Step two succeeded, so this step reports success to its own caller and closes.
            if (requestCode == NEXT_STEP) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == SELECT_ADDRESS) {
                if (data != null) {
                    // If the extra is missing, address becomes null, which TextUtils.isEmpty
                    // treats as empty, so canClick keeps the button off.
                    address = data.getStringExtra("address");
                    mHolder.setText(R.id.select_area, address);
                }
                // Re-checked here because picking a region fires no TextWatcher.
                bind(R.id.save_and_next).setEnabled(canClick());
            }
        }
    }

    private void initAdapter() {
        // Each item binds its name and selected flag to tv_name, and the click listener captures
        // that item so the tap updates the right entry.
        recyclerAdapter = new BaseRecyclerAdapter<LitigationType>(types, R.layout.item_litigation_type) {

            @Override
            public void onBind(final int position, final LitigationType litigationType, ViewHolder holder) {

                holder.setText(R.id.tv_name, litigationType.getName());
                TextView textView = holder.bind(R.id.tv_name);
                textView.setSelected(litigationType.isSelected());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an already selected item does nothing, so once a choice is made
                        // one item stays selected until the list is reloaded; there is no way to
                        // clear it.
                        boolean isSelected = v.isSelected();
                        if (!isSelected) {
                            // Clearing every flag before setting this one keeps at most one item
                            // marked. notifyDataSetChanged then rebinds every item so the old
                            // highlight drops.
                            changeSelectedItemState();
                            RegisterStepOneActivity.this.type = litigationType.getName();
                            litigationType.setSelected(true);
                            notifyDataSetChanged();
                            // Re-checked because the chosen type is one of canClick's conditions.
                            RegisterStepOneActivity.this.bind(R.id.save_and_next).setEnabled(canClick());
                        }
                    }
                });

            }

        };

        mRecyclerView.setAdapter(recyclerAdapter);
    }

    private void changeSelectedItemState() {
        for (LitigationType litigationType : types) {
            litigationType.setSelected(false);
        }
    }

    /**
     * Each watcher first calls canClick, which refreshes all the copied fields, then shows or
     * clears the error on its own field only.
     */
    private void initTextWatcher() {
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                // The code button is enabled only for an entry of exactly 11 characters, matching
                // the phone length rule in canClick.
                if (TextUtils.isEmpty(s) || s.length() != 11) {
                    bind(R.id.tv_getCode).setEnabled(false);
                    textPhoneLayout.setErrorEnabled(true);
                    textPhoneLayout.setError("请输入正确的手机号");
                } else {
                    bind(R.id.tv_getCode).setEnabled(true);
                    textPhoneLayout.setErrorEnabled(false);
                }
            }
        });
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textCodeLayout.setErrorEnabled(true);
                    textCodeLayout.setError("验证码不能为空");
                } else {
                    textCodeLayout.setErrorEnabled(false);
                }
            }
        });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // canClick must run first here, because the branches below read the password and
                // confirmPassword fields it sets, and those are null before its first call.
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textPasswordLayout.setErrorEnabled(true);
                    textPasswordLayout.setError("密码不能为空");
                } else if (password.length() < 6) {
                    textPasswordLayout.setErrorEnabled(true);
                    textPasswordLayout.setError("密码不能小于6位");
                } else if (password.equals(confirmPassword)) {
                    textPasswordLayout.setErrorEnabled(false);
                    textConfirmPasswordLayout.setErrorEnabled(false);
                } else {
                    textPasswordLayout.setErrorEnabled(false);
                }
            }
        });
        confirmPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // As above, canClick refreshes the fields compared below before the checks run.
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textConfirmPasswordLayout.setError("确认密码不能为空");
                    textConfirmPasswordLayout.setErrorEnabled(true);
                } else if (!password.equals(confirmPassword)) {
                    textConfirmPasswordLayout.setError("两次密码不一致");
                    textConfirmPasswordLayout.setErrorEnabled(true);
                } else {
                    textConfirmPasswordLayout.setErrorEnabled(false);
                }
            }
        });
        firstNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textFirstNameLayout.setErrorEnabled(true);
                    textFirstNameLayout.setError("姓不能为空");
                } else {
                    textFirstNameLayout.setErrorEnabled(false);
                }
            }
        });
        secondNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textSecondNameLayout.setErrorEnabled(true);
                    textSecondNameLayout.setError("名不能为空");
                } else {
                    textSecondNameLayout.setErrorEnabled(false);
                }
            }
        });
        firmView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textFirmLayout.setErrorEnabled(true);
                    textFirmLayout.setError("律所名称不能为空");
                } else {
                    textFirmLayout.setErrorEnabled(false);
                }
            }
        });
        streetAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bind(R.id.save_and_next).setEnabled(canClick());
                if (TextUtils.isEmpty(s)) {
                    textStreetAddressLayout.setErrorEnabled(true);
                    textStreetAddressLayout.setError("街道地址不能为空");
                } else {
                    textStreetAddressLayout.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Reads all eight views, trims them, stores them in the fields, and returns true only when the
     * phone has 11 characters, the password has at least six and equals the confirmation, the
     * code, both names, firm and street are non-empty, and both address and type are set. Every
     * change that can affect the save button calls it.
     */
    private boolean canClick() {
        phone = phoneView.getText().toString().trim();
        code = codeView.getText().toString().trim();
        password = passwordView.getText().toString().trim();
        confirmPassword = confirmPasswordView.getText().toString().trim();
        firstName = firstNameView.getText().toString().trim();
        secondName = secondNameView.getText().toString().trim();
        firmName = firmView.getText().toString().trim();
        street = streetAddressView.getText().toString().trim();

        return !TextUtils.isEmpty(phone) && phone.length() == 11
                && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(password) && password.length() >= 6
                && !TextUtils.isEmpty(confirmPassword) && password.equals(confirmPassword)
                && !TextUtils.isEmpty(firstName)
                && !TextUtils.isEmpty(secondName)
                && !TextUtils.isEmpty(firmName)
                && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(street)
                && !TextUtils.isEmpty(type);
    }

    private void getLitigationTypes() {
        showDialog();
        Map<String, String> params = new HashMap<>();

        // Sends empty params. Only a response whose code is 0 and that carries a channelList array
        // changes the grid and the hint; anything else leaves both as they were.
        HttpUtils.postAsyn(NetworkConst.CHANNEL_LIST, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    final JSONArray jsonArray = jsonObject.optJSONArray("channelList");
                    if (jsonArray != null) {
                        // The hint is hidden only on a usable response, so after an error it
                        // remains as a retry button.
                        bind(R.id.tips).setVisibility(View.GONE);
                        // Rebuilding creates fresh LitigationType objects, so any highlighted item
                        // is lost on reload.
                        types.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An entry that is not an object becomes an empty JSONObject, so it
                            // yields an item whose name is an empty string instead of failing.
                            JSONObject channel = jsonArray.optJSONObject(i) == null ? new JSONObject() : jsonArray.optJSONObject(i);
                            LitigationType litigationType = new LitigationType();
                            litigationType.setName(channel.optString("channelName"));
                            types.add(litigationType);
                        }
                        // Sizes the grid for the new count before the adapter redraws its items.
                        resetLayout();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onResult() {
                // Closes the progress dialog opened by showDialog before the request.
                dismissDialog();
            }
        });
    }

    /**
     * The row count is the ceiling of size/3: 7 types gives 7/3 = 2, plus 1 for the remainder, so
     * 3 rows. Each row is 40dp of item plus 8dp above and below, 56dp in pixels, so the grid
     * becomes 3 × 56dp tall. With an empty list the height is left as it was.
     */
    private void resetLayout() {
        if (types.size() > 0) {
            int line = types.size() / 3;
            line += types.size() % 3 == 0 ? 0 : 1;
            int h = DensityUtil.dip2px(this, 40) + DensityUtil.dip2px(this, 8) * 2;
            mRecyclerView.getLayoutParams().height = line * h;
            mRecyclerView.requestLayout();
        }
    }

    /**
     * Sends the phone copy from the last canClick call with a fixed type of "1". Success shows
     * nothing, and a non-zero code shows the server's message as a toast.
     */
    private void getCode() {
        showDialog("发送中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "1");
        HttpUtils.postAsyn(NetworkConst.VERIFICATION_CODE_URL, params, new HttpUtils.ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, String e) {
                showToast(e);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                int code = jsonObject.optInt("code", -1);
                String message = jsonObject.optString("message");
                if (code != 0) {
                    showToast(message);
                }
            }

            @Override
            public void onResult() {
                dismissDialog();
            }
        });
    }

    /**
     * Reused across save clicks and cleared each time, so keys from an earlier tap never linger.
     */
    Map<String, String> map;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_area:
                goActivityForResult(SelectAddressActivity.class, SELECT_ADDRESS);
                break;
            case R.id.tv_getCode:
                getCode();
                break;
            // Retries the practice-area fetch; this is reachable while the hint is still visible
            // after a load that gave no usable list.
            case R.id.tips:
                showDialog();
                getLitigationTypes();
                break;
            case R.id.save_and_next:
                // Builds the step-two request from the copies made by the last canClick call. The
                // password enters the map only as its MD5 value.
                if (map == null) {
                    map = new HashMap<>();
                }
                map.clear();
                map.put("phone", phone);
                map.put("password", Md5.getMd5Value(password));
                map.put("checkCode", code);
                map.put("surname", firstName);
                map.put("name", secondName);
                map.put("lawyerPlaceName", firmName);
                // Region and street are joined with no separator; for example, region "X" and
                // street "12 Y Rd" become "X12 Y Rd".
                map.put("professionAddress", address + street);
                map.put("beGoodAtCannelName", type);
                // Wrapped in SerializableMap so it can travel in the Bundle under the key "map".
                // The result of RegisterStepTwoActivity comes back through onActivityResult with
                // NEXT_STEP.
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(map);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", serializableMap);
                goActivityForResult(RegisterStepTwoActivity.class, bundle, NEXT_STEP);
                break;
        }
    }
}
