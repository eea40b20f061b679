// Stand-in for the OpenTok Android SDK (com.opentok.android, not served; an audio device): the
// audio device of a call. It keeps the chosen output route; there is no audio to play.
package com.opentok.android;

public class BaseAudioDevice {

    public enum OutputMode {
        SpeakerPhone,
        Handset
    }

    private OutputMode outputMode = OutputMode.SpeakerPhone;

    BaseAudioDevice() {
    }

    public boolean setOutputMode(OutputMode mode) {
        this.outputMode = mode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }
}
