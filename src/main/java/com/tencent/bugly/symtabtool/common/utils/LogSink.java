/*
 * Receives messages at four levels, with one method per level.
 */
package com.tencent.bugly.symtabtool.common.utils;

/**
 * 日志输出引擎，由 Logger 按级别调用
 */
public interface LogSink {

	void info(String msg);

	void debug(String msg);

	void warn(String msg);

	void error(String msg);
}
