/*
 * Holds server status codes as named constants and turns a code into user-facing text. The text
 * comes from string resources of several app modules, resolved through the application instance. A
 * code with a case always uses its resource text and ignores the server's message. Any other code
 * uses the supplied message, or the generic server error when that is null or empty. isTokenFail
 * reports whether a code is one of the four token codes.
 */
package com.altavan.sportdv.rxjava;

import com.blankj.utilcode.util.StringUtils;
import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.BaseResponse;

/**
 * 当前项目汇总的状态码
 * <p>
 * 错误码	情况说明
 * 500	服务器内部错误
 * 503     Token失效
 * 520     Token不能为空
 * 504     缺少参数
 * 505     注册失败
 * 506     邮箱已存在
 * 507     邮箱不能为空
 * 510     账号不存在
 * 511     账号或密码不正确
 * 512     账号或密码不能空
 * <p>
 * 535     保存失败
 */
public class RequestErrorData {
    /**
     * Has no case in getRequestErrorData, so like 201 and 202 it falls to the default branch
     * there.
     */
    public static final int REQUEST_SUCCESS_STATE = 200;//请求成功
    public static final int EMAIL_NOT_EXIST = 201;//邮箱不存在
    public static final int THIRD_PLATFORM_NOT_REGISTER = 202;//第三方平台账号未注册
    /**
     * The lookup matches this value as the literal 500 and gives it the same text as
     * SERVER_ERROR_FROM_PHP.
     */
    public static final int SERVER_ERROR = 500;//服务器内部错误
    /**
     * Mapped to the kick_out text rather than a token-specific message.
     */
    public static final int TOKEN_EXPIRE = 501;//Token过期
    /**
     * Has no message case, so its text comes from the fallback, yet isTokenFail still counts it.
     */
    public static final int TOKEN_FAIL = 502;//登录失效
    public static final int TOKEN_ERROR = 503;//Token失效
    /**
     * Out of numeric order: 520 sits among the 50x token codes.
     */
    public static final int TOKEN_NULL = 520;//Token为空
    public static final int ILLEGAL_PARAMETER = 504;//缺少参数
    public static final int REGISTER_FAIL = 505;//注册失败
    public static final int EMAIL_EXIST = 506;//邮箱已存在
    public static final int EMAIL_NOT_NULL = 507;//邮箱不能为空


    /**
     * 510, 511 and 512 each map to their own login-related strings from the sportdv module.
     */
    public static final int ACCOUNT_NOT_EXIST = 510;//账号不存在
    public static final int PASSWORD_ERROR = 511;//密码错误
    public static final int ACCOUNT_PWD_NOTNULL = 512;//账号密码为空
    /**
     * Far outside the 5xx range; mapped to the login email-format message.
     */
    public static final int PHP_EMAIL_FORMAT_ERROR = 9507;//PHP--邮箱格式错误


    public static final int SAVE_FAIL = 535;//保存失败

    /**
     * The ERROR_TEXT_n suffixes do not follow the code values. ERROR_TEXT_18 is 641 and maps to
     * the sportdv failed_to_publish text, not a mall string.
     */
    public static final int ERROR_TEXT_18 = 641;//不支持发布
    public static final int ERROR_TEXT_17 = 632;//offer已取消
    public static final int ERROR_TEXT_4 = 631;//非法操作,操作已被取消
    public static final int ERROR_TEXT_5 = 640;//不是你的评价

    public static final int ERROR_TEXT_6 = 651;//自己不能给自己点赞
    public static final int ERROR_TEXT_7 = 652;//连续三次点赞后被限制

    /**
     * 681 maps to mall_text_113, apart from the 128 to 150 range most neighbouring codes use.
     */
    public static final int OUT_OF_STOCK_ERROR = 681;//库存不足
    public static final int LIKE_FAIL = 542;//点赞失败
    public static final int WORK_DELETE = 541;//工程已被删除
    public static final int USER_NOT_HAVE = 540;//你没有该用户
    public static final int COMMENT_FAIL = 543;//圈子编辑失败/动态发布失败
    /**
     * ERROR_TEXT_1 to ERROR_TEXT_3 (544 to 546) map to mall_text_135, 136 and 137 in turn.
     */
    public static final int ERROR_TEXT_1 = 544;
    public static final int ERROR_TEXT_2 = 545;
    public static final int ERROR_TEXT_3 = 546;

    /**
     * 531 maps to mall_text_130 and 532 to the sportdv bind-exist text.
     */
    public static final int THIRTH_ACCOUNT_LOGIN_FAIL = 531;//第三方登录失败
    public static final int THIRTH_ACCOUNT_BIND_EXIST = 532;//第三方平台账号已绑定

    public static final int SERVER_ERROR_FROM_PHP = 2001;//PHP服务器求助失败
    /**
     * Matched by the literal 2023 in the lookup.
     */
    public static final int SENSITIVE_WORDS_ERROR = 2023;//有敏感词
    public static final int ERROR_TEXT_8 = 676;//系列下单失败
    public static final int ERROR_TEXT_9 = 677;//邮箱链接失效
    public static final int ERROR_TEXT_10 = 678;//邮箱已验证
    public static final int ERROR_TEXT_11 = 679;//缺少提交的标准项目
    public static final int ERROR_TEXT_12 = 680;//该生产计划已提交给生产商
    public static final int ERROR_TEXT_13 = 682;//生产失败,份数大于库存或支付失败，请重新提交
    public static final int ERROR_TEXT_14 = 1003;//你没有该群组
    public static final int ERROR_TEXT_15 = 1004;//该群组已经不支持私聊,不能进行聊天
    public static final int ERROR_TEXT_16 = 1021;//不需要加入数字百科


    /**
     * @param data 根据状态码获取对应文字
     */
    public static String getRequestErrorData(BaseResponse data) {
        // data must be non-null; the response's own message becomes the fallback for codes without
        // a case.
        return getRequestErrorData(data.getCode(), data.getMessage());
    }


    /**
     * @param code         根据状态码获取对应文字
     * @param defaultError 没有则返回默认错误
     */
    public static String getRequestErrorData(int code, String defaultError) {
        // Left unassigned; the compiler accepts the return only because every case and the default
        // assign it.
        String result;
        // Case labels must be distinct constants. A new case with a value already listed, such as
        // another 500, would not compile.
        switch (code) {
            case 500:
                // Text comes from the commlib, sportdv, mall and community R classes, looked up on
                // the application instance. Bare R in this file is the sportdv one.
                result = SportApplication.getInstance().getString(com.altavan.commlib.R.string.server_error);
                break;
            case TOKEN_EXPIRE:
                result = SportApplication.getInstance().getString(R.string.kick_out);
                break;
            case 2023:
                result = SportApplication.getInstance().getString(com.altavan.sportdv.R.string.sensitive_words);
                break;
            case THIRTH_ACCOUNT_LOGIN_FAIL:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_130);
                break;
            case THIRTH_ACCOUNT_BIND_EXIST:
                result = SportApplication.getInstance().getString(com.altavan.sportdv.R.string.thirth_account_bind_exist);
                break;
            case SAVE_FAIL:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_131);
                break;
            case USER_NOT_HAVE:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_132);
                break;
            case WORK_DELETE:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_133);
                break;
            case LIKE_FAIL:
                result = SportApplication.getInstance().getString(com.altavan.community.R.string.s_105);
                break;
            case COMMENT_FAIL:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_134);
                break;
            case OUT_OF_STOCK_ERROR:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_113);
                break;
            case ERROR_TEXT_1:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_135);
                break;
            case ERROR_TEXT_2:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_136);
                break;
            case ERROR_TEXT_3:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_137);
                break;
            case TOKEN_ERROR:
                result = SportApplication.getInstance().getString(R.string.token_error);
                break;
            case ERROR_TEXT_4:
                //==非法操作,操作已被取消
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_138);
                break;
            case ERROR_TEXT_5:
                //==不是你的评价， 不允许操作
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_139);
                break;
            case ERROR_TEXT_6:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_140);
                break;
            case ERROR_TEXT_7:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_141);
                break;
            case ERROR_TEXT_8:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_142);
                break;
            case ERROR_TEXT_9:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_143);
                break;
            case ERROR_TEXT_10:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_144);
                break;
            case ERROR_TEXT_11:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_145);
                break;
            case ERROR_TEXT_12:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_146);
                break;
            case TOKEN_NULL:
                result = SportApplication.getInstance().getString(R.string.token_null);
                break;
            case EMAIL_EXIST:
                result = SportApplication.getInstance().getString(R.string.email_exist);
                break;
            case ACCOUNT_NOT_EXIST:
                result = SportApplication.getInstance().getString(R.string.account_not_exist);
                break;
            case PHP_EMAIL_FORMAT_ERROR:
                result = SportApplication.getInstance().getString(R.string.login_email_format_error);
                break;
            case ILLEGAL_PARAMETER:
                result = SportApplication.getInstance().getString(R.string.illegal_parameter);
                break;
            // 2001 gets the same generic server-error text as 500.
            case SERVER_ERROR_FROM_PHP:
                result = SportApplication.getInstance().getString(com.altavan.commlib.R.string.server_error);
                break;
            case PASSWORD_ERROR:
                result = SportApplication.getInstance().getString(R.string.login_password_error);
                break;
            case ACCOUNT_PWD_NOTNULL:
                result =SportApplication.getInstance().getString(R.string.account_pwd_notnull);
                break;
            case REGISTER_FAIL:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_128);
                break;
            case EMAIL_NOT_NULL:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_129);
                break;
            case ERROR_TEXT_13:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_147);
                break;
            case ERROR_TEXT_14:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_148);
                break;
            case ERROR_TEXT_15:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_149);
                break;
            case ERROR_TEXT_16:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_150);
                break;
            case ERROR_TEXT_17:
                result = SportApplication.getInstance().getString(com.altavan.mall.R.string.mall_text_160);
                break;
            case ERROR_TEXT_18:
                result = SportApplication.getInstance().getString(com.altavan.sportdv.R.string.failed_to_publish);
                break;
            default:
                // Null or empty text falls back to the generic server error. Example: code 999
                // with message "Timeout" returns "Timeout"; code 999 with null returns the
                // server_error string.
                if (StringUtils.isEmpty(defaultError))
                    result = SportApplication.getInstance().getString(com.altavan.commlib.R.string.server_error);
                else
                    result = defaultError;
                break;
        }
        return result;
    }

    /**
     * @param code Token是否失效
     * @return Token是否失效
     */
    public static boolean isTokenFail(int code) {
        // True only for 501, 502, 503 and 520; 504, for instance, returns false. The silent token
        // group in HttpObserver leaves out 502, so the two sets differ.
        return code == TOKEN_FAIL
                || code == TOKEN_EXPIRE
                || code == TOKEN_ERROR
                || code == TOKEN_NULL;
    }

}
