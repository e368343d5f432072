/*
 * On first use, reads an asset file into one map from parent code to child regions. A static field
 * shares that map with every subclass, and lookups by parent code are answered from it. The first
 * call to list() parses the whole file while holding a lock on the class; once the map is built,
 * later calls only read it.
 */
package com.dralalia.quickanswerlawyer.db;

import android.content.Context;

import com.dralalia.quickanswerlawyer.bean.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Regions from assets/region.txt: one "code TAB name TAB parent code" a line, provinces under "0".
 */
abstract class RegionDao {
    /**
     * Static, so the province, city and district DAOs share one parse of the file for the life of
     * the process.
     */
    private static Map<String, List<Address>> children;
    private final Context context;

    RegionDao(Context context) {
        // Only the application context is kept, so a DAO held longer than its screen does not keep
        // that screen alive.
        this.context = context.getApplicationContext();
    }

    protected List<Address> list(String parent) {
        synchronized (RegionDao.class) {
            if (children == null) {
                children = load();
            }
        }
        List<Address> list = children.get(parent);
        // A copy is returned, so callers can sort or edit it without touching the cached list; an
        // unknown parent gives an empty list, never null.
        return list == null ? new ArrayList<Address>() : new ArrayList<>(list);
    }

    private Map<String, List<Address>> load() {
        Map<String, List<Address>> map = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("region.txt"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                // Lines with fewer than three tab-separated fields, blank lines among them, are
                // skipped.
                if (f.length < 3) continue;
                List<Address> list = map.get(f[2]);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(f[2], list);
                }
                list.add(new Address(f[0], f[1]));
            }
        } catch (IOException e) {
            // The exception leaves children null, so the next list() call tries to read the file
            // again instead of using a half-built map.
            throw new IllegalStateException("cannot read region.txt", e);
        }
        return map;
    }
}
