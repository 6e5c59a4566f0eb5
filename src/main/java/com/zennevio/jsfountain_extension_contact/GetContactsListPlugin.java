/*
 * Answers a page's request for the phone's contact list. handler stores the callback through the
 * base class and asks for the read-contacts permission, and only the grant callback reads the
 * contacts. getContacts turns phone-number rows into one JSON object per contact, each holding a
 * list of numbers, and the result goes back through that same callback. A denial, whether once or
 * for good, ends with a fail result instead.
 */
package com.zennevio.jsfountain_extension_contact;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactsListPlugin extends BasePlugin {
    /**
     * Built once in the constructor and reused for every request; its listener reports to whatever
     * callback the latest handler call stored.
     */
    private PermissionHelper permissionHelper;

    private final String TAG = GetContactsListPlugin.class.getSimpleName();

    public GetContactsListPlugin(Activity activity) {
        super(activity);

        // The activity must be a ComponentActivity, or this cast throws during construction.
        permissionHelper = new PermissionHelper(
                (ComponentActivity) activity, Manifest.permission.READ_CONTACTS, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The query and the reply both run on the UI thread; a JSONException while
                // building the list becomes a fail result carrying its message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, Object> resultData = generateSuccessResult();
                            resultData.put("contacts", getContacts());
                            callback.call(resultData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.call(generateFailResult(e.getMessage()));
                        }
                    }
                });

            }

            @Override
            public void onPermissionDeniedOnce() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }

            @Override
            public void onPermissionDeniedEver() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> paramsMap, Callback callback) {
        super.handler(paramsMap, callback);

        // No result is sent here; the answer comes later from one of the three listener methods.
        permissionHelper.requestPermission(activity);
    }

    /**
     * Builds an array of {id, name, phones} objects from the phone data rows, in the provider's
     * sort-key order; a null cursor gives an empty array.
     */
    private JSONArray getContacts() throws JSONException {
        JSONArray list = new JSONArray();

        // Contact ids already in the list; the provider returns one row per phone number, so a
        // contact with two numbers shows up in two rows.
        HashSet<Long> set = new HashSet<>();

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        // Leaves out rows whose display name is null or empty.
        String selection = "((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOTNULL) AND (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " != ''))";

        ContentResolver cr = activity.getContentResolver();

        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);

        if (null != cursor) {
            while (cursor.moveToNext()) {
                int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                // A negative index means the column is missing from the cursor, so the row is
                // skipped.
                if (contactIdIndex < 0 || displayNameIndex < 0 || phoneNumberIndex < 0) {
                    continue;
                }
                long id = cursor.getLong(contactIdIndex);
                String displayName = cursor.getString(displayNameIndex);
                String phoneNumber = cursor.getString(phoneNumberIndex);
                // Only spaces are stripped and other separators stay, e.g. "555 0100" becomes
                // "5550100".
                phoneNumber = phoneNumber.replace(" ", "");
                // The first row for an id makes a new entry; e.g. contact 7 with rows "12 34" and
                // "567" ends as {id:7, name, phones:["1234","567"]}.
                if (set.add(id)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("name", displayName);

                    JSONArray phones = new JSONArray();
                    phones.put(phoneNumber);
                    jsonObject.put("phones", phones);

                    list.put(jsonObject);
                } else {
                    // Later rows for an id already seen append their number to that contact's
                    // phones array, which is found by a linear scan of the list.
                    JSONObject jsonObject = findContact(id, list);
                    if (null != jsonObject) {
                        JSONArray phones = jsonObject.getJSONArray("phones");
                        phones.put(phoneNumber);
                        jsonObject.put("phones", phones);
                    }
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the first entry whose id matches, or null if there is none; each call walks the
     * whole list, so the cost grows with contacts times numbers.
     */
    private JSONObject findContact(long id, JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject jsonObject = list.getJSONObject(i);
            if (id == jsonObject.getLong("id")) {
                return jsonObject;
            }
        }
        return null;
    }

    @Override
    public String getPluginName() {
        return "getContactsList";
    }
}
