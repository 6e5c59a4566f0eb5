/*
 * Owns the app-wide MediaRecorder and the recording state that the plugins consult. startRecord
 * builds a recorder for a path when none exists, starts it, and schedules a timer task that
 * reports peak amplitude to a listener. pauseRecord and resumeRecord act on the recorder only on
 * API 24 and above. stopRecord cancels sampling, releases the recorder and clears the path. The
 * amplitude task and stopRecord both lock the instance, so sampling never touches a released
 * recorder.
 */
package com.zennevio.jsfountain_extension_recordaudio;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioManager {
    private boolean isRecording = false;
    private MediaRecorder mediaRecorder;
    private String pathNow = null;
    private Timer timer = new Timer();
    private TimerTask timerTask = null;

    /**
     * Double-checked locking over the volatile field yields one instance per process.
     */
    public static RecordAudioManager getInstance() {
        if (singleton == null) {
            synchronized (RecordAudioManager.class) {
                if (singleton == null) {
                    singleton = new RecordAudioManager();
                }
            }
        }
        return singleton;
    }

    private static volatile RecordAudioManager singleton = null;

    private RecordAudioManager() {
    }

    /**
     * An existing recorder is reused with its original path, so a new path only takes effect after
     * stopRecord has nulled the recorder.
     */
    public void startRecord(String path, RecordAudioListener recordAudioListener) {
        if (mediaRecorder == null) {
            initRecord(path);
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Sampling holds the manager's lock, so stopRecord cannot release the recorder
                    // in the middle of it.
                    synchronized (RecordAudioManager.this) {
                        if (mediaRecorder != null && isRecording) {
                            int maxAmplitude = mediaRecorder.getMaxAmplitude();
                            if (recordAudioListener != null) {
                                recordAudioListener.onRecordAmplitudeUpdated(maxAmplitude);
                            }
                        }
                    }
                }
            };
            // The first sample comes after 500 ms and then every 500 ms; getMaxAmplitude returns
            // the peak since the previous call, so each value covers about half a second.
            timer.schedule(timerTask, 500, 500);
        } catch (IOException e) {
            e.printStackTrace();
            // If prepare fails, isRecording stays false, so the plugins keep reporting no active
            // recording, and the recorder is released, so the next start builds one for its path.
            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;
            pathNow = null;
        }

    }

    /**
     * Cancelling the task first stops further samples. The catch around stop lets reset and
     * release still run when stop throws IllegalStateException, so the recorder is released and
     * the state cleared in that case too.
     */
    public synchronized void stopRecord() {
        if (timerTask != null) {
            try {
                timerTask.cancel();
                timerTask = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            pathNow = null;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getPathNow() {
        return pathNow;
    }

    private void initRecord(String path) {
        pathNow = path;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        // Mono 44.1 kHz AAC at 64000 bit/s is 8000 bytes a second, about 480 KB per minute of
        // audio.
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(64000);
        mediaRecorder.setOutputFile(path);

    }

    public void pauseRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mediaRecorder == null) {
                return;
            }
            mediaRecorder.pause();
        }
    }

    public void resumeRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mediaRecorder == null) {
                return;
            }
            mediaRecorder.resume();
        }
    }


}
