/*
 * Settings screen for region, locale and sync confirmation, backed by default shared preferences.
 * onCreate fills a missing region from detection and limits the locale choices to those listed for
 * the selected region; onSharedPreferenceChanged repeats that when the region changes and
 * refreshes the changed entry's summary. The change listener is attached only between onResume and
 * onPause. onDestroy compares the saved region and locale with the values captured at the end of
 * onCreate and, if either differs, broadcasts REFRESH and resets the sync timestamp. Back is held
 * by a dialog while the database is not initialized.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.RegionLocales;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.SyncManager;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    Context context = null;
    /**
     * Captured after the defaults are applied in onCreate, so filling an empty region or locale
     * does not count as a change in onDestroy.
     */
    private String initialRegionCode = null;
    private String initialLocaleCode = null;
    private ListPreference regionPreference = null;
    private ListPreference localePreference = null;
    private ListPreference syncConfirmPreference = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        addPreferencesFromResource(R.xml.activity_setting);

        regionPreference = (ListPreference) findPreference(getResources().getString(R.string.pref_region));
        localePreference = (ListPreference) findPreference(getResources().getString(R.string.pref_locale));
        syncConfirmPreference = (ListPreference) findPreference(getResources().getString(R.string.pref_sync_confirm));

        // A null value means no region was ever stored; the detected region's index is used,
        // falling back to the first entry when it is not among the region codes.
        if (regionPreference.getValue() == null) {
            final String detectedRegionCode = AppHelper.detectRegion(context);

            int regionIndex = StringArrayCache.indexOfString(context, R.array.setting_region_code_arr, detectedRegionCode);
            if (regionIndex < 0) {
                regionIndex = 0;
            }

            regionPreference.setValueIndex(regionIndex);
        }

        // Run after the region is settled, because the locale choices depend on it.
        updateLocaleOptions();

        initialRegionCode = AppHelper.getSavedRegion(context);
        initialLocaleCode = AppHelper.getSavedLocale(context);
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside it: cancel keeps the user on this
        // screen, and confirm runs ClearAllDataListener.
        if (! AppHelper.isDatabaseInitialized(context)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.setting_require_database_initialize_title);
            dialogBuilder.setMessage(R.string.setting_require_database_initialize_message);
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setPositiveButton(R.string.confirm, new ClearAllDataListener(this));
            dialogBuilder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        // A change to either value triggers the REFRESH broadcast and the sync timestamp reset.
        if (!region.equals(initialRegionCode) || !locale.equals(initialLocaleCode)) {
            Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH");
            context.sendBroadcast(intent);

            SyncManager.resetSyncTimestamp(context);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while visible; summaries are refreshed here because values may have
        // changed while paused.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        updateAllSummaries();
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A region change rebuilds the locale list first, which may store a new locale and so
        // trigger a second callback for the locale key.
        if (key.equals(getResources().getString(R.string.pref_region))) {
            updateLocaleOptions();
        }

        // findPreference gives null for keys not on this screen, and updateSummary ignores null.
        Preference preference = findPreference(key);
        updateSummary(sharedPreferences, preference);
    }

    /**
     * Each RegionLocales row holds a region code at index 0 followed by its locale codes; every
     * row matching the selected region adds its codes as values and their translated names as
     * labels, so a row {region, a, b} offers a and b.
     */
    private void updateLocaleOptions() {
        ArrayList entries = new ArrayList<String>();
        ArrayList entryValues = new ArrayList<String>();

        String selectedRegionCode = regionPreference.getValue();
        String selectedLocaleKey = localePreference.getValue();

        for (int regionIndex=0; regionIndex<RegionLocales.regionLocales.length; regionIndex++) {
            if (selectedRegionCode.equals(RegionLocales.regionLocales[regionIndex][0])) {
                for (int localeIndex=1; localeIndex<RegionLocales.regionLocales[regionIndex].length; localeIndex++) {
                    entryValues.add(RegionLocales.regionLocales[regionIndex][localeIndex]);

                    entries.add(StringArrayCache.translateString(context, R.array.setting_locale_code_arr, R.array.setting_locale_value_arr, RegionLocales.regionLocales[regionIndex][localeIndex]));
                }
            }
        }

        localePreference.setEntries((CharSequence[]) entries.toArray(new String[entries.size()]));
        localePreference.setEntryValues((CharSequence[]) entryValues.toArray(new String[entryValues.size()]));

        if (entryValues.contains(selectedLocaleKey)) {
                localePreference.setDefaultValue(localePreference);
        } else {
            // A stored locale that is not offered for the region is replaced by the region's first
            // locale, which is also saved.
            localePreference.setValueIndex(0);
        }
    }

    /**
     * For list preferences the summary becomes the label of the current value; other preference
     * types are left as they are.
     */
    protected void updateSummary(SharedPreferences sharedPreferences, Preference preference) {
        if (preference == null) {
            return;
        }

        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            listPref.setSummary(listPref.getEntry());
        }
    }

    /**
     * Only top-level entries are walked here; categories are expanded by updateSummaryRecursive.
     */
    protected void updateAllSummaries() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            Preference preference = getPreferenceScreen().getPreference(i);
            updateSummaryRecursive(getPreferenceManager().getSharedPreferences(), preference);
        }
    }

    /**
     * Categories are descended to any depth, so every list preference inside them gets its summary
     * set.
     */
    protected void updateSummaryRecursive(SharedPreferences sharedPreferences, Preference preference) {
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference;

            for (int i=0; i<preferenceCategory.getPreferenceCount(); ++i) {
                Preference nestedPreference = preferenceCategory.getPreference(i);
                updateSummaryRecursive(sharedPreferences, nestedPreference);
            }

            return;
        }

        updateSummary(sharedPreferences, preference);
    }
}
