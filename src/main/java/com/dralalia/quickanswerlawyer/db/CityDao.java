/*
 * Lists the cities under one province id by passing that id as the parent code to RegionDao's
 * shared lookup.
 */
package com.dralalia.quickanswerlawyer.db;

import android.content.Context;

import com.dralalia.quickanswerlawyer.bean.Address;

import java.util.List;

public class CityDao extends RegionDao {
    public CityDao(Context context) {
        super(context);
    }

    public List<Address> getCityList(String provinceId) {
        return list(provinceId);
    }
}
