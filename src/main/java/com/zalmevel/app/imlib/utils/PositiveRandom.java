package com.zalmevel.app.imlib.utils;

import java.security.SecureRandom;

/**
 * Source of non-negative random longs, used for request sequence ids.
 */
public class PositiveRandom {

    private final SecureRandom random = new SecureRandom();

    public long nextNonNegative() {
        return random.nextLong() & Long.MAX_VALUE;
    }
}
