/*
 * Serializable result object that bundles message-related configuration into nested section
 * objects and a few scalar fields. Most sections are created when the object is constructed, so
 * their getters return an empty but usable object before any data is filled in. Callers read or
 * fill that object in place, or replace the whole section where a setter exists.
 */
package com.zalmevel.app.businesslib.result;

import com.zalmevel.app.businesslib.result.msginfo.AiConfig;
import com.zalmevel.app.businesslib.result.msginfo.AppNotice;
import com.zalmevel.app.businesslib.result.msginfo.ChatInfo;
import com.zalmevel.app.businesslib.result.msginfo.ClientUc;
import com.zalmevel.app.businesslib.result.msginfo.DingInfo;
import com.zalmevel.app.businesslib.result.msginfo.FileInfo;
import com.zalmevel.app.businesslib.result.msginfo.MsgGroupInfo;
import com.zalmevel.app.businesslib.result.msginfo.SysMsgInfo;
import com.zalmevel.app.businesslib.result.msginfo.WatermarkInfo;
import com.zalmevel.app.imlib.model.SingleChatItem;

import java.io.Serializable;
import java.util.List;

public class GetMsgInfo implements Serializable {
    /**
     * Kept fixed so serialized forms stay readable across compatible edits to the class; changing
     * it makes older serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1336309624954765771L;
    private String functionSwitch;
    private String deployEnv; //配置环境
    /**
     * An int, so it reads 0 until setSysCross assigns another value.
     */
    private int sysCross; //是否是跨系统
    private DingInfo dingInfo=new DingInfo();

    /**
     * Public, unlike the other sections, so code may read or replace it directly instead of going
     * through getChatInfo and setChatInfo.
     */
    public ChatInfo chatInfo=new ChatInfo();

    /**
     * Exposed here through a getter alone, so the instance built at construction is the one
     * callers update.
     */
    private MsgGroupInfo groupInfo=new MsgGroupInfo();
    private FileInfo fileInfo=new FileInfo();
    private WatermarkInfo watermarkInfo=new WatermarkInfo();
    private AiConfig aiConfig=new AiConfig();
    private ClientUc clientUc=new ClientUc();
    private SysMsgInfo sysMsgInfo=new SysMsgInfo();
    /**
     * Starts null and is handed out as the same list reference, so callers must handle null, and
     * any change they make to the list shows through this object.
     */
    private List<SingleChatItem> singleChatTypes;
    /**
     * Starts null, unlike the sections built above, until setAppNotice is called.
     */
    private AppNotice appNotice;


    public AppNotice getAppNotice() {
        return appNotice;
    }

    public void setAppNotice(AppNotice appNotice) {
        this.appNotice = appNotice;
    }

    public SysMsgInfo getSysMsgInfo() {
        return sysMsgInfo;
    }


    public AiConfig getAiConfig() {
        return aiConfig;
    }

    public List<SingleChatItem> getSingleChatTypes() {
        return singleChatTypes;
    }

    public void setFunctionSwitch(String functionSwitch) {
        this.functionSwitch = functionSwitch;
    }

    public String getFunctionSwitch() {
        return functionSwitch;
    }

    public String getDeployEnv() {
        return deployEnv;
    }

    public void setDeployEnv(String deployEnv) {
        this.deployEnv = deployEnv;
    }

    public DingInfo getDingInfo() {
        return dingInfo;
    }

    public void setDingInfo(DingInfo dingInfo) {
        this.dingInfo = dingInfo;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public MsgGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public WatermarkInfo getWatermarkInfo() {
        return watermarkInfo;
    }

    public void setWatermarkInfo(WatermarkInfo watermarkInfo) {
        this.watermarkInfo = watermarkInfo;
    }

    public int getSysCross() {
        return sysCross;
    }

    public void setSysCross(int sysCross) {
        this.sysCross = sysCross;
    }

    public ClientUc getClientUc() {
        return clientUc;
    }

    public void setClientUc(ClientUc clientUc) {
        this.clientUc = clientUc;
    }
}
