package com.zalmevel.app.util;

/**
 * Kind of a local file, chosen from its MIME type, for opening it in the right viewer.
 */
public enum FileType {
    TEXT,
    VIDEO,
    AUDIO,
    IMAGE,
    OFD
}
