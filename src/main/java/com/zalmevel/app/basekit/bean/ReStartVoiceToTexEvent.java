package com.zalmevel.app.basekit.bean;

/**
 * Event: go on converting the queued voice messages to text.
 */
public class ReStartVoiceToTexEvent {
}
