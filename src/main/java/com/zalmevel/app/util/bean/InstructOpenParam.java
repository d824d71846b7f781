/*
 * Plain holder with no logic; callers fill and read its public fields directly.
 */
package com.zalmevel.app.util.bean;

public class InstructOpenParam {
    /**
     * 页面类型
     */
    public String pageType;
    /**
     * 指令的title
     */
    public String title;
    /**
     * 原始data，需要根据指令类型解析
     */
    public String data;
}
