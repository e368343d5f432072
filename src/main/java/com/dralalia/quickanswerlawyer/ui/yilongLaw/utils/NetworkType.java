/*
 * Three connection kinds: none, wifi and apn.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.utils;

public enum NetworkType {
    none,
    wifi,
    apn
}
