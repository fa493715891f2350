// Stand-in for the kuplay IP camera SDK's IPCameraSize (not served anywhere): a capture size.
package com.kuplay.ipcamera;

public class IPCameraSize {
    public final int width;
    public final int height;

    public IPCameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
