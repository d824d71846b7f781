/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.zalmevel.app.imlib.sdk.param;

public class GetLocalMsgParam {


}
