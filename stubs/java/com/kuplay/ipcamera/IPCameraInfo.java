// Stand-in for the kuplay IP camera SDK's IPCameraInfo (not served anywhere): the preview sizes
// that the device's back and front cameras offer, read from android.hardware.Camera.
package com.kuplay.ipcamera;

import android.hardware.Camera;

import java.util.ArrayList;

public class IPCameraInfo {
    private static final IPCameraInfo sInstance = new IPCameraInfo();

    public static IPCameraInfo getInstance() {
        return sInstance;
    }

    public ArrayList<IPCameraSize> getBackCameraSupportSizeList() {
        return sizes(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public ArrayList<IPCameraSize> getFrontCameraSupportSizeList() {
        return sizes(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Empty when no camera faces that way or it cannot be opened. */
    private static ArrayList<IPCameraSize> sizes(int facing) {
        ArrayList<IPCameraSize> list = new ArrayList<IPCameraSize>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            Camera camera = null;
            try {
                camera = Camera.open(id);
                for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                    list.add(new IPCameraSize(size.width, size.height));
                }
            } catch (RuntimeException e) {
                list.clear();
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
            break;
        }
        return list;
    }
}
