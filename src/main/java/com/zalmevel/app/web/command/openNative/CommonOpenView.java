/*
 * Supplies one fixed string constant through a static accessor that has no state and takes no
 * input.
 */
package com.zalmevel.app.web.command.openNative;

public class CommonOpenView {

    /**
     * 提供公钥
     */
    public static String getView() {
        // The literal is returned unchanged on every call, so all callers get an identical value
        // and nothing here builds or checks it.
        String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoR7JpArC13dgbSQrf1Ac8TGGyHKbjsBBAxce+9OufCrkmjPEyRUGqDYUsEQaqPr2prKfxnxhsGhIko4zwDDuRiaLgV0Xjb1tsJM7djQ3PUizSbqTf/5r7r44k1glY8xwYIM18AMo4WAU/rkZHA6OzOOVraDjzzLVd7fO5BBYpYnpMZBEJPV9orl/dHn7eux5MVagMJIm4QkIAhmaxqG/ASzF9dGsUnRjuCI85ognCqZO1RW6/JVXPtbp+WDqPC/9PTtBzl5WBWNyf+nixDmcUWWoCdtb3xrlq8Y2PueM/HviryA/iNFRnlC0YjQIvmGE19cf8ObC66inP2FoSRz6BwIDAQAB";
        return key;
    }



}
