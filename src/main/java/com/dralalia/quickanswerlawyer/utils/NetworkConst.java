/*
 * Defines the server endpoint addresses for the lawyer app. Each address is built once, during
 * class initialization, by String.format on BASE_URL, whose single %s is replaced by a path. For
 * example, LOGIN_URL becomes the host followed by app/lawyer/login. Nearly all paths sit under
 * app/lawyer/, while GET_WECHAT_PAY_INFO uses tencent/createOrder. GET_TRADENUM and
 * GET_TRADE_NUMBER format the same path, so both name the same endpoint. SwipeRecyclerAdapter also
 * formats BASE_URL directly with relative head-image paths.
 */
package com.dralalia.quickanswerlawyer.utils;

/**
 * BASE_URL is a compile-time constant, so classes that use it get its text copied in when compiled
 * and must be rebuilt after it changes. The formatted fields are not constant expressions and are
 * read from this class at run time. The pattern holds exactly one %s: an extra format argument is
 * ignored and a missing one throws.
 */
public class NetworkConst {
    /**
     * 基础地址常量
     */
    public static final String BASE_URL = "http://www.site-two.example/%s";

    /**
     * 查询所有频道
     */
    public static final String CHANNEL_LIST = String.format(BASE_URL,
            "app/lawyer/getChannelList");
    /**
     * 注册请求接口
     */
    public static final String REGISTER = String.format(BASE_URL,
            "app/lawyer/lawyerRegister");

    /**
     * 获取服务器登陆地址
     */
    public static final String LOGIN_URL = String.format(BASE_URL, "app/lawyer/login");

    /**
     * 获取主页接口
     */
    public static final String HOME_PAGE = String.format(BASE_URL, "app/lawyer/homePage");

    /**
     * 获取验证码地址
     */
    public static final String VERIFICATION_CODE_URL = String.format(BASE_URL, "app/lawyer/getVerificationCode");

    /**
     * 获取个人信息
     */
    public static final String USER_INFO = String.format(BASE_URL, "app/lawyer/getLawyerDetails");

    /**
     * 我的 --下班操作
     */
    public static final String OFF_WORK = String.format(BASE_URL, "app/lawyer/lawyerGetOffWork");

    /**
     * 获取消息列表
     */
    public static final String NEWS_LIST = String.format(BASE_URL, "app/lawyer/getNews");

    /**
     * 将消息置为已读
     */
    public static final String NEWS_IS_READ = String.format(BASE_URL, "app/lawyer/updateNewsIsRead");

    /**
     * 删除一条消息
     */
    public static final String DELETE_NEWS = String.format(BASE_URL, "app/lawyer/updateNewIsShowById");

    /**
     * 协作 - 获取列表
     */
    public static final String GET_COLLABORATIVE_LIST = String.format(BASE_URL,
            "app/lawyer/getCollaborativeList");

    /**
     * 协作 - 获取协作详情
     */
    public static final String GET_COLLABORATIVE_DETAIL = String.format(BASE_URL,
            "app/lawyer/getCollaborativeById");

    /**
     * 协作 - 发布协作
     */
    public static final String PUBLISH_COLLABORATIVE = String.format(BASE_URL,
            "app/lawyer/publishCollaborative");

    /**
     * 日常日志 - 获取日程信息
     */
    public static final String LAWYER_SCHEDULE = String.format(BASE_URL,
            "app/lawyer/lawyerSchedule");

    /**
     * 日常日志 - 添加一条日程
     */
    public static final String ADD_LAWYER_SCHEDULE = String.format(BASE_URL,
            "app/lawyer/addSchedule");

    /**
     * 日常日志 - 获取一条日程详情
     */
    public static final String SCHEDULE_DETAIL = String.format(BASE_URL,
            "app/lawyer/scheduleDetails");

    /**
     * 日常日志 - 删除一个日程中的图片
     */
    public static final String DELETE_SCHEDULE_IMAGE = String.format(BASE_URL,
            "app/lawyer/deleteLawyerScheduleImage");

    /**
     * 日常日志 - 删除一个日程
     */
    public static final String DELETE_SCHEDULE = String.format(BASE_URL,
            "app/lawyer/compileSchedule");

    /**
     * 日常日志 - 更新一个日程
     */
    public static final String UPDATE_SCHEDULE = String.format(BASE_URL,
            "app/lawyer/updateSchedule");

    /**
     * 获取朋友圈列表接口
     */
    public static final String LAWYER_FRIENDS_CIRCLE = String.format(BASE_URL,
            "app/lawyer/lawyerCircle");

    /**
     * 朋友圈评论列表接口
     */
    public static final String LAWYER_FRIENDS_CIRCLE_COMMENT = String.format(BASE_URL,
            "app/lawyer/lawyerComment");

    /**
     * 朋友圈点赞接口
     */
    public static final String LAWYER_FRIENDS_CIRCLE_APPRAISE = String.format(BASE_URL,
            "app/lawyer/favour");

    /**
     * 发布评论接口
     */
    public static final String PUBLISH_COMMENT = String.format(BASE_URL,
            "app/lawyer/publishComment");

    /**
     * 上传位置信息接口
     */
    public static final String UPLOAD_POSITION = String.format(BASE_URL,
            "app/lawyer/uploadPosition");

    /**
     * 接单接口
     */
    public static final String TOOK_ORDER = String.format(BASE_URL,
            "app/lawyer/lawyerReceiveOrder");


    /**
     * 确认服务接口
     */
    public static final String SURE_SERVICE = String.format(BASE_URL,
            "app/lawyer/lawyerAffirmServe");

    /**
     * 取消接单接口
     */
    public static final String CANCEL_ORDER = String.format(BASE_URL,
            "app/lawyer/lawyerCancelOrder");

    /**
     * 我的 - 查询订单列表
     */
    public static final String MY_ORDERS = String.format(BASE_URL,
            "app/lawyer/getOrders");

    /**
     * 我的 - 删除一个订单
     */
    public static final String DELETE_ORDER = String.format(BASE_URL,
            "app/lawyer/updateOrderIsShowByNumber");

    /**
     * 订单详情
     */
    public static final String ORDER_DETAIL = String.format(BASE_URL,
            "app/lawyer/getOrderByNumber");

    /**
     * 我的 - 订单结算
     */
    public static final String SETTLEMENT_ORDER = String.format(BASE_URL,
            "app/lawyer/orderSettleAccounts");

    /**
     * 我的 - 我的朋友圈 - 评论列表
     */
    public static final String LAWYER_CIRCLE_LIST = String.format(BASE_URL,
            "app/lawyer/myComments");

    /**
     * 我的 - 我的朋友圈 - 评论详情
     */
    public static final String LAWYER_CIRCLE_DETAIL = String.format(BASE_URL,
            "app/lawyer/myCommentDetails");

    /**
     * 我的 - 我的朋友圈 - 删除评论
     */
    public static final String LAWYER_CIRCLE_DELETE = String.format(BASE_URL,
            "app/lawyer/deleteMyComment");

    /**
     * 我的 - 我的关注列表
     */
    public static final String LAWYER_ATTENTION_LIST = String.format(BASE_URL,
            "app/lawyer/myAttentions");

    /**
     * 我的 - 我的律师卡 - 主页
     */
    public static final String LAWYER_CARD_HOME_PAGE = String.format(BASE_URL,
            "app/lawyer/visitingCardhomepage");

    /**
     * 我的 - 我的律师卡 - 编辑个人信息
     */
    public static final String LAWYER_CARD_EDIT_INFO = String.format(BASE_URL,
            "app/lawyer/updateLawyerInfo");

    /**
     * 我的 - 我的律师卡 - 关注
     */
    public static final String LAWYER_CARD_ATTENTION = String.format(BASE_URL,
            "app/lawyer/lawyerAttentionOrCancel");

    /**
     * 我的 - 律师认证 - 获取认证价格 和 是否认证过
     */
    public static final String AUTH_PRICE_AND_STATE = String.format(BASE_URL,
            "app/lawyer/getRankMoneyAndIsPay");

    /**
     * 我的 - 律师认证 - 资格认证
     */
    public static final String QUALIFICATION_AUTHENTICATION = String.format(BASE_URL,
            "app/lawyer/qualificationAuthentication");

    /**
     * 我的 - 律师认证 - 专业等级认证
     */
    public static final String PROFESSIONAL_AUTHENTICATION = String.format(BASE_URL,
            "app/lawyer/professionalAccreditation");

    /**
     * 我的 - 律师认证 - 获取交易号
     */
    public static final String GET_TRADENUM = String.format(BASE_URL,
            "app/lawyer/getTradeNum");

    /**
     * 我的 - 我的评价 - 获取评价列表
     */
    public static final String APPRAISE_LIST = String.format(BASE_URL,
            "app/lawyer/getEvaluate");

    /**
     * 我的 - 我的评价 - 投诉
     */
    public static final String LAWYER_COMPLAIN = String.format(BASE_URL,
            "app/lawyer/lawyerComplain");

    /**
     * 我的 - 我的账户
     */
    public static final String MY_ACCOUNT = String.format(BASE_URL,
            "app/lawyer/myAccount");

    /**
     * 我的 - 我的账户 - 提现
     */
    public static final String WITHDRAW_CASH = String.format(BASE_URL,
            "app/lawyer/bankCardNumber");

    /**
     * 我的 - 我的账户 - 获取交易编号
     */
    public static final String GET_TRADE_NUMBER = String.format(BASE_URL,
            "app/lawyer/getTradeNum");

    /**
     * 重置密码
     */
    public static final String RESET_PASSWORD = String.format(BASE_URL,
            "app/lawyer/lawyerForgetPwd");

    /**
     * 意见反馈
     */
    public static final String FEED_BACK = String.format(BASE_URL,
            "app/lawyer/feedback");

    /**
     * 支付 - 获取支付信息
     */
    public static final String GET_PAY_INFO = String.format(BASE_URL,
            "app/lawyer/payDemoActivity");

    /**
     * 微信支付 - 获取微信支付的订单号
     */
    public static final String GET_WECHAT_PAY_INFO = String.format(BASE_URL,
            "tencent/createOrder");
}
