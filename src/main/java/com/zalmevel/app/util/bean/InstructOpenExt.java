/*
 * Public-field holder pairing an open mode with a parameter string.
 */
package com.zalmevel.app.util.bean;

public class InstructOpenExt  {
    public String openMode;
    public String paramStr;
}
