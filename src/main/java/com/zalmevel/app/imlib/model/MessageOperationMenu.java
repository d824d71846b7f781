/*
 * Holds one entry of a chat message's operation menu: either a built-in action with a negative
 * func code and a local icon resource, or a configured entry with an icon name, link URL, optional
 * LinkLocal package description and URL parameters. Menus sort by showOrder through compareTo and
 * resolve their icon through getIconUri. They cross Android components as Parcelables, and
 * LinkLocal is written inside the outer parcel, so writeToParcel, readFromParcel and the Parcel
 * constructor of each class must keep one field order.
 */
package com.zalmevel.app.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageOperationMenu implements Comparable<MessageOperationMenu>, Parcelable {

    /**
     * 多文本 文本
     */
    public static final String ATTR_TYPE_TXT = "1";
    /**
     * 多文本 图片
     */
    public static final String ATTR_TYPE_IMG = "2";
    /**
     * 多文本语音音频
     */
    public static final String ATTR_TYPE_MEDIA = "3";
    /**
     * 多文本附件
     */
    public static final String ATTR_TYPE_FILE = "4";
    /**
     * 多文本编辑类消息(协作文档)
     */
    public static final String ATTR_TYPE_ENTITY_DOCUMENT = "7";
    /**
     * 多文本折叠消息
     */
    public static final String ATTR_TYPE_ENTITY_FOLD = "8";

    //主要区分菜单类型
    public static final int MESSAGE_OPERATION_FUNC_OPEN_LINK = 1;//打开链接
    //新页面打开
    public static final int MESSAGE_OPERATION_FUNC_OPEN_LINK_NEW = 2;//打开链接
    //系统默认
    public static final int MESSAGE_OPERATION_FUNC_COPY = -1;//复制
    /**
     * Built-in actions use negative codes and link actions use positive ones, so a func value
     * alone tells which kind of entry this is.
     */
    public static final int MESSAGE_OPERATION_FUNC_TRANSMIT = -2;//转发
    public static final int MESSAGE_OPERATION_FUNC_REPLY = -3;//回复
    public static final int MESSAGE_OPERATION_FUNC_CITE = -4;//引用
    public static final int MESSAGE_OPERATION_FUNC_ATTENTION = -5;//关注
    public static final int MESSAGE_OPERATION_FUNC_TODO = -6;//待办
    public static final int MESSAGE_OPERATION_FUNC_REVOKE = -7;//撤回
    public static final int MESSAGE_OPERATION_FUNC_DELETE = -8;//删除
    public static final int MESSAGE_OPERATION_FUNC_MULTIPLE = -9;//多选
    public static final int MESSAGE_OPERATION_FUNC_ARRANGE = -10;//整理
    public static final int MESSAGE_OPERATION_FUNC_MEMO = -11;//备忘
    public static final int MESSAGE_OPERATION_FUNC_SHARE = -12;//分享
    public static final int MESSAGE_OPERATION_FUNC_ARRIVED = -13;//已阅
    public static final int MESSAGE_OPERATION_FUNC_EXPRESSION = -14;//表情回应
    public static final int MESSAGE_OPERATION_FUNC_TRANS_WORD = -15;//转发至文档
    /**
     * This code is out of sequence with its neighbours. Codes are compared as plain ints, so any
     * new code must not reuse a value already listed here, including -100 and -101.
     */
    public static final int MESSAGE_OPERATION_FUNC_TRANS_TO_COLLABORATIVE_DOCUMENT = -23;//转发至协作文档
    public static final int MESSAGE_OPERATION_FUNC_RETRY = -16;//重试
    public static final int MESSAGE_OPERATION_FUNC_TOPIC = -17;//发话题
    public static final int MESSAGE_OPERATION_FUNC_TOP = -18;//置顶
    public static final int MESSAGE_OPERATION_FUNC_TRANSLATE = -19;//翻译
    /**
     * These two codes sit well apart from the contiguous range of built-in actions.
     */
    public static final int MESSAGE_OPERATION_FUNC_SELECT_ALL = -100;//全选
    public static final int MESSAGE_OPERATION_FUNC_HIDE = -101;//隐藏菜单
    //稍后处理
    public static final int MESSAGE_OPERATION_FUNC_LATER_DEAL = -20;//稍后处理
    //表情回应
    public static final int MESSAGE_OPERATION_FUNC_EMOJI_REPLY = -21;//表情统计
    //添加问答
    public static final int MESSAGE_OPERATION_FUNC_ADD_ANSWER = -22;//添加问答
    //显示类型0:常显，1:在选中显示菜单内显示
    private int showType;
    //插入方法主要根据不同插入方法获取api调用时使用的方法
    private String instructId;
    //打开方式 -1启动外部应用;0:h5应用;1:非h5应用
    private int openMode;
    //scene:5 单人聊天和群聊
    //scene:6 单聊
    //scene:7 群聊
    private int unInChat;
    //主要用于与菜单id做对应
    private String menuSign;
    //call/获取的三个参数某一个
    private String menuCode;
    //是否在长按菜单中显示
    private int useInDetail;
    //单聊，群聊，应用详情用
    private String id;
    private String name;//menu_name
    private String icon;
    //本地icon
    private int localIcon;
    //func 对应消息菜单功能id，与linkUrl二选一有值。 -1为该文件系统功能，不能再用来配置菜单。必须用localicon，并利用该节点值设置点击后先后逻辑。
    private int func;
    //attr:["1","2"] 可以支持的消息类型 attr=="0"全消息类型
    private String[] attr;
    //func 对应消息菜单功能id，与linkUrl二选一有值。 -1为该文件系统功能，不能再用来配置菜单。必须用localicon，并利用该节点值设置点击后先后逻辑。
    private String linkUrl;
    //本地链接具体定义
    private LinkLocal linkLocal;
    //菜单排序从0，. showorder顺序显示，如果为空或相同（后面按接口返回顺序）
    private int showOrder;
    //多选时消息菜单分组ID
    private ArrayList<String> groupDetail;
    //选择消息时是否适合多选标志位 1是 0否
    private int multiSelect;
    //增加一个菜单的appMenuId
    private String chatAttr;
    /**
     * Parceled last through writeTypedList and rebuilt with MenuParam.CREATOR, so it comes back as
     * an ArrayList, or as null when null was written.
     */
    private List<MenuParam> urlParam;

    public List<MenuParam> getUrlParam() {
        return urlParam;
    }

    public void setUrlParams(List<MenuParam> urlParam) {
        this.urlParam = urlParam;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getUseInDetail() {
        return useInDetail;
    }

    public void setUseInDetail(int useInDetail) {
        this.useInDetail = useInDetail;
    }

    public int getUnInChat() {
        return unInChat;
    }

    public void setUnInChat(int unInChat) {
        this.unInChat = unInChat;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public String getInstructId() {
        return instructId;
    }

    public void setInstructId(String instructId) {
        this.instructId = instructId;
    }

    /**
     * Builds a built-in entry with only name, local icon resource, func code and order set. icon
     * stays null, so getIconUri falls back to localIcon when that is non-zero.
     */
    public MessageOperationMenu(String name, int localIcon, int func, int showOrder) {
        this.name = name;
        this.localIcon = localIcon;
        this.func = func;
        this.showOrder = showOrder;
    }

    /**
     * Same as the four-argument constructor, but also marks the entry disabled.
     */
    public MessageOperationMenu(String name, int localIcon, int func, int showOrder, boolean disable) {
        this(name, localIcon, func, showOrder);
        this.disable = disable;
    }

    /**
     * Set only by the five-argument constructor, since there is no setter. writeToParcel does not
     * carry it, so a parceled copy reads false.
     */
    private boolean disable;

    public boolean isDisable() {
        return disable;
    }

    /**
     * Builds a configured entry. localIcon stays 0, so if icon is empty too, getIconUri returns
     * the empty Uri.
     */
    public MessageOperationMenu(String id, String name, String icon, int func, String[] attr, String linkUrl, int showOrder, String chatAttr) {
        super();
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.func = func;
        this.attr = attr;
        this.linkUrl = linkUrl;
        this.showOrder = showOrder;
        this.chatAttr = chatAttr;
    }

    /**
     * Leaves every field at its default, so callers fill it through the setters.
     */
    public MessageOperationMenu() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFunc() {
        return func;
    }

    public String getMenuSign() {
        return menuSign;
    }

    public void setMenuSign(String menuSign) {
        this.menuSign = menuSign;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public String[] getAttr() {
        return attr;
    }

    public void setAttr(String[] attr) {
        this.attr = attr;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public LinkLocal getLinkLocal() {
        return linkLocal;
    }

    public void setLinkLocal(LinkLocal linkLocal) {
        this.linkLocal = linkLocal;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public int getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(int localIcon) {
        this.localIcon = localIcon;
    }

    public int getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(int multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getChatAttr() {
        return chatAttr;
    }

    public void setChatAttr(String chatAttr) {
        this.chatAttr = chatAttr;
    }

    /**
     * These strings, like groupDetail, multiSelect and chatAttr, are set only through setters.
     * They do not appear in toString or in the parcel layout, so they read back as null after a
     * parcel round trip.
     */
    private String nameI18n;
    private String groupMark;
    private String groupMarkClosed;
    private String modMsg;
    private String wShow;

    public String getNameI18n() {
        return nameI18n;
    }

    public void setNameI18n(String nameI18n) {
        this.nameI18n = nameI18n;
    }

    public String getGroupMark() {
        return groupMark;
    }

    public void setGroupMark(String groupMark) {
        this.groupMark = groupMark;
    }

    public String getGroupMarkClosed() {
        return groupMarkClosed;
    }

    public void setGroupMarkClosed(String groupMarkClosed) {
        this.groupMarkClosed = groupMarkClosed;
    }

    public String getModMsg() {
        return modMsg;
    }

    public void setModMsg(String modMsg) {
        this.modMsg = modMsg;
    }

    public String getwShow() {
        return wShow;
    }

    public void setwShow(String wShow) {
        this.wShow = wShow;
    }

    public ArrayList<String> getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(ArrayList<String> groupDetail) {
        this.groupDetail = groupDetail;
    }

    public void onSelected(UIMessage message) {

    }

    /**
     * The remote icon wins over the local one. For example, an entry with icon "x" and localIcon 5
     * yields the URL built from "x", and resource 5 is used only when icon is null or empty.
     */
    public Uri getIconUri() {
        if (!TextUtils.isEmpty(icon)) {
            // NewAPIConst.getPhotoUrl turns the icon string into a full URL before it is parsed.
            return Uri.parse(NewAPIConst.getPhotoUrl(icon, null));
        } else if (localIcon != 0) {
            return ResourcesUtils.resourceIdToUri(localIcon);
        } else {
            // With neither source, this returns a Uri parsed from an empty string instead of null,
            // so callers need no null check.
            return Uri.parse("");
        }
    }

    /**
     * Sorts in ascending showOrder. For example, orders 3 and 1 compare as 1, so the entry with 1
     * comes first. Equal orders and a null argument give 0, so a stable sort such as
     * Collections.sort keeps the input order for ties. A sorted set would treat two menus with the
     * same showOrder as duplicates.
     */
    @Override
    public int compareTo(MessageOperationMenu menu) {
        if (menu == null) {
            return 0;
        }
        if (this.showOrder > menu.getShowOrder()) {
            return 1;
        }
        if (this.showOrder < menu.getShowOrder()) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Prints attr through Arrays.toString so the array's contents show, or "null" when the
        // array is null.
        return "MessageOperationMenu{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", localIcon=" + localIcon +
                ", func=" + func +
                ", attr=" + Arrays.toString(attr) +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkLocal=" + linkLocal +
                ", showOrder=" + showOrder +
                ",menuSign=" + menuSign +
                ",menuCode=" + menuCode +
                ",showType=" + showType +
                ",instructId=" + instructId +
                ",openMode=" + openMode +
                ",unInChat=" + unInChat +
                ",useInDetail=" + useInDetail +
                '}';
    }


    /**
     * Describes a locally packaged page for a menu entry. SerializedName maps the lower-case JSON
     * keys to these camel-case fields, and version and param keep their own names.
     */
    public static class LinkLocal implements Parcelable {

        @SerializedName("localid")
        private String localId;
        @SerializedName("zipfile")
        private String zipFile;
        private String version;
        @SerializedName("minversion")
        private String minVersion;
        @SerializedName("indexpage")
        private String indexPage;
        private String param;
        @SerializedName("baseurl")
        private String baseUrl;

        public String getLocalId() {
            return localId;
        }

        public void setLocalId(String localId) {
            this.localId = localId;
        }

        public String getZipFile() {
            return zipFile;
        }

        public void setZipFile(String zipFile) {
            this.zipFile = zipFile;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMinVersion() {
            return minVersion;
        }

        public void setMinVersion(String minVersion) {
            this.minVersion = minVersion;
        }

        public String getIndexPage() {
            return indexPage;
        }

        public void setIndexPage(String indexPage) {
            this.indexPage = indexPage;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Seven strings are written in a fixed order. readFromParcel and the Parcel
            // constructor read them back in the same order, so any added field must go into all
            // three places at the same position.
            dest.writeString(this.localId);
            dest.writeString(this.zipFile);
            dest.writeString(this.version);
            dest.writeString(this.minVersion);
            dest.writeString(this.indexPage);
            dest.writeString(this.param);
            dest.writeString(this.baseUrl);
        }

        /**
         * Overwrites this instance in place, while the Parcel constructor builds a new one. Both
         * consume exactly the seven strings written above.
         */
        public void readFromParcel(Parcel source) {
            this.localId = source.readString();
            this.zipFile = source.readString();
            this.version = source.readString();
            this.minVersion = source.readString();
            this.indexPage = source.readString();
            this.param = source.readString();
            this.baseUrl = source.readString();
        }

        public LinkLocal() {
        }

        protected LinkLocal(Parcel in) {
            this.localId = in.readString();
            this.zipFile = in.readString();
            this.version = in.readString();
            this.minVersion = in.readString();
            this.indexPage = in.readString();
            this.param = in.readString();
            this.baseUrl = in.readString();
        }

        /**
         * Parcelable needs this CREATOR to rebuild instances. The outer class's readParcelable
         * call locates it after reading the class name.
         */
        public static final Creator<LinkLocal> CREATOR = new Creator<LinkLocal>() {
            @Override
            public LinkLocal createFromParcel(Parcel source) {
                return new LinkLocal(source);
            }

            @Override
            public LinkLocal[] newArray(int size) {
                return new LinkLocal[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as a fixed sequence of strings, ints, an array, a nested parcelable
        // and a typed list. Both readers below must consume them in exactly this order, because a
        // mismatch raises no error and only shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeInt(this.localIcon);
        dest.writeInt(this.func);
        // writeStringArray records a length of -1 for a null array, and createStringArray turns
        // that back into null.
        dest.writeStringArray(this.attr);
        dest.writeString(this.linkUrl);
        // writeParcelable writes the class name before the LinkLocal data, so a null linkLocal is
        // allowed and reads back as null.
        dest.writeParcelable(this.linkLocal, flags);
        dest.writeInt(this.showOrder);
        dest.writeString(this.menuSign);
        dest.writeString(this.menuCode);
        dest.writeString(this.instructId);
        dest.writeInt(this.openMode);
        dest.writeInt(this.unInChat);
        dest.writeInt(this.useInDetail);
        dest.writeInt(this.showType);
        dest.writeTypedList(this.urlParam);
    }

    /**
     * Refills this instance from a parcel, with the same steps as the Parcel constructor. Keep
     * both in step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.icon = source.readString();
        this.localIcon = source.readInt();
        this.func = source.readInt();
        this.attr = source.createStringArray();
        this.linkUrl = source.readString();
        // LinkLocal's class loader resolves the class name that writeParcelable stored.
        this.linkLocal = source.readParcelable(LinkLocal.class.getClassLoader());
        this.showOrder = source.readInt();
        this.menuSign = source.readString();
        this.menuCode = source.readString();
        this.instructId = source.readString();
        this.openMode = source.readInt();
        this.unInChat = source.readInt();
        this.useInDetail = source.readInt();
        this.showType = source.readInt();
        this.urlParam = source.createTypedArrayList(MenuParam.CREATOR);
    }

    /**
     * Used by CREATOR. It repeats readFromParcel step for step rather than calling it.
     */
    protected MessageOperationMenu(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.localIcon = in.readInt();
        this.func = in.readInt();
        this.attr = in.createStringArray();
        this.linkUrl = in.readString();
        this.linkLocal = in.readParcelable(LinkLocal.class.getClassLoader());
        this.showOrder = in.readInt();
        this.menuSign = in.readString();
        this.menuCode = in.readString();
        this.instructId = in.readString();
        this.openMode = in.readInt();
        this.unInChat = in.readInt();
        this.useInDetail = in.readInt();
        this.showType = in.readInt();
        this.urlParam = in.createTypedArrayList(MenuParam.CREATOR);
    }

    /**
     * Android's Parcel API finds this field by name to recreate menus and arrays of menus.
     */
    public static final Creator<MessageOperationMenu> CREATOR = new Creator<MessageOperationMenu>() {
        @Override
        public MessageOperationMenu createFromParcel(Parcel source) {
            return new MessageOperationMenu(source);
        }

        @Override
        public MessageOperationMenu[] newArray(int size) {
            return new MessageOperationMenu[size];
        }
    };
}
