package com.zalmevel.app.imkit.keyboard.interfaces;

/**
 * Receives the result of a hold-to-talk recording.
 */
public interface RecordListener {
    void onStartRecord();

    /** A voice message was recorded: file path and length in milliseconds. */
    void onFinishRecord(String path, int durationMs);

    /** The recording was turned into text, to be sent as a text message. */
    void onFinishRecordVoiceToText(String text);

    /** The recording dialog was shown (true) or dismissed (false). */
    void onDialogShow(boolean show);
}
