package com.lorsalia.sdk.net.model;

/**
 * Ink operations of an XDA seal.
 */
public enum QYSXdaOperator {
    ADDINK,
    COMPLETEINK
}
