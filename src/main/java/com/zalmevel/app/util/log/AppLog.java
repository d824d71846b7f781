/*
 * Static logging facade that forwards v, d, i, w, e, log and json calls to one Logger built by
 * init. While the private openLog flag is false, its initial value, every public log method
 * returns at once without touching the logger. Short overloads fill in a null tag or throwable and
 * call the full form. That form reads sLogger and forwards only when it is non-null, so messages
 * logged before init are dropped. showLargeLog splits long text into several error-level calls.
 */
package com.zalmevel.app.util.log;

import com.zalmevel.app.util.log.printer.Printer;
import com.zalmevel.app.util.log.printer.PrinterSet;

/**
 * 对外使用类.
 */
public class AppLog {
    /**
     * Package-visible, like sLogConfiguration and sIsInitialized, so other classes in this package
     * can read the printer set built by init.
     */
    static Printer sPrinter;
    /**
     * Checked first by each logging method, including the delegating overloads, so no work is done
     * while it is false.
     */
    private static boolean openLog = false;
    static LogConfiguration sLogConfiguration;
    static boolean sIsInitialized = false;
    /**
     * Assigned only in init; each full-form method copies it into a local before use.
     */
    private static Logger sLogger;

    private AppLog() {
    }

    // =====================<Initialization>===========================================================================
    public static void init(boolean isDebug, LogConfiguration pLogConfiguration, Printer... printers) {
        // A repeat call is not refused: after the message, the configuration, printer set and
        // logger are all replaced.
        if (sIsInitialized) {
            System.out.println("WeLog is already initialized, do not initialize again");
        }
        // The flag is set before the configuration is checked, so a call that throws below still
        // leaves it true.
        sIsInitialized = true;

        if (pLogConfiguration == null) {
            throw new IllegalArgumentException(
                    "Please specify a LogConfiguration");
        }

        sLogConfiguration = pLogConfiguration;

        // All given printers are wrapped in one PrinterSet, which the Logger receives together
        // with the configuration and isDebug.
        sPrinter = new PrinterSet(printers);
        sLogger = new Logger(sLogConfiguration, sPrinter, isDebug);
    }

    /**
     * Initialization check; currently does nothing.
     */
    static void assertInitialization() {

    }

    // =======================<Initialization>=========================================================================
    // =======================<< Basic Log Method >>===================================================================
    public static void v(String msg) {
        // Each short v form supplies a null tag or throwable and ends in v(tag, msg, throwable),
        // the only v form that reaches the logger.
        if(!openLog) return;
        v(null, msg);
    }

    public static void v(String msg, boolean extraLog) {
        if(!openLog) return;
        v(null, msg);
    }

    public static void v(String tag, String msg) {
        if(!openLog) return;
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, boolean extraLog) {
        if(!openLog) return;
        v(tag, msg, null);
    }

    public static void v(String msg, Throwable throwable) {
        if(!openLog) return;
        v(null, msg, throwable);
    }

    public static void v(String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        v(null, msg, throwable);
    }


    public static void v(String tag, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        // Reading sLogger once into a local keeps the null check and the call on the same object
        // even if init replaces the field in between.
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.v(tag, msg, throwable);
        }
    }

    public static void v(String tag, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.v(tag, msg, throwable);
        }
    }

    public static void d(String msg) {
        if(!openLog) return;
        // Passes a null tag; how a missing tag is printed is left to Logger.
        d(null, msg);
    }

    public static void d(String msg, boolean extraLog) {
        if(!openLog) return;
        d(null, msg);
    }

    public static void d(String tag, String msg) {
        if(!openLog) return;
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, boolean extraLog) {
        if(!openLog) return;
        d(tag, msg, null);
    }

    public static void d(String msg, Throwable throwable) {
        if(!openLog) return;
        d(null, msg, throwable);
    }

    public static void d(String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        d(null, msg, throwable);
    }


    public static void d(String tag, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        // Before init, sLogger is null and the message is silently dropped.
        if (pLogger != null) {
            pLogger.d(tag, msg, throwable);
        }
    }

    public static void d(String tag, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.d(tag, msg, throwable);
        }
    }

    public static void i(String msg) {
        if(!openLog) return;
        // Same delegation as v and d, ending at i(tag, msg, throwable).
        i(null, msg);
    }

    public static void i(String msg, boolean extraLog) {
        if(!openLog) return;
        i(null, msg);
    }

    public static void i(String tag, String msg) {
        if(!openLog) return;
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, boolean extraLog) {
        if(!openLog) return;
        i(tag, msg, null);
    }

    public static void i(String msg, Throwable throwable) {
        if(!openLog) return;
        i(null, msg, throwable);
    }

    public static void i(String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        i(null, msg, throwable);
    }


    public static void i(String tag, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.i(tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.i(tag, msg, throwable);
        }
    }

    public static void w(String msg) {
        if(!openLog) return;
        // Same delegation, ending at w(tag, msg, throwable), which forwards to Logger.w.
        w(null, msg);
    }

    public static void w(String msg, boolean extraLog) {
        if(!openLog) return;
        w(null, msg);
    }

    public static void w(String tag, String msg) {
        if(!openLog) return;
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, boolean extraLog) {
        if(!openLog) return;
        w(tag, msg, null);
    }

    public static void w(String msg, Throwable throwable) {
        if(!openLog) return;
        w(null, msg, throwable);
    }

    public static void w(String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        w(null, msg, throwable);
    }


    public static void w(String tag, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.w(tag, msg, throwable);
        }
    }

    public static void w(String tag, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.w(tag, msg, throwable);
        }
    }

    public static void e(String msg) {
        if(!openLog) return;
        // Error level is also what showLargeLog uses for every chunk it prints.
        e(null, msg);
    }

    public static void e(String msg, boolean extraLog) {
        if(!openLog) return;
        e(null, msg);
    }

    public static void e(String tag, String msg) {
        if(!openLog) return;
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, boolean extraLog) {
        if(!openLog) return;
        e(tag, msg, null);
    }

    public static void e(String msg, Throwable throwable) {
        if(!openLog) return;
        e(null, msg, throwable);
    }

    public static void e(String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        e(null, msg, throwable);
    }


    public static void e(String tag, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger =  sLogger;
        if (pLogger != null) {
            pLogger.e(tag, msg, throwable);
        }
    }

    public static void e(String tag, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger =  sLogger;
        if (pLogger != null) {
            pLogger.e(tag, msg, throwable);
        }
    }

    public static void log(int type, String msg) {
        if(!openLog) return;
        // type is passed through unchanged to Logger.log together with a null tag.
        log(null, type, msg);
    }

    public static void log(int type, String msg, boolean extraLog) {
        if(!openLog) return;
        log(null, type, msg);
    }

    public static void log(String tag, int type, String msg) {
        if(!openLog) return;
        log(tag, type, msg, null);
    }

    public static void log(String tag, int type, String msg, boolean extraLog) {
        if(!openLog) return;
        log(tag, type, msg, null);
    }

    public static void log(int type, String msg, Throwable throwable) {
        if(!openLog) return;
        log(null, type, msg, throwable);
    }

    public static void log(int type, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        log(null, type, msg, throwable);
    }

    public static void log(String tag, int type, String msg, Throwable throwable) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            // Unlike the fixed-level methods, the caller-supplied type decides how Logger.log
            // handles the message.
            pLogger.log(tag, type, msg, throwable);
        }
    }

    public static void log(String tag, int type, String msg, Throwable throwable, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.log(tag, type, msg, throwable);
        }
    }
    // =======================<< Special Log Method >>=================================================================

    /**
     * Print the string 'json' as json, without a tag.
     *
     * @param json string to print
     */
    public static void json(String json) {
        if(!openLog) return;
        json(null, json);
    }

    /**
     * Print the string 'json' as json, without a tag.
     *
     * @param json string to print
     */
    public static void json(String json, boolean extraLog) {
        if(!openLog) return;
        json(null, json);
    }

    public static void json(String tag, String json) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            // Hands the raw string to Logger.json; json has no throwable form.
            pLogger.json(tag,json);
        }
    }

    public static void json(String tag, String json, boolean extraLog) {
        if(!openLog) return;
        assertInitialization();
        Logger pLogger = sLogger;
        if (pLogger != null) {
            pLogger.json(tag,json);
        }
    }


    /**
     * 分段打印超长log
     */
    public static void showLargeLog(String msg, int size, String tag) {
        if(!openLog) return;
        // Example with 25 characters and size 10: characters 0 to 9 are logged, and 15 remain,
        // more than 10, so the rest recurses, logging 10 and then the last 5, three calls in all.
        // msg must be non-null and size greater than zero, since each step removes size characters
        // from the front.
        if (msg.length() > size) {
            e(tag, msg.substring(0, size));
            // When size or fewer characters remain, they go out as the last chunk without further
            // recursion.
            if (msg.length() - size > size) {
                showLargeLog(msg.substring(size, msg.length()), size, tag);
            }else{
                e(tag, msg.substring(size, msg.length()));
            }

        } else {
            e(tag, msg);
        }
    }


}
