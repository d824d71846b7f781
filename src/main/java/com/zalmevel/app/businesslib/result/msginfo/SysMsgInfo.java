package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * 系统消息样式
 *
 */
public class SysMsgInfo implements Serializable {

    /**
     * Changing this value breaks deserialization of stored SysMsgInfo instances.
     */
    private static final long serialVersionUID = -8723567867361382627L;

    /**
     * ttClr 标题字体色
     */
    public String ttClr;

    /**
     * ctClr 内容字体色
     */
    public String ctClr;

    /**
     * useThmClr 消息是否使用自定义颜色 1:true 0:false
     */
    public String useThmClr;
}
