/*
 * Writes timestamped log lines: log, logMessage, info and e go to standard output, while error and
 * showError go to standard error. Each one passes through print, which prefixes the local time as
 * hours, minutes, seconds and milliseconds.
 */
package seldanex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's log: one line per message on standard output, errors on standard error.
 */
public class AppLog {

    public static void log(String msg) {
        print(System.out, msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void info(String msg) {
        log(msg);
    }

    public static void e(String msg) {
        log(msg);
    }

    public static void error(String msg) {
        print(System.err, msg);
    }

    public static void showError(String msg) {
        error(msg);
    }

    private static void print(java.io.PrintStream out, String msg) {
        out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + msg);
    }
}
