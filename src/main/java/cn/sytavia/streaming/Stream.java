/*
 * Recorder lifecycle contract: prepare, then start, then stop, and finally release.
 */
package cn.sytavia.streaming;

import java.io.IOException;

public interface Stream {
    void prepare() throws IllegalStateException, IOException;
    void start() throws IllegalStateException;
    void stop();
    void release();
}
