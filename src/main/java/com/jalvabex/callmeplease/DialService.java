/*
 * Dials operator USSD requests and keeps the app's SIM and operator choices in the private
 * "SETTINGS" preferences. dialNumber checks the number through Common, fills in the operator's
 * code template and hands the result to the system dialer. The SIM methods detect operators from
 * SIM or network display names, store them as Gson JSON, and load them back. safeLoadSimSettings
 * ties these together: it loads the stored list and falls back to detection. getCurrentSimIndex
 * joins the stored operator id with the stored SIM list.
 */
package com.jalvabex.callmeplease;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DialService
{
    /**
     * Passed to startActivityForResult, so the calling activity can recognise the dialer's result
     * in onActivityResult.
     */
    public final static int DIAL_REQUEST_CODE = 1050;

    public void dialNumber(final Activity activity, String phoneNumber, int operatorId)
    {
        if(phoneNumber == null)
            return;

        // An empty number does nothing at all: no alert is shown and no intent is sent.
        if(phoneNumber.length() > 0)
        {
            Operator operator = Common.getOperatorById(operatorId);
            if(operator == null)
            {
                UIHelper.showAlert(activity, "Отправка запроса невозможна",String.format("Проверьте настройки Вашего сотового оператора", phoneNumber));
                return;
            }

            // Common normalises the number for the operator and returns null when the number does
            // not fit that operator. Only the normalised number goes into the template.
            String number = Common.getValidNumber(phoneNumber, operatorId);
            if(number == null)
            {
                UIHelper.showAlert(activity, "Отправка запроса невозможна",String.format("Номер %s не является мобильным для оператора %s", phoneNumber, operator.Name));
                return;
            }

            // Uri.encode escapes characters such as '*' and '#' in the filled template. Unescaped,
            // those characters would break the tel: URI.
            String encodedUssd = Uri.encode(String.format(operator.CodeTemplate, number));
            // ACTION_DIAL only opens the dialer with the code filled in, so the user still has to
            // press call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + encodedUssd));
            try {
                activity.startActivityForResult(callIntent, DIAL_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                UIHelper.recordException(e);
                UIHelper.showAlert(activity, "Отправка запроса невозможна", "Ваше устройство не поддерживает телефонные вызовы");
            }
        }
    }

    /**
     * Dials the contact's stored phone through the same checks as a typed number.
     */
    protected void dialNumber(Activity activity, Contact contact, int operatorId)
    {
        dialNumber(activity, contact.Phone, operatorId);
    }

    /**
     * Returns the SimSetting.simIndex of the current operator's SIM. Returns -1 when nothing
     * matches or no operator was saved.
     */
    public int getCurrentSimIndex(Activity activity)
    {
        // With no saved operator the id is -1. The loop then only matches a stored setting whose
        // operatorId is also -1. If both SIMs share an operator, the first one in the list wins.
        int currentOperatorId = getCurrentOperatorId(activity);
        List<SimSetting> settings = loadSimSettings(activity);
        for (int i = 0; i < settings.size(); i++) {
            if (settings.get(i).operatorId == currentOperatorId) {
                return settings.get(i).simIndex;
            }
        }
        return -1;
    }

    public int getCurrentOperatorId(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        return pref.getInt("CURRENT_OPERATOR", -1);
    }

    public void saveCurrentOperatorId(Activity activity, int operatorId)
    {
        SharedPreferences pref = activity.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("CURRENT_OPERATOR", operatorId);
        // commit writes synchronously. A getCurrentOperatorId call right after this one sees the
        // new id.
        edit.commit();
    }

    public boolean isFirstRun(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        // Defaults to true while the key is absent.
        return pref.getBoolean("IS_FIRST_RUN", true);
    }

    public List<SimSetting> tryGetSimSettingsOrDefault(Activity activity) {
        List<SimSetting> result = new ArrayList<>();

        // The SubscriptionManager path runs only on API 23 and above.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(activity);
            // Without READ_PHONE_STATE the result is an empty list, and no operator is detected.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
            // With three active SIMs only the first two are read. They get simIndex 1 and 2 in
            // list order. A SIM whose name matches no operator is left out, so the list may hold
            // zero, one or two entries.
            if (subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                List<SubscriptionInfo> subInfos = subscriptionManager.getActiveSubscriptionInfoList();
                SubscriptionInfo sim1 = subInfos.get(0);
                SubscriptionInfo sim2 = subInfos.get(1);
                String sim1Name = sim1.getDisplayName().toString();
                String sim2Name = sim2.getDisplayName().toString();
                // The SIM display names are recorded as Crashlytics keys, which gives crash
                // reports this context.
                FirebaseCrashlytics.getInstance().setCustomKey("sim1", sim1Name);
                FirebaseCrashlytics.getInstance().setCustomKey("sim2", sim2Name);


                Operator operator1 = Common.tryGetOperatorByNetworkName(activity, sim1Name);
                Operator operator2 = Common.tryGetOperatorByNetworkName(activity, sim2Name);

                if (operator1 != null) {
                    SimSetting setting = new SimSetting();
                    setting.simIndex = 1;
                    setting.operatorId = operator1.Id;
                    result.add(setting);
                }
                if (operator2 != null) {
                    SimSetting setting = new SimSetting();
                    setting.simIndex = 2;
                    setting.operatorId = operator2.Id;
                    result.add(setting);
                }
            } else {
                // With one SIM or none, the network operator name is used instead, and any match
                // is assigned simIndex 1.
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = manager.getNetworkOperatorName();
                FirebaseCrashlytics.getInstance().setCustomKey("sim1", networkOperator);

                Operator operator = Common.tryGetOperatorByNetworkName(activity, networkOperator);
                if (operator != null) {
                    SimSetting setting = new SimSetting();
                    setting.simIndex = 1;
                    setting.operatorId = operator.Id;
                    result.add(setting);
                }
            }
        }
        else
        {
            // Below API 23 the network name is used the same way, but nothing is recorded in
            // Crashlytics.
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperatorName();
            Operator operator = Common.tryGetOperatorByNetworkName(activity, networkOperator);
            if (operator != null) {
                SimSetting setting = new SimSetting();
                setting.simIndex = 1;
                setting.operatorId = operator.Id;
                result.add(setting);
            }

        }

        return result;
    }

    public void saveSimSettings(List<SimSetting> data, Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        edit.putString("SIM_SETTINGS", gson.toJson(data));
        // apply writes asynchronously, while saveCurrentOperatorId uses commit.
        edit.apply();
    }

    public List<SimSetting> loadSimSettings(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        // The empty-string default marks "nothing saved", and the parse step below is then
        // skipped.
        String data = pref.getString("SIM_SETTINGS", "");
        Gson gson = new Gson();
        List<SimSetting> result = new ArrayList<>();
        if(data != null && !data.isEmpty())
        {
            try
            {
                // A parse failure is recorded and the method returns the empty list instead of
                // throwing.
                result = gson.fromJson(data, new TypeToken<ArrayList<SimSetting>>(){}.getType());
            }
            catch (Exception ex)
            {
                UIHelper.recordException(ex);
            }
        }

        return result;
    }

    public List<SimSetting> safeLoadSimSettings(Activity activity)
    {
        List<SimSetting> settings = loadSimSettings(activity);
        // When detection finds nothing, the empty list is saved as "[]". That loads back as an
        // empty list, so detection runs again on every later call until an operator is found.
        if(settings == null || settings.isEmpty())
        {
            settings = tryGetSimSettingsOrDefault(activity);
            saveSimSettings(settings, activity);
        }
        return settings;
    }


}
