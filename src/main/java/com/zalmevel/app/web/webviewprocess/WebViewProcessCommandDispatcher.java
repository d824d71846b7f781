package com.zalmevel.app.web.webviewprocess;

public class WebViewProcessCommandDispatcher {
}
