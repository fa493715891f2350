/*
 * Holds the total and already-loaded byte counts of one download, which DownloadHelper stores as
 * JSON.
 */
package com.obsazo.net;

public class DownloadFileInfo {

    private int fileSize;
    private int loadSize;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(int loadSize) {
        this.loadSize = loadSize;
    }

    public boolean isComplete() {
        return loadSize == fileSize;
    }

    /**
     * Ratio of loaded to total: 256 of 1024 gives 0.25. With fileSize 0, float division yields NaN
     * or infinity rather than throwing.
     */
    public float getProgress() {
        return 1F * loadSize / fileSize;
    }
}
