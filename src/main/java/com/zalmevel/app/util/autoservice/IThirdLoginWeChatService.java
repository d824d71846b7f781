/*
 * Declares a third-party contract for WeChat sign-in, sharing, invoice cards, mini-program
 * requests and payment. Every method except the three share-type getters returns void, so results
 * reach callers only through the callback objects they pass in.
 */
package com.zalmevel.app.util.autoservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.zalmevel.app.util.thirdlogin.callback.InvoiceSelectCallBack;
import com.zalmevel.app.util.thirdlogin.callback.MiniProgramSelectCallBack;
import com.zalmevel.app.util.thirdlogin.callback.ThirdLoginCallBack;
import com.zalmevel.app.util.thirdlogin.callback.ThirdLoginJsCallBack;
import com.zalmevel.app.util.thirdlogin.callback.WeChatPayCallBack;

public interface IThirdLoginWeChatService {

    void weChatLogin(ThirdLoginCallBack thirdLoginCallBack);

    /**
     * Two share forms coexist: this one and shareToWeixin take a boolean scene flag, while
     * shareToWechatText and shareToWechat take an int shareType, the same type the getShareType
     * getters return.
     */
    void shareToWeixinText(Context ctx, boolean isWXSceneSession, String content);

    void shareToWeixin(Context ctx, boolean isWXSceneSession, String title, String super_desc, String url, Bitmap bitmap);

    void shareToWechatText(Context ctx, int shareType, String content);

    void shareToWechat(Context contex, int shareType, String title, String desc, String url, Bitmap bitmap);

    void shareBmp2Wechat(Context context, int shareType, Bitmap bitmap);

    void openWeChatInvoice();

    /**
     * timestamp is a long here, whereas weChatPay takes its timeStamp as a String.
     */
    void getCards(long timestamp, String signature, InvoiceSelectCallBack callBack);

    /**
     * 发起一个小程序请求
     *
     * @param activity 发起小程序请求的activity
     */
    void getMiniProgramData(Activity activity, String webUrl, String userName, MiniProgramSelectCallBack miniProgramSelectCallBack);

    /**
     * 通过js调用发起一个小程序请求
     *
     * @param mContext                       发起小程序请求的activity
     * @param webUrl                         小程序的页面路径
     * @param userName                       小程序 appid
     * @param miniProgramSelectCallBack      调用选择的回调踪
     * @param miniProgramType                小程序类型跨域需要
     */
    void getMiniProgramDataNew(Activity mContext, String webUrl, String userName, MiniProgramSelectCallBack miniProgramSelectCallBack, String miniProgramType);

    /**
     * All seven payment fields are Strings, so swapping any two compiles and is caught only when
     * the request fails.
     */
    void weChatPay(String appId, String partnerId, String prepayId,
                   String nonceStr, String timeStamp, String sign,
                   String packageStr, WeChatPayCallBack weChatPayCallBack);

    ////////////////////getshareConstant/////////////////////////

    int getShareTypeTimeline();

    int getShareTypeFavorite();

    int getShareTypeSession();

    void getWechatInfo(ThirdLoginJsCallBack mCallback);

    /**
     * callback here is a String, unlike every other method in this contract, which takes a
     * callback interface.
     */
    void ShareFileToWeiXin( String fileUrl, String callback, Context context);
}
