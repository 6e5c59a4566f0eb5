/*
 * Receives the recorder's peak amplitude, sampled every 500 ms while recording.
 */
package com.zennevio.jsfountain_extension_recordaudio;

public interface RecordAudioListener {
     void onRecordAmplitudeUpdated(int amplitude);
}
