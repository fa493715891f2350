/*
 * Static front end that sends formatted messages and exception stack traces to one shared LogSink
 * chosen at run time. The public methods map to numeric levels: info is 0, warn is 2, and error
 * and logError are 3. Two private dispatchers turn the level into a call on the matching sink
 * method. The shared sink is read and replaced only under the class lock, through getLogger and
 * setLogger.
 */
package com.tencent.bugly.symtabtool.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * 日志输出类
 * <p/>
 */
public final class Logger {

    /**
     * 日志输出引擎
     */
    private static LogSink logger = null;

    /**
     * 获取日志输出引擎
     *
     * @return 当前日志引擎
     * @see LogSink
     * @see Logger#setLogger(LogSink)
     */
    private synchronized static LogSink getLogger() {
        return logger;
    }

    /**
     * 设置日志输出引擎
     *
     * @param ls 需要设置的日志引擎
     * @see LogSink
     * @see Logger#getLogger()
     */
    public synchronized static void setLogger(LogSink ls) {
        // Along with installing the sink, every call sets the file.encoding system property to
        // UTF-8.
        System.setProperty("file.encoding", "UTF-8");
        logger = ls;
    }

    /**
     * 根据对应的等级输出日志，日志支持desc
     *
     * @param logLevel 日志级别（0 info，1 debug，2 warn，3 error）
     * @return true 成功，false 失败
     */

    private static boolean logWithLevel(int logLevel, String desc, Object... args) {
        // If no sink is set, a fresh ConsoleLogger is built for each call, so messages are not
        // dropped.
        LogSink ls = getLogger();
        if(ls== null) {
            ls= new ConsoleLogger();
        }

        // A null message is logged as the literal text null. Formatting is skipped when no
        // arguments are given, so a lone message with % signs goes out unchanged: info("100%")
        // prints 100%, while info("%d%%", 5) prints 5%.
        if (desc == null) {
            desc = "null";
        } else if (args != null && args.length != 0) {
            // Locale.US keeps number formatting the same on every machine, for example a decimal
            // point rather than a comma.
            desc = String.format(Locale.US, desc, args);
        }
        boolean result = true;
        switch (logLevel) {
            case 0:
                ls.info(desc);
                break;
            case 1:
                ls.debug(desc);
                break;
            case 2:
                ls.warn(desc);
                break;
            case 3:
                ls.error(desc);
                break;
            // Levels outside 0..3 write nothing and report false to the caller.
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 根据对应的等级输出异常信息
     *
     * @param logLevel 日志级别（0 info，1 debug，2 warn，3 error）
     * @return true 成功，false 失败
     */

    private static boolean logThrowable(int logLevel, Throwable tr) {
        LogSink ls = getLogger();
        if(ls== null) {
            ls= new ConsoleLogger();
        }

        // A null throwable gives an empty message, which is still passed to the sink.
        String desc = stackTraceToString(tr);
        boolean result = true;
        switch (logLevel) {
            case 0:
                ls.info(desc);
                break;
            case 1:
                ls.debug(desc);
                break;
            case 2:
                ls.warn(desc);
                break;
            case 3:
                ls.error(desc);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }


    public static boolean info(String desc, Object... args) {
        return logWithLevel(0, desc, args);
    }


    /**
     * Stack traces always go out at level 3, the error level.
     */
    public static boolean logError(Throwable tr) {
        return logThrowable(3, tr);
    }

    public static boolean warn(String desc, Object... args) {
        return logWithLevel(2, desc, args);
    }


    public static boolean error(String desc, Object... args) {
        return logWithLevel(3, desc, args);
    }


    /**
     * private function
     */
    private static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        try {
            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            return stringWriter.getBuffer().toString();
        } catch (Throwable e) {
            // A failure while capturing a trace is itself logged at warn level through
            // logThrowable; the direct printStackTrace runs only if that call reports false.
            if (!logThrowable(2, e)) {
                e.printStackTrace();
            }
            // The caller then receives the text fail in place of the trace.
            return "fail";
        }
    }

}
