/*
 * Gathers device facts for the monitor checks: search directories taken from PATH, the lines
 * printed by the getprop and mount commands, single system properties read through reflection, and
 * the output of any shell command. Every method is static and shares no state. The process-based
 * readers start a child process, read all of its stdout, destroy it in finally, and return null
 * when anything fails.
 */
package com.zalmevel.app.util.monitor;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class MonitorUtil {

    /**
     * Returns the given entries followed by each PATH directory with a trailing slash, skipping
     * ones already present. For example, {"/sbin/"} with PATH "/system/bin:/sbin" gives {"/sbin/",
     * "/system/bin/"}. Null input gives null, and an unset or empty PATH returns a copy of the
     * input.
     */
    public static String[] getPaths(String strings[]) {

        if (strings == null)
            return null;

        List<String> list = new ArrayList<String>(Arrays.asList(strings));

        String path = System.getenv("PATH");

        if (path == null || "".equals(path))
            return list.toArray(new String[0]);
        String pathSplit[] = path.split(":");
        for (String sPth : pathSplit) {

            if (sPth != null) {
                // The slash is added before the duplicate check, so "/sbin" and "/sbin/" count as
                // one entry, and an empty segment from "::" becomes "/".
                if (!sPth.endsWith("/"))
                    sPth = sPth + "/";
                if (!list.contains(sPth))
                    list.add(sPth);
            }
        }
        return list.toArray(new String[0]);
    }



    /**
     * The \A delimiter makes next return the whole stream as one token, which is then split into
     * lines. Empty output makes next throw, so it returns null, as a failed exec does.
     */
    public static String[] propsReader() {
        InputStream inputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            inputStream = process.getInputStream();
            if (inputStream == null)
                return null;
            Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            return scanner.next().split("\n");
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Same steps as propsReader, applied to the mount command's output.
     */
    public static String[] mountReader() {
        InputStream inputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            inputStream = process.getInputStream();
            if (inputStream == null)
                return null;
            Scanner sc = new Scanner(inputStream).useDelimiter("\\A");
            return sc.next().split("\n");
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Calls the static SystemProperties.get(String) by reflection, so the receiver is null. A
     * missing class or method or a failed call prints the trace and returns null.
     */
    public static String getProperty(String key) {
        String str = null;
        try {
            Object obj = Class.forName("android.os.SystemProperties");
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method method = ((Class) obj).getMethod("get", paramTypes);
            Object[] args = new Object[1];
            args[0] = key;
            obj = method.invoke(null, args);
            if (obj != null)
                str = (String) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the shell's stdout, or null if starting, writing, reading or waiting throws.
     */
    public static String exec(String command) {
        OutputStream os = null;
        InputStream inputStream = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            os = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            // stderr is not read, so the shell sends it nowhere rather than fill its pipe
            os.write("exec 2>/dev/null\n".getBytes());
            os.write(command.getBytes());
            os.write('\n');
            os.flush();
            // Closing stdin ends the shell's input, so the shell can exit after the command. Its
            // output is read before waiting, as a full pipe would keep it from exiting.
            os.close();
            String output = getStrFromBufferInputSteam((BufferedInputStream) inputStream);
            process.waitFor();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (os != null) {

                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }

        }

    }

    /**
     * Reads to the end in 512-byte chunks, decoding each chunk with the default charset. A read
     * error returns what was gathered so far, and null input gives "".
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream in) {
        if (null == in)
            return "";
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        try {
            int count;
            // reads to the end of the stream
            do {
                count = in.read(buffer);
                if (count > 0) {
                    result.append(new String(buffer, 0, count));
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Counts the pieces str splits into around "package:". Null or empty input gives 0.
     */
    public static int getUserAppNum(String str) {//package:com.xxx.xxx
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        String[] strArr = str.split("package:");
        return strArr.length;
    }
}
