/*
 * Wraps a String-to-String map in a Serializable object, so the whole map can be passed as one
 * Serializable value.
 */
package com.dralalia.quickanswerlawyer.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableMap implements Serializable {
    private Map<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * The given map is stored as is; passing null makes getMap return null.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
