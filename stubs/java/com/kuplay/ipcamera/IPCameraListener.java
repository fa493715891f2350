// Stand-in for the kuplay IP camera SDK's IPCameraListener (not served anywhere): what the camera
// pusher reports, and where it asks for the address to push to.
package com.kuplay.ipcamera;

public interface IPCameraListener {
    void onStarted();

    void onStoped();

    void onConnected();

    void onDisconnected();

    void onError();

    void onVideoPacketDrapout();

    void onAudioPacketDrapout();

    void onNotPushAudioPacket();

    String getLiveUrl();
}
