/*
 * Lists the districts under one city id, using the city id as the parent code in RegionDao's
 * shared region map.
 */
package com.dralalia.quickanswerlawyer.db;

import android.content.Context;

import com.dralalia.quickanswerlawyer.bean.Address;

import java.util.List;

public class DistrictDao extends RegionDao {
    public DistrictDao(Context context) {
        super(context);
    }

    public List<Address> getDistrictList(String cityId) {
        return list(cityId);
    }
}
