/*
 * Bottom-anchored dialog with three linked wheels for province, city and district, filled from
 * ProvinceDao, CityDao and DistrictDao. Turning the province wheel reloads the cities and resets
 * the city wheel, which in turn reloads the districts; turning the city wheel reloads only the
 * districts. On OK it reads the three current items and returns them, plus a joined address
 * string, with RESULT_OK, then finishes.
 */
package com.dralalia.quickanswerlawyer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dralalia.quickanswerlawyer.R;
import com.dralalia.quickanswerlawyer.bean.Address;
import com.dralalia.quickanswerlawyer.db.CityDao;
import com.dralalia.quickanswerlawyer.db.DistrictDao;
import com.dralalia.quickanswerlawyer.db.ProvinceDao;
import com.dralalia.xldutils.activitys.DialogActivity;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectAddressActivity extends DialogActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Wheel
     */
    private WheelView mViewProvince, mViewCity, mViewDistrict;

    /**
     * adapter
     */
    private AddressAdapter provinceAdapter;

    /**
     * list
     */
    private List<Address> mProvinces = new ArrayList<>();
    private List<Address> cities = new ArrayList<>();
    private List<Address> areas = new ArrayList<>();

    /**
     * 保存选中的值
     */
    private Address province, city, area;

    /**
     * 点击确定
     */
    private Button btn_ok;

    private ProvinceDao provinceDao;
    private CityDao cityDao;
    private DistrictDao areaDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        getWindow().setGravity(Gravity.BOTTOM);
        initView();
    }

    @Override
    protected int exitAnim() {
        return 0;
    }

    private void initView() {
        provinceDao = new ProvinceDao(this);
        cityDao = new CityDao(this);
        areaDao = new DistrictDao(this);

        btn_ok = findViewById(R.id.btn_ok);
        mViewProvince = findViewById(R.id.id_province);
        mViewCity = findViewById(R.id.id_city);
        mViewDistrict = findViewById(R.id.id_district);

        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        btn_ok.setOnClickListener(this);
        // Each wheel shows seven rows at a time.
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // getData runs after the wheels are bound, since it fills the province wheel and cascades
        // into the city and district wheels.
        getData();
    }

    private void getData() {
        mProvinces = provinceDao.getProvinceList();
        provinceAdapter = new AddressAdapter(this, mProvinces);
        mViewProvince.setViewAdapter(provinceAdapter);
        updateCities();
    }

    /**
     * 更新城市信息
     */
    private void updateCities() {
        // The size check yields an empty city list when no provinces were loaded, so the lookup
        // never goes past the end of the list.
        int pCurrent = mViewProvince.getCurrentItem();
        if (pCurrent < mProvinces.size()) {
            String id = mProvinces.get(pCurrent).getId();
            cities = cityDao.getCityList(id);
        } else {
            cities = new ArrayList<>();
        }
        mViewCity.setViewAdapter(new AddressAdapter(this, cities));
        // The city wheel is reset to its first row and the districts are reloaded explicitly, so a
        // province change shows that province's first city and its districts.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    /**
     * 更新地区信息
     */
    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        // Same guard as in updateCities: a city list with no entries gives an empty district list.
        if (pCurrent < cities.size()) {
            String id = cities.get(pCurrent).getId();
            areas = areaDao.getDistrictList(id);
        } else {
            areas = new ArrayList<>();
        }
        mViewDistrict.setViewAdapter(new AddressAdapter(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                setReturnData();
                Intent intent = new Intent();
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("area", area);

                /**
                 * 拼接地址
                 */
                StringBuilder sBuilder = new StringBuilder();
                if (province != null) {
                    sBuilder.append(province.getName());
                    if (city != null) {
                        // A city with the same name as its province is skipped. Province "A", city
                        // "A", district "X" join to "AX", while province "A", city "B", district
                        // "X" give "ABX"; with no province the address is empty.
                        if (!province.getName().equals(city.getName())) {
                            sBuilder.append(city.getName());
                        }
                    }
                    if (area != null) {
                        sBuilder.append(area.getName());
                    }
                }
                intent.putExtra("address", sBuilder.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 设置选中的值
     */
    private void setReturnData() {
        // Each index is checked against the list currently backing its wheel, giving null for a
        // wheel whose list is empty.
        int p = mViewProvince.getCurrentItem();
        if (p < mProvinces.size()) {
            province = mProvinces.get(p);
        } else {
            province = null;
        }

        int c = mViewCity.getCurrentItem();
        if (c < cities.size()) {
            city = cities.get(c);
        } else {
            city = null;
        }

        int d = mViewDistrict.getCurrentItem();
        if (d < areas.size()) {
            area = areas.get(d);
        } else {
            area = null;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The district wheel needs no handler here because nothing depends on it until OK is
        // pressed.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        }
    }

    private class AddressAdapter extends AbstractWheelTextAdapter {
        private List<Address> items;

        public AddressAdapter(Context context, List<Address> items) {
            super(context);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Out-of-range indexes and null entries yield null text instead of throwing.
            if (index >= 0 && index < items.size()) {
                Address item = items.get(index);
                return item == null ? null : item.getName();
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
