/*
 * Writes each log message to standard output on its own line, after a tag that names its level;
 * Logger falls back to this sink whenever no sink has been installed.
 */
package com.tencent.bugly.symtabtool.common.utils;

/**
 * 控制台输出
 * <p/>
 * 
 */
public final class ConsoleLogger implements LogSink {
    @Override
    public final void info(String msg) {
    	System.out.print("[SymtabTool-I] ");
        System.out.println(msg);
    }

    @Override
    public final void debug(String msg) {
    	System.out.print("[SymtabTool-D] ");
        System.out.println(msg);
    }

    @Override
    public final void warn(String msg) {
    	System.out.print("[SymtabTool-W] ");
        System.out.println(msg);
    }

    @Override
    public final void error(String msg) {
    	System.out.print("[SymtabTool-E] ");
        System.out.println(msg);
    }
    
}
