package com.ixsatro.vplayerlib.vlcutil;

import com.ixsatro.vplayerlib.VPlayerLibInstance;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {

    /**
     * The one LibVLC, started on the context that the application registered with
     * VPlayerLibInstance; throws when none is registered.
     */
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        LibVLC instance = LibVLC.getInstance();
        instance.init(VPlayerLibInstance.getAppContext());
        return instance;
    }
}
