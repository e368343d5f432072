/*
 * Builds the endpoint URLs for the consultation screens once, when the class is first loaded. The
 * static block first picks SITE_URL from the mode that Config reports. It then appends a path to
 * SITE_URL for every other field, so each URL depends on that choice and none is set before the
 * block runs. Numbered markers such as {0} are slots that callers must fill before sending a
 * request.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.config;

public class Api {
    public static String SITE_URL = null;
    public static String PORTRAIT_URL = null;
    public static String NEWS_URL = null;
    public static String GET_LAWYER_COUNT_URL = null;
    public static String GET_CALL_BUTTON_INFO_URL = null;
    public static String LOAD_PROVINCE_URL = null;
    public static String LOAD_CITY_URL = null;
    public static String LOAD_DISTRICT_URL = null;
    public static String CONSULT_URL = null;
    public static String FIND_LAWYER_URL = null;
    public static String LOAD_LAWYER_URL = null;
    public static String ESTIMATE_URL = null;
    public static String SAVE_CONSULT_URL = null;
    public static String CONSULT_DETAIL_URL = null;
    public static String LOAD_FIELDS_DATA_URL = null;

    static {
        // Debug and production are checked in that order, and any other mode, including the
        // USB-connected one, falls through to the LAN address.
        if (Config.isDebugMode()) {
            SITE_URL = "http://10.0.2.2/";
        } else if (Config.isProductionMode()) {
            SITE_URL = "http://www.site-one.example/";
        } else {
            SITE_URL = "http://192.168.5.12/";
        }

        PORTRAIT_URL = SITE_URL + "law/portrait/";
        // For example, NEWS_URL becomes SITE_URL followed by law/api.php?method=listNews and three
        // slots: p={0}, c={1} and q={2}.
        NEWS_URL = SITE_URL + "law/api.php?method=listNews&p={0}&c={1}&q={2}";
        GET_LAWYER_COUNT_URL = SITE_URL + "law/api.php?method=getLawyerCount";
        GET_CALL_BUTTON_INFO_URL = SITE_URL + "law/api.php?method=getCallButtonInfo";
        LOAD_PROVINCE_URL = SITE_URL + "law/api.php?method=loadProvince";
        LOAD_CITY_URL = SITE_URL + "law/api.php?method=loadCity&p={0}";
        LOAD_DISTRICT_URL = SITE_URL + "law/api.php?method=loadDistrict&c={0}";
        CONSULT_URL = SITE_URL + "law/api.php?method=listConsults&p={0}&q={1}&from={2}&lid={3}";
        FIND_LAWYER_URL = SITE_URL + "law/api.php?method=findLawyer&p={0}&c={1}&d={2}&page={3}&f={4}";
        LOAD_LAWYER_URL = SITE_URL + "law/api.php?method=loadLawyer&id={0}";
        ESTIMATE_URL = SITE_URL + "law/api.php?method=estimate&lid={0}";
        SAVE_CONSULT_URL = SITE_URL + "law/api.php?method=saveConsult";
        CONSULT_DETAIL_URL = SITE_URL + "law/api.php?method=consult&id={0}";
        LOAD_FIELDS_DATA_URL = SITE_URL + "law/api.php?method=loadFields";
    }
}
