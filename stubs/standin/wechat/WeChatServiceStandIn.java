// Stand-in for the app's WeChat service (IThirdLoginWeChatService over the WeChat open SDK, a vendor
// SDK no registry serves; the project holds no implementation of the service). There is no WeChat
// client on this device: each request is checked as the SDK checks it before handing it to WeChat
// (a bad request answers -1, ERR_COMM), and a good one then fails as with WeChat missing: a payment
// answers -2 (not paid, nothing is charged), a mini program -3 (ERR_SENT_FAILED), a login fails.
package standin.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.thirdlogin.callback.InvoiceSelectCallBack;
import com.zalmevel.app.util.thirdlogin.callback.MiniProgramSelectCallBack;
import com.zalmevel.app.util.thirdlogin.callback.ThirdLoginCallBack;
import com.zalmevel.app.util.thirdlogin.callback.ThirdLoginJsCallBack;
import com.zalmevel.app.util.thirdlogin.callback.WeChatPayCallBack;

import org.json.JSONObject;

public class WeChatServiceStandIn implements IThirdLoginWeChatService {
    private static final String TAG = "WeChatStandIn";
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_SENT_FAILED = -3;
    /** The package value WeChat requires in an app payment. */
    private static final String PAY_PACKAGE = "Sign=WXPay";
    private static final String NOT_INSTALLED = "WeChat is not installed on this device";

    @Override
    public void weChatLogin(ThirdLoginCallBack thirdLoginCallBack) {
        if (thirdLoginCallBack != null) {
            thirdLoginCallBack.onFail(NOT_INSTALLED);
        }
    }

    @Override
    public void shareToWeixinText(Context ctx, boolean isWXSceneSession, String content) {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    @Override
    public void shareToWeixin(Context ctx, boolean isWXSceneSession, String title, String super_desc, String url, Bitmap bitmap) {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    @Override
    public void shareToWechatText(Context ctx, int shareType, String content) {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    @Override
    public void shareToWechat(Context contex, int shareType, String title, String desc, String url, Bitmap bitmap) {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    @Override
    public void shareBmp2Wechat(Context context, int shareType, Bitmap bitmap) {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    @Override
    public void openWeChatInvoice() {
        AppLog.w(TAG, NOT_INSTALLED);
    }

    /** No card can be chosen without WeChat: the choice is empty. */
    @Override
    public void getCards(long timestamp, String signature, InvoiceSelectCallBack callBack) {
        if (callBack != null) {
            callBack.onChooseInvoice("[]");
        }
    }

    @Override
    public void getMiniProgramData(Activity activity, String webUrl, String userName, MiniProgramSelectCallBack miniProgramSelectCallBack) {
        getMiniProgramDataNew(activity, webUrl, userName, miniProgramSelectCallBack, "0");
    }

    /** userName is the mini program's original id ("gh_" and letters or digits). */
    @Override
    public void getMiniProgramDataNew(Activity mContext, String webUrl, String userName, MiniProgramSelectCallBack callBack, String miniProgramType) {
        if (callBack == null) {
            return;
        }
        if (userName == null || !userName.matches("gh_[0-9A-Za-z]+")) {
            callBack.onChooseMini(ERR_COMM, "");
        } else {
            callBack.onChooseMini(ERR_SENT_FAILED, "");
        }
    }

    @Override
    public void weChatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign,
                          String packageStr, WeChatPayCallBack weChatPayCallBack) {
        if (weChatPayCallBack == null) {
            return;
        }
        String bad = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(prepayId)
                || TextUtils.isEmpty(nonceStr) || TextUtils.isEmpty(sign)) {
            bad = "a field is empty";
        } else if (timeStamp == null || !timeStamp.matches("\\d{1,10}")) {
            bad = "timeStamp must be seconds";
        } else if (!PAY_PACKAGE.equals(packageStr)) {
            bad = "package must be " + PAY_PACKAGE;
        }
        if (bad != null) {
            weChatPayCallBack.onPaySuccess(ERR_COMM, "Invalid payment request: " + bad);
        } else {
            weChatPayCallBack.onPaySuccess(ERR_USER_CANCEL, NOT_INSTALLED + "; the order was not paid");
        }
    }

    @Override
    public int getShareTypeTimeline() {
        return 1;
    }

    @Override
    public int getShareTypeFavorite() {
        return 2;
    }

    @Override
    public int getShareTypeSession() {
        return 0;
    }

    @Override
    public void getWechatInfo(ThirdLoginJsCallBack mCallback) {
        if (mCallback != null) {
            try {
                mCallback.onCallBack(new JSONObject().put("errCode", ERR_COMM).put("errMsg", NOT_INSTALLED).toString());
            } catch (Exception e) {
                mCallback.onCallBack("{}");
            }
        }
    }

    @Override
    public void ShareFileToWeiXin(String fileUrl, String callback, Context context) {
        AppLog.w(TAG, NOT_INSTALLED);
    }
}
