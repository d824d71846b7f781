package com.jaltenia.sdk.mobilecert.util;

/**
 * The certificate environment the app runs against. Certificates are stored with the
 * environment they were issued in, so that one environment's certificates are not used in
 * another.
 */
public final class GWGloableEnvUtil {

    public enum Env {
        PRODUCTION,
        TEST,
        DEVELOP
    }

    private static Env currentEnv = Env.PRODUCTION;

    private GWGloableEnvUtil() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env == null ? Env.PRODUCTION : env;
    }
}
