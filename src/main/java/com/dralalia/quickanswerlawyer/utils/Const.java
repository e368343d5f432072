/*
 * Holds app-wide string constants: the service phone number, the WeChat app id, user-field keys, a
 * push action name, a first-run flag key and a payment broadcast action.
 */
package com.dralalia.quickanswerlawyer.utils;

public class Const {
    /**
     * 服务热线客服电话
     */
    public static final String SERIVCE_PHONE = "4000000000";

    /**
     * 微信 APP_ID
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Key names for the signed-in user's fields; code using them depends on the string values, so
     * changing a value changes the key itself.
     */
    public static final class User {
        /**
         * 是否登录
         */
        public static final String IS_LOGIN = "isLogin";
        public static final String USER_ID = "userId";
        public static final String USER_NAME = "userName";
        public static final String USER_PHONE = "userPhone";
        public static final String USER_PWD = "userPwd";
        public static final String USER_HEAD = "userHead";
        public static final String USER_RANK = "userRank";
        public static final String USER_IS_TRACE_ORDER = "isTraceOrder";
    }

    public static class PushAction {
        /**
         * 新订单通知广播
         */
        public static final String LAWYER_NEW_ORDER = "lawyerNewOrder";
    }

    /**
     * 第一次使用APP标记
     */
    public static final String IS_FIRST = "isFirst";

    /**
     * 用户支付广播action
     */
    public static final String USER_PAY_ACTION = "quick_answer_lawyer_pay_action";
}
