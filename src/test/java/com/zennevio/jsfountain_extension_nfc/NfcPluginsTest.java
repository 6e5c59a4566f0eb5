/*
 * Exercises the NFC calls against Robolectric's NfcAdapter shadow: init, starting and stopping
 * discovery, and delivery of a discovered tag to the page as an onNfcTagDiscovered event.
 * nfcHardware runs before any activity is built, so that the adapter and the system feature both
 * exist. The tag arrives as a new intent on the activity while foreground dispatch is on, and must
 * stop reaching the page once dispatch is off.
 */
package com.zennevio.jsfountain_extension_nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.MainActivity;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(AppTestRunner.class)
public class NfcPluginsTest {

    /**
     * Marks NFC as present both in the adapter shadow and as a package manager system feature.
     */
    private static void nfcHardware() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void aDiscoveredTagReachesThePage() throws Exception {
        nfcHardware();
        Page.installKeyStore();
        // Built through its controller rather than Page.launch, so that newIntent can later
        // deliver the tag intent to this same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Page page = new Page(controller.get());
        ShadowNfcAdapter adapter = Shadow.extract(NfcAdapter.getDefaultAdapter(page.activity));
        adapter.setEnabled(true);
        assertEquals(0, page.call("initNfc", "{}").getInt("errCode"));
        assertEquals(0, page.call("startNfcDiscovery", "{}").getInt("errCode"));
        // startNfcDiscovery must have enabled foreground dispatch for the page's activity.
        assertSame(page.activity, adapter.getEnabledActivity());

        // Drains the earlier messages, so that get(0) below is the tag event.
        page.newMessages();
        // The id bytes 0x04, 0xA1, 0x3F are expected as the upper-case hex string 04A13F. The two
        // tech constants are expected as the names NfcA and MifareClassic, in the same order.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x3F}, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[]{new Bundle(), new Bundle()}, 0);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        JSONObject event = page.newMessages().get(0);
        assertEquals("onNfcTagDiscovered", event.getString("handlerName"));
        assertEquals("04A13F", event.getJSONObject("data").getString("id"));
        assertEquals("[\"NfcA\",\"MifareClassic\"]", event.getJSONObject("data").getJSONArray("techList").toString());
        assertTrue(page.call("canIUse", "{\"api\":\"onNfcTagDiscovered\"}").getBoolean("can"));

        assertEquals(0, page.call("stopNfcDiscovery", "{}").getInt("errCode"));
        assertSame(page.activity, adapter.getDisabledActivity());
        page.newMessages();
        // After stopNfcDiscovery, an unrelated intent must produce no message at all.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(0, page.newMessages().size());
    }

    @Test
    public void initNfcTellsMissingAndSwitchedOffNfc() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Page page = Page.launch();
        JSONObject answer = page.call("initNfc", "{}");
        assertEquals("设备不支持NFC", answer.getString("errMsg"));
        // With no hardware, starting discovery fails too, with errCode 1.
        assertEquals(1, page.call("startNfcDiscovery", "{}").getInt("errCode"));

        nfcHardware();
        page = Page.launch();
        ((ShadowNfcAdapter) Shadow.extract(NfcAdapter.getDefaultAdapter(page.activity))).setEnabled(false);
        // With hardware present but the adapter switched off, initNfc reports it, and
        // stopNfcDiscovery also fails with errCode 1.
        assertEquals("NFC未打开", page.call("initNfc", "{}").getString("errMsg"));
        assertEquals(1, page.call("stopNfcDiscovery", "{}").getInt("errCode"));
    }
}
