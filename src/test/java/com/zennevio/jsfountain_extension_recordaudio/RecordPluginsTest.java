/*
 * Tests the recording calls against Robolectric's MediaRecorder shadow, extended by DeviceRecorder
 * so that prepare can be made to fail. recorder reads the private mediaRecorder of the
 * RecordAudioManager singleton and extracts its shadow. This lets the tests compare the path the
 * page was given with the recorder's output path, audio source and state. The first test runs
 * start, pause, resume and stop in order, then checks that each call after stop reports that no
 * recording is running.
 */
package com.zennevio.jsfountain_extension_recordaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.MediaRecorder;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
@Config(shadows = RecordPluginsTest.DeviceRecorder.class)
public class RecordPluginsTest {

    /** The device's recorder, which fails to prepare while the microphone is busy. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it applies to whatever recorder the plugin creates. The test clears it as
         * soon as the failing start is done.
         */
        static boolean busy;

        @Override
        protected void prepare() {
            if (busy) {
                // Throws the checked IOException out of a method that does not declare it. With E
                // fixed to RuntimeException the compiler sees an unchecked throw, and the cast is
                // erased at run time, so the IOException itself escapes.
                DeviceRecorder.<RuntimeException>fail(new IOException("prepare failed"));
            }
            // Reached only when the recorder is not busy.
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }
    }

    private static ShadowMediaRecorder recorder() throws Exception {
        Field field = RecordAudioManager.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        // Reads the field on each call, so the result reflects whichever recorder the singleton
        // holds at that moment.
        return Shadow.extract(field.get(RecordAudioManager.getInstance()));
    }

    @Test
    public void recordingAnswersTheRecordedFileAndSendsAmplitudes() throws Exception {
        Ext.grant(Manifest.permission.RECORD_AUDIO);
        Page page = Page.launch();
        JSONObject started = page.call("startRecord", "{}");
        String path = started.getString("tempFilePath");
        assertTrue(path.endsWith(".mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals(path, recorder().getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());

        JSONObject amplitude = null;
        // Polls up to 60 times, 50 ms apart, which gives about 3 s for the first amplitude event.
        // Each round scans all messages the page holds.
        for (int i = 0; i < 60 && amplitude == null; i++) {
            Page.settle(50);
            for (JSONObject message : page.messages()) {
                if ("onRecordAmplitudeUpdated".equals(message.optString("handlerName"))) {
                    amplitude = message.getJSONObject("data");
                }
            }
        }
        assertTrue(amplitude.has("amplitude"));
        assertTrue(page.call("canIUse", "{\"api\":\"onRecordAmplitudeUpdated\"}").getBoolean("can"));

        assertEquals(0, page.call("pauseRecord", "{}").getInt("errCode"));
        assertEquals(0, page.call("resumeRecord", "{}").getInt("errCode"));
        // A second start while a recording is running is refused.
        assertEquals("已有录音进程正在执行中", page.call("startRecord", "{}").getString("errMsg"));
        // Taken before stopRecord, so that the released state is checked on the recorder that was
        // actually stopped.
        ShadowMediaRecorder shadow = recorder();
        JSONObject stopped = page.call("stopRecord", "{}");
        assertEquals(path, stopped.getJSONObject("tempFile").getString("path"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        String none = "未发现正在执行的录音进程";
        assertEquals(none, page.call("stopRecord", "{}").getString("errMsg"));
        assertEquals(none, page.call("pauseRecord", "{}").getString("errMsg"));
        assertEquals(none, page.call("resumeRecord", "{}").getString("errMsg"));
    }

    @Test
    public void aRecorderThatFailsToPrepareFailsTheStartAndTheNextStartUsesItsOwnFile() throws Exception {
        Ext.grant(Manifest.permission.RECORD_AUDIO);
        Page page = Page.launch();
        DeviceRecorder.busy = true;
        // With prepare failing, the start answers errCode 1.
        assertEquals(1, page.call("startRecord", "{}").getInt("errCode"));
        DeviceRecorder.busy = false;
        String path = page.call("startRecord", "{}").getString("tempFilePath");
        // The retry's answered path must match the new recorder's output, so it is not tied to the
        // failed attempt's file.
        assertEquals(path, recorder().getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        // Stopped so that the singleton is not left recording.
        page.call("stopRecord", "{}");
    }
}
