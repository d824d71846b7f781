package com.zalmevel.app.util.AppCommonParams;

/**
 * desc   :门户配置信息实体类
 */
public class Config {
    /**
     * Instance fields hold per-portal settings, while static fields are shared process-wide, so a
     * static value set for one config is seen by every Config instance.
     */
    public boolean and_create_tentant_hide;
    public String and_h5_method_support;
    /**
     * Defaults to "1" before any server value arrives; the flag is a string, so callers compare
     * text rather than a boolean.
     */
    public String and_openApp = "1";//是否自动打开门户应用

    public static String and_custom_check_url;//域名自定义,适配客户自定义服务器域名，并不改变请求逻辑，但客户端在用户设置直连、代理、VPN等网络设置时起作用
    public static String userAgent;
    public String qys_domain;//区域云必传ＩＰ

    public static String and_jsapiWhite;
    public int    bgAVCall; //音视频通话时的通知栏状态 0不显示 1显示 2显示+带拨打电话
    /**
     * Static and true by default, so request routing assumes public cloud until something sets it
     * false.
     */
    public static boolean publicCloud = true;//请求流程选择标志，true：公有云请求，false：大区云请求
    public static int    is_fileassist;// 移动助手是否开启0位关闭，1位开启
    public static boolean and_localhrm;//通讯录中添加本地HRM选项
    public static String disbale_navicon_colorchange;//main activity 的图标是否不随消息红点变色
    public static String allowSecondCheck;//sso用户是否允许修改密码
    public static String and_network;//网络检查提醒 sso tag

    public static String no_application_badge;//华为角标行为配置,1:打开华为角标配置;0：关闭华为角标配置
    public static String deployEnv;
    public static String isMeetingVideo;
    public static String and_file_share;
    public static String and_fuxin_sn;// serial number of the OFD/PDF reader SDK
    public static int isOpenSnapShotUpload;
    public static String and_ssl;//ssl网络证书检查, ture则检测
    public static String and_root;//是否支出root手机,ture则支持
    public static String and_virtual;//是否支持虚拟手机,ture则支持
    public static String and_proxy;//网络检查提醒 sso tag
    public static String and_safe;//安全提醒
    public static String and_force_relogin;//是否强制关闭后能再次启动后重新登录
    public static String and_webview_more;//是否含有网页上更多按钮
    public static String and_copy_security;//是否开启复制铭文加密
    public static String record_may_virtual_android;//录音功能安全校验
    public static String android_weaver_face;//活体检测功能安全校验
    public static String and_ofd;//删除并添加ofd附件预览功能
    public static String and_screenshot;//是否截屏加密
    public static String file_transfer;//文件转发加密
    public static String filePreview_online;
    public static String and_ignore_update_before;//忽略XX版本之前的版本(含)的更新
    public static boolean img_to_txt;// 图片转文字功能
    public static boolean fileChooserParams_isCapture;// 拍摄文档
    public static boolean wakeupValidate;//小艺唤醒开关
    /**
     * Only the values 0 to 3 are listed; 3 combines the gesture password and fingerprint checks.
     */
    public static int validateType;//唤醒验证方式：0：不验证， 1：手势密码， 2：指纹，3：手势密码+指纹
    public static String appPreLoadUrl;//App预加载url


    public boolean face_live_check;//是否需要活体检测
    public static boolean isRule;//规则中心可以使用
    public String forceupdate;//是否强制更新app
    /**
     * Defaults to "1" until the server config overrides it.
     */
    public String and_download_silent = "1";
    // 是否开启可疑模拟器检测
    public String openSimulatorCheck = "0";

    public String update_notice; //升级说明
    public String update_notice_delay; //非强制升级-暂不升级弹窗时间 for oa
    /**
     * Static, so it starts at 0 until assigned.
     */
    public static int maxCount;
    public String open_qys_threshold;
}
