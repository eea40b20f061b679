// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): holds the one audio device
// every session uses.
package com.opentok.android;

public class AudioDeviceManager {
    private static BaseAudioDevice audioDevice;

    private AudioDeviceManager() {
    }

    public static synchronized BaseAudioDevice getAudioDevice() {
        if (audioDevice == null) {
            audioDevice = new BaseAudioDevice();
        }
        return audioDevice;
    }
}
