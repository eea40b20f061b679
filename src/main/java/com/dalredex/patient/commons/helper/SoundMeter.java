/*
 * Measures microphone loudness by running a MediaRecorder whose output goes to /dev/null. start
 * creates the recorder, getAmplitude polls its peak level, and stop releases it.
 */
package com.dalredex.patient.commons.helper;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {

    private MediaRecorder mRecorder = null;

    public void start() {
        // Calling start while a recorder exists does nothing.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();

            mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // Only the amplitude is read, so the recording itself is discarded
            mRecorder.setOutputFile("/dev/null");

            try {
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Clearing the field on failure lets a later start retry and makes getAmplitude
                // return 0.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Release runs even if stop threw.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        try {
            // getMaxAmplitude gives the peak since the previous call, so each poll covers the
            // interval since the last one.
            return ((mRecorder != null) ? (mRecorder.getMaxAmplitude()) : (0));
        } catch (Exception ex) {
        }
        return (0);
    }
}
