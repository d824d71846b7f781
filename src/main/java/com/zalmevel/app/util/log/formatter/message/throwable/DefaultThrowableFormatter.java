/*
 * Turns a throwable's printStackTrace output into a string through a StringWriter; null gives "".
 */
package com.zalmevel.app.util.log.formatter.message.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The full stack trace, causes included.
 */
public class DefaultThrowableFormatter implements ThrowableFormatter {

    @Override
    public String format(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Pushes any buffered text into the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }
}
