// Stand-in for LibVLC's EventHandler (not served as a library): hands each player event to every
// registered handler as a message whose data holds the code under "event" and any value under
// "data".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
    static final int MediaPlayerBuffering = 259;
    static final int MediaPlayerPlaying = 260;
    static final int MediaPlayerPaused = 261;
    static final int MediaPlayerStopped = 262;
    static final int MediaPlayerTimeChanged = 267;

    private static final EventHandler sInstance = new EventHandler();

    private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    public synchronized void callback(int event, Bundle b) {
        b.putInt("event", event);
        for (Handler handler : mHandlers) {
            Message msg = Message.obtain(handler);
            msg.setData(new Bundle(b));
            handler.sendMessage(msg);
        }
    }
}
