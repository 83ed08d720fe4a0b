/*
 * Runs MainActivity end to end under Robolectric: the first-start permission flow, dialling from
 * the field and the list with contacts kept across restarts, contacts read from a call-log
 * provider, and the chosen operator kept. Activities started in one test share the application's
 * "SETTINGS" preferences, so each start sees what earlier ones saved. startedBefore writes those
 * keys directly to skip the first-run flow, and CallLogProvider answers call-log queries with a
 * fixed cursor.
 */
package com.jalvabex.callmeplease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvabex.callmeplease.contacts.SharedPrefContactsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, from the manifest's launcher intent. */
    private MainActivity start()
    {
        // Also checks that the manifest makes MainActivity the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void startedBefore(int operatorId)
    {
        // Clearing IS_FIRST_RUN stops onCreate from asking for permissions; CURRENT_OPERATOR picks
        // the operator, such as 1 for Russian Beeline.
        app.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE).edit()
                .putBoolean("IS_FIRST_RUN", false).putInt("CURRENT_OPERATOR", operatorId).commit();
    }

    private Contact row(Activity activity, int position)
    {
        // Rows are the Contact objects that the adapter holds.
        return (Contact) ((ListView) activity.findViewById(R.id.contacts)).getItemAtPosition(position);
    }

    @Test
    public void firstStartAsksPermissionsAndTakesTheSimOperator()
    {
        // The test expects MegaFon (id 2) on SIM 1 once permissions are granted.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("MegaFon");
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.READ_CALL_LOG, request.requestedPermissions[1]);

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, so both permissions count as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(2, new DialService().getCurrentOperatorId(activity));
        // Labels are Name, then the Country enum's name in brackets.
        assertEquals("MegaFon (Russia)", ((Spinner) activity.findViewById(R.id.operator)).getSelectedItem());
        assertEquals("SIM 1", ((TextView) activity.findViewById(R.id.sim)).getText().toString());

        // The answer cleared IS_FIRST_RUN, so the second start asks nothing.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void typedNumberAndTappedRowOpenTheDialerAndAreKept()
    {
        startedBefore(1);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        ((EditText) activity.findViewById(R.id.number)).setText("+7 (916) 123-45-67");
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.send).performClick();
            ShadowActivity.IntentForResult dial = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
            // Beeline's template "*144*%s#" holds the normalised number, with '#' encoded as %23
            // in the tel: URI.
            assertEquals("tel:*144*89161234567%23", dial.intent.getDataString());
            assertEquals(DialService.DIAL_REQUEST_CODE, dial.requestCode);
            // A cancelled result still reaches onActivityResult and records the contact.
            shadow.receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals("+7 (916) 123-45-67", row(activity, 0).Phone);

        activity = start();
        ListView contacts = activity.findViewById(R.id.contacts);
        // Two sends of one number are expected to leave a single row.
        assertEquals(1, contacts.getCount());
        assertEquals("+7 (916) 123-45-67", row(activity, 0).Phone);
        contacts.performItemClick(null, 0, 0);
        assertEquals("tel:*144*89161234567%23", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());

        for (int i = 0; i < 10; i++)
            new SharedPrefContactsService(activity, 1).addContact(new Contact("Friend", "8916333333" + i, 0));
        // Eleven stored contacts are cut to CONTACTS_COUNT rows.
        assertEquals(10, ((ListView) start().findViewById(R.id.contacts)).getCount());
    }

    @Test
    public void callLogGivesTheRecentNumbersValidForTheOperator()
    {
        startedBefore(0);
        // With call-log access granted, showOperator reads contacts from the call log for MTS.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Column names match those of CallLog.Calls.
        MatrixCursor calls = new MatrixCursor(new String[]{"number", "date", "duration", "type", "name"});
        calls.addRow(new Object[]{"+7 916 111-11-11", 100, 5, 1, "Anna"});
        calls.addRow(new Object[]{"89161111111", 99, 5, 1, "Anna"});
        // A Moscow landline fails the MTS mobile pattern, so it is expected not to appear.
        calls.addRow(new Object[]{"84951234567", 98, 5, 1, "Office"});
        calls.addRow(new Object[]{"89162222222", 97, 5, 1, null});
        for (int i = 0; i < 10; i++)
            calls.addRow(new Object[]{"8916333333" + i, 90 - i, 5, 1, "Friend"});
        CallLogProvider.calls = calls;
        // The static cursor is set before the provider is registered under the call-log authority.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);

        MainActivity activity = start();
        assertEquals(10, ((ListView) activity.findViewById(R.id.contacts)).getCount());
        // Two forms of one number are expected to collapse into the newer row, as typed.
        assertEquals("+7 916 111-11-11", row(activity, 0).Phone);
        // A call with no name is expected to show its number as the name.
        assertEquals("89162222222", row(activity, 1).Name);
        assertEquals("89163333330", row(activity, 2).Phone);
    }

    @Test
    public void chosenOperatorIsKept()
    {
        startedBefore(-1);
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.operator)).setSelection(5);
        shadowOf(activity.getMainLooper()).idle();

        activity = start();
        assertEquals("Kyivstar (Ukraine)", ((Spinner) activity.findViewById(R.id.operator)).getSelectedItem());
        assertEquals(4, new DialService().getCurrentOperatorId(activity));
    }

    /**
     * Hands back the same cursor for every query, whatever the projection, selection or order;
     * writes change nothing.
     */
    public static class CallLogProvider extends ContentProvider
    {
        /**
         * Static, so the provider instance Robolectric creates sees the cursor the test set.
         */
        static Cursor calls;

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return calls; }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
