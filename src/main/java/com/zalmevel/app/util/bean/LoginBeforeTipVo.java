package com.zalmevel.app.util.bean;

/**
 * The notice ("tip") the server sends with the pre-login configuration. Nothing reads its fields
 * yet, so none are mapped.
 */
public class LoginBeforeTipVo {
}
