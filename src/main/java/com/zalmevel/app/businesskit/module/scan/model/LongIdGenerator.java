package com.zalmevel.app.businesskit.module.scan.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes process-wide unique long ids that grow with time: the current time in milliseconds, or
 * one more than the last id when several are made within the same millisecond.
 */
public class LongIdGenerator {
    private static final AtomicLong LAST_ID = new AtomicLong();

    public long generate() {
        while (true) {
            long last = LAST_ID.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
