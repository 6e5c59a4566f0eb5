/*
 * Tests getContactsList against a content provider registered under the contacts authority. The
 * provider's Phone table gives one row per number, and the plugin groups rows by contact id into
 * one entry per contact, keeping numbers in row order. The expected JSON also shows how numbers
 * are cleaned: spaces are removed, while hyphens stay.
 */
package com.zennevio.jsfountain_extension_contact;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GetContactsListPluginTest {

    /** The device's contacts: one row per phone number, as its Phone table gives them. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries can reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Three rows, two sharing contact id 7 with one row for id 9 between them, test
            // grouping across rows that are not adjacent. Projection, selection and sort order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{7L, "张三", "138 0000 0000"});
            cursor.addRow(new Object[]{9L, "李四", "139-1111-2222"});
            cursor.addRow(new Object[]{7L, "张三", "025 8888"});
            // Rows are given only for the Phone content URI; any other URI gets null.
            return Phone.CONTENT_URI.equals(uri) ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void getContactsListAnswersEachContactWithAllItsNumbers() throws Exception {
        // Registers the provider under ContactsContract.AUTHORITY, so the plugin's resolver
        // queries reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        Ext.grant(Manifest.permission.READ_CONTACTS);
        Page page = Page.launch();
        JSONArray contacts = page.call("getContactsList", "{}").getJSONArray("contacts");
        // Comparing the whole string checks order and exact form. Contact 7 gets both its numbers,
        // the first with its spaces stripped, and contact 9 keeps its hyphens.
        assertEquals("[{\"id\":7,\"name\":\"张三\",\"phones\":[\"13800000000\",\"0258888\"]},"
                + "{\"id\":9,\"name\":\"李四\",\"phones\":[\"139-1111-2222\"]}]", contacts.toString());
    }
}
