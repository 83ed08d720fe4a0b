/*
 * Checks through Robolectric that refused dial requests show an alert and open nothing, and that
 * SIM slots get operators from the subscription display names. Those settings are expected to
 * outlive subscriptions that go missing or are not recognised.
 */
package com.jalvabex.callmeplease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialServiceTest
{
    /**
     * JUnit builds a new test instance per test, so each test gets its own activity and service.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DialService dialService = new DialService();

    private String alert()
    {
        // Fails with an exception when no dialog was shown, which also fails the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void refusedRequestsOpenNoDialer()
    {
        // An empty number is expected to be dropped without any alert.
        dialService.dialNumber(activity, "", 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        dialService.dialNumber(activity, "89161234567", -1);
        assertEquals("Проверьте настройки Вашего сотового оператора", alert());

        // The message names both the refused number and the operator.
        dialService.dialNumber(activity, "0501234567", 0);
        assertEquals("Номер 0501234567 не является мобильным для оператора MTS", alert());

        // Makes starting an activity fail when nothing resolves the intent, so the dial request
        // finds no dialer, gets the no-telephony alert, and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialService.dialNumber(activity, "0501234567", 4);
        assertEquals("Ваше устройство не поддерживает телефонные вызовы", alert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void simSettingsAreDetectedOnceAndKept()
    {
        // Without READ_PHONE_STATE no settings are expected.
        assertTrue(dialService.tryGetSimSettingsOrDefault(activity).isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager subscriptions = activity.getSystemService(SubscriptionManager.class);
        // Display names are matched ignoring case, so "TELE2" is expected to give Tele2 (id 3) on
        // slot 2, and Kyivstar id 4 on slot 1.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Kyivstar").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("TELE2").buildSubscriptionInfo());
        List<SimSetting> settings = dialService.safeLoadSimSettings(activity);
        assertEquals(2, settings.size());
        assertEquals(4, settings.get(0).operatorId);
        assertEquals(2, settings.get(1).simIndex);
        assertEquals(3, settings.get(1).operatorId);

        shadowOf(subscriptions).setActiveSubscriptionInfos();
        // With no active subscriptions, the settings found earlier are still expected.
        assertEquals(2, dialService.safeLoadSimSettings(activity).size());
        dialService.saveCurrentOperatorId(activity, 3);
        // Choosing Tele2 makes its slot, 2, the current SIM.
        assertEquals(2, dialService.getCurrentSimIndex(activity));

        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("Unknown").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("TELE2").buildSubscriptionInfo());
        // Slot 1 is now unrecognised; saving the fresh detection still keeps slot 2 as Tele2's
        // SIM.
        dialService.saveSimSettings(dialService.tryGetSimSettingsOrDefault(activity), activity);
        assertEquals(2, dialService.getCurrentSimIndex(activity));
    }
}
