/*
 * Lists the top-level regions by asking RegionDao for the children of the root parent code.
 */
package com.dralalia.quickanswerlawyer.db;

import android.content.Context;

import com.dralalia.quickanswerlawyer.bean.Address;

import java.util.List;

public class ProvinceDao extends RegionDao {
    public ProvinceDao(Context context) {
        super(context);
    }

    public List<Address> getProvinceList() {
        return list("0");
    }
}
