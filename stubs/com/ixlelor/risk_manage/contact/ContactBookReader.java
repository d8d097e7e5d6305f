// Stand-in for the instalment-pay SDK's contact-book helper (a device service): reads the picked contact's numbers
// and writes service numbers as one contact.
package com.ixlelor.risk_manage.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixlelor.tools.CustomPermissionException;

import java.util.ArrayList;
import java.util.List;

public class ContactBookReader {
    public static boolean disabled = false;

    public static ArrayList<String> readContact(Context context, Uri contactUri) throws CustomPermissionException {
        ArrayList<String> numbers = new ArrayList<>();
        Cursor c;
        try {
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactUri.getLastPathSegment()}, null);
        } catch (SecurityException e) {
            throw new CustomPermissionException(android.Manifest.permission.READ_CONTACTS);
        }
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    numbers.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return numbers;
    }

    public static void writeContacts(Context context, String name, List<String> numbers) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build());
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
