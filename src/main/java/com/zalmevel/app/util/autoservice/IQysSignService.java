package com.zalmevel.app.util.autoservice;

/**
 * The electronic signing module of the web view; WebViewDefaultSettings only checks whether it is
 * present.
 */
public interface IQysSignService {
}
