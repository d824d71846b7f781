// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
