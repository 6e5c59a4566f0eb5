/*
 * Tests logging and log expiry. Launching the page writes a line to today's log, a file named by
 * the date with .txt in the root's log folder. The test then plants files of several ages and
 * names and finds the delete worker and the job scheduled for it. It starts the work directly and
 * waits for the deletions. Files six days old and .txt files not named by a date go; a
 * four-day-old file, today's log and a .md file stay.
 */
package com.zennevio.jsfountain.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.BuildConfig;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's log files and their expiry. */
@RunWith(AppTestRunner.class)
public class LogUtilTest {

    @Test
    public void appWritesDailyLogAndWorkerDeletesExpiredOnes() throws Exception {
        Page page = Page.launch();
        File folder = new File(FileManager.getRootPath(page.activity), "log");
        File today = new File(folder, TimeUtil.getDate() + ".txt");
        String log = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        // The launch logged the start URL, BuildConfig.H5_INDEX, under the BaseJsFountainActivity
        // tag.
        assertTrue(log.contains("][BaseJsFountainActivity][url:" + BuildConfig.H5_INDEX + "]"));

        long day = 24 * 3600 * 1000L;
        // Parsing today's date string gives today's midnight in milliseconds, so whole-day steps
        // back land on past dates.
        long midnight = TimeUtil.parseDate(TimeUtil.getDate());
        // Six days back is expected gone and four days back kept, so the cutoff lies between four
        // and six days.
        File expired = new File(folder, TimeUtil.getDate(midnight - 6 * day) + ".txt");
        File kept = new File(folder, TimeUtil.getDate(midnight - 4 * day) + ".txt");
        File unnamed = new File(folder, "notes.txt");
        File other = new File(folder, "notes.md");
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test here.
        assertTrue(expired.createNewFile() && kept.createNewFile() && unnamed.createNewFile() && other.createNewFile());

        WorkInfo work = WorkManager.getInstance(page.activity).getWorkInfosForUniqueWork(DeleteLogWorker.TAG).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // The device's job scheduler holds the job (first run 5 s after the start); when the job
        // fires, SystemJobService starts the work, as done here.
        JobInfo job = page.activity.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(5000, job.getMinLatencyMillis());
        // The job's EXTRA_WORK_SPEC_ID ties the scheduled job to this unique work.
        assertEquals(work.getId().toString(), job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
        WorkManagerImpl.getInstance(page.activity).startWork(work.getId().toString());
        // The work runs off the test thread, so this polls up to 100 times at 50 ms, about 5 s,
        // until both files are gone.
        for (int i = 0; i < 100 && (expired.exists() || unnamed.exists()); i++) {
            Page.settle(50);
        }
        assertFalse(expired.exists() || unnamed.exists());
        assertTrue(kept.exists() && today.exists() && other.exists());
    }
}
