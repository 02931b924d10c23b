/*
 * Static helpers for toasts, screen width, unique file names, the version code, opening links and
 * videos, file size text and settings kept in the default SharedPreferences. Region and locale
 * resolve lazily: getSavedLocale falls back to getDefaultLocale, which reads getSavedRegion, which
 * falls back to detectRegion. Each computed value is committed back, so later calls read it
 * directly. The "initialized_databases" preference records which region-locale pairs have been
 * marked, keyed by the pair saved at call time.
 */
package com.jaltalio.lolguide.client.support;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

/**
 * Helps with different common actions needed through the project
 */
public class AppHelper {

    /**
     * Returns the shown toast so the caller can cancel or replace it later.
     */
    public static Toast showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    public static Toast showToast(Context context, int stringRes, int duration) {
        String message = context.getResources().getString(stringRes);
        return showToast(context, message, duration);
    }

    public static int getScreenWidth(Context context) {
        // Returns the width in physical pixels of the default display, read from its
        // DisplayMetrics.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Generates an unique file name to a file, by adding a number between parentheses after the
     * file name if there's already a file with the same name in the folder.
     *
     * @param filename The file name to process.
     * @return The unique file name that can be used.
     */
    public static String makeUniqueFilename(String filename) {
        String ext = FilePathUtils.getExtension(filename);
        // getFullPath keeps only the directory part with its trailing separator, e.g. "a/b/c.txt"
        // gives "a/b/", so path + name rebuilds the full path.
        String path = FilePathUtils.getFullPath(filename);
        String baseName = FilePathUtils.getBaseName(filename);
        String name = FilePathUtils.getFileName(filename);

        Logger.debug("PerfectLolGuide", "extension:" + ext);
        Logger.debug("PerfectLolGuide", "path:" + path);
        Logger.debug("PerfectLolGuide", "baseName:" + baseName);
        Logger.debug("PerfectLolGuide", "newFilename:" + name);
        // Counting is set up so the first renamed file gets "(2)": when "c.txt" exists, ++index
        // makes 1, plus one gives "c(2).txt", then "c(3).txt". The returned value is the name
        // only, without the directory.
        int index = 0;
        // Each candidate is checked inside the original directory, and the loop stops at the first
        // name with no existing file.
        while (new File(path + name).exists()) {
            name = baseName + "(" + (++index + 1) + ")." + ext;
            Logger.debug("PerfectLolGuide", "newFilename:" + name);
        }
        return name;
    }

    /**
     * Return the version's code, defined in the manifest file.
     *
     * @return The current build's version code.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
        return versionCode;
    }

    /**
     * Gets the server-defined locale saved by the user. If none is found, the default one is used.
     *
     * @return The 5-letter code, with the 2-letter language and country codes.
     */
    public static String getSavedLocale(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String locale = preferences.getString(context.getResources().getString(R.string.pref_locale), null);

        // An absent or empty preference triggers the default, which is committed so the next call
        // reads it back instead of computing it again.
        if (StringUtils.isEmpty(locale)) {
            locale = getDefaultLocale(context);
            preferences.edit().putString(context.getResources().getString(R.string.pref_locale), locale).commit();
        }

        return locale;
    }

    /**
     * Retrieves a locale valid for the saved region that matches the system language, and returns
     * it if available, or the first one otherwise.
     *
     * @return The 5-letter locale string.
     */
    public static String getDefaultLocale(Context context) {
        String region = getSavedRegion(context);
        ArrayList<String> locales = new ArrayList<String>();

        // Collects the locales listed after the region's identifier in its RegionLocales row, in
        // table order; for example, "euw" gives en_GB, de_DE, es_ES, fr_FR and it_IT.
        for (int i = 0; i < RegionLocales.regionLocales.length; i++) {
            if (region.equals(RegionLocales.regionLocales[i][0])) {
                for (int j = 1; j < RegionLocales.regionLocales[i].length; j++) {
                    locales.add(RegionLocales.regionLocales[i][j]);
                }
            }
        }

        String systemLanguage = context.getResources().getConfiguration().locale.getLanguage();

        String result = null;
        Iterator<String> it = locales.iterator();
        while (it.hasNext()) {
            String candidate = it.next();
            // Matches on the language prefix only, so a German system picks "de_DE" for "euw"; the
            // first match in table order wins.
            if (candidate.startsWith(systemLanguage)) {
                result = candidate;
                break;
            }
        }

        // With no match, the region's first listed locale is used, for example "en_GB" for "euw"
        // on a Japanese system. This needs the region to have a row, which holds for every value
        // detectRegion returns.
        return StringUtils.isBlank(result) ? locales.get(0) : result;
    }

    /**
     * Gets the server region saved by the user. If none is found, it is detected and saved.
     *
     * @return The region identifier.
     */
    public static String getSavedRegion(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String region = preferences.getString(context.getResources().getString(R.string.pref_region), null);

        if (StringUtils.isEmpty(region)) {
            region = detectRegion(context);
            preferences.edit().putString(context.getResources().getString(R.string.pref_region), region).commit();
        }

        return region;
    }

    /**
     * Tries to detect the user's region using the user's device. If the device has a sim card, that
     * one is used to retrieve the country. If not, the locale is set as the last resource. If no
     * region matches the ISO country code from those two, North America is used as a default.
     *
     * @param context Context
     * @return Identifier of the region where the user is in.
     */
    public static String detectRegion(Context context) {
        String countryCode;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country is preferred; the country of the device locale is used only when the
        // SIM gives a blank value.
        countryCode = manager.getSimCountryIso();
        if (StringUtils.isBlank(countryCode)) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        // Makes countryCode non-null before the length check and toUpperCase below.
        countryCode = countryCode != null ? countryCode : "";
        // Two-letter codes become three-letter ISO codes, for example "de" to "DEU", which are the
        // form the checks below compare against. A code the Locale data lacks becomes empty and so
        // ends at "na"; codes of any other length are kept unchanged.
        if (countryCode.length() == 2) {
            try {
                countryCode = new Locale("", countryCode).getISO3Country();
            } catch (MissingResourceException ex) {
                countryCode = "";
            }
        }
        // Upper-cases with a fixed locale so the comparison does not depend on the device's
        // language rules.
        countryCode = countryCode.toUpperCase(Locale.ENGLISH);

        String region;

        // Each three-letter code belongs to one group, and the groups are tried in order; any
        // unlisted code, including an empty one, falls through to "na".
        if ("BRA".equals(countryCode)) {
            region = "br";
        } else if ("ISL".equals(countryCode)
                || "NOR".equals(countryCode)
                || "SWE".equals(countryCode)
                || "FIN".equals(countryCode)
                || "DNK".equals(countryCode)
                || "EST".equals(countryCode)
                || "LVA".equals(countryCode)
                || "LTU".equals(countryCode)
                || "POL".equals(countryCode)
                || "BLR".equals(countryCode)
                || "UKR".equals(countryCode)
                || "CZE".equals(countryCode)
                || "SVK".equals(countryCode)
                || "HUN".equals(countryCode)
                || "ROU".equals(countryCode)
                || "MDA".equals(countryCode)
                || "SVN".equals(countryCode)
                || "HRV".equals(countryCode)
                || "SRB".equals(countryCode)
                || "BIH".equals(countryCode)
                || "MNE".equals(countryCode)
                || "BGR".equals(countryCode)
                || "MKD".equals(countryCode)
                || "GRC".equals(countryCode)
                || "ALB".equals(countryCode)) {
            region = "eune";
        } else if ("IRL".equals(countryCode)
                || "GBR".equals(countryCode)
                || "NLD".equals(countryCode)
                || "BEL".equals(countryCode)
                || "DEU".equals(countryCode)
                || "LUX".equals(countryCode)
                || "FRA".equals(countryCode)
                || "CHE".equals(countryCode)
                || "AUT".equals(countryCode)
                || "ITA".equals(countryCode)
                || "ESP".equals(countryCode)
                || "PRT".equals(countryCode)) {
            region = "euw";
        } else if ("MEX".equals(countryCode)
                || "CUB".equals(countryCode)
                || "HTI".equals(countryCode)
                || "DOM".equals(countryCode)
                || "BLZ".equals(countryCode)
                || "GTM".equals(countryCode)
                || "HND".equals(countryCode)
                || "SLV".equals(countryCode)
                || "NIC".equals(countryCode)
                || "CRI".equals(countryCode)
                || "PRI".equals(countryCode)
                || "PAN".equals(countryCode)
                || "COL".equals(countryCode)
                || "VEN".equals(countryCode)
                || "ECU".equals(countryCode)
                || "PER".equals(countryCode)) {
            region = "lan";
        } else if ("BOL".equals(countryCode)
                || "PRY".equals(countryCode)
                || "URY".equals(countryCode)
                || "CHL".equals(countryCode)
                || "ARG".equals(countryCode)) {
            region = "las";
        } else if ("AUS".equals(countryCode)
                || "NZL".equals(countryCode)
                || "GUM".equals(countryCode)
                || "NCL".equals(countryCode)
                || "PYF".equals(countryCode)
                || "FJI".equals(countryCode)
                || "MNP".equals(countryCode)) {
            region = "oce";
        } else if ("KOR".equals(countryCode)) {
            region = "kr";
        } else if ("RUS".equals(countryCode)) {
            region = "ru";
        } else if ("TUR".equals(countryCode)) {
            region = "tr";
        } else {
            region = "na";
        }

        return region;
    }

    public static void openYoutube(Context context, String videoId) {
        // A blank id opens nothing.
        if (!StringUtils.isBlank(videoId)) {
            try {
                // First tries an app that handles the "vnd.youtube:" scheme; if there is none,
                // openUrl opens the watch page in a browser, or shows a dialog if no browser
                // exists either.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
            } catch (ActivityNotFoundException e) {
                openUrl(context, "http://www.youtube.com/watch?v=" + videoId);
            }
        }
    }

    public static String formatFileSize(long size) {
        String hrSize;
        // Zero and negative sizes both give "0" with no unit, which also keeps log10 away from
        // non-positive values.
        if (size <= 0) {
            hrSize = "0";
        } else {
            final String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
            // The unit index is the whole part of log base 1024 of the size. For 1536 that is
            // 1.06, so index 1, and 1536 / 1024 = 1.5 prints "1.5 KB"; 1000 gives index 0 and
            // prints "1,000 B".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
                    + units[digitGroups];
        }
        return hrSize;
    }

    public static boolean isDatabaseInitialized(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Wraps "region-locale" in pipes, for example "|euw-en_GB|", so a lookup matches only a
        // whole stored pair.
        String clue = "|" + getSavedRegion(context) + "-" + getSavedLocale(context) + "|";
        // A missing preference reads as empty, meaning no pair is marked.
        String databases = preferences.getString("initialized_databases", "");
        boolean inited = false;
        if (databases.indexOf(clue) >= 0) {
            inited = true;
        }
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        Logger.debug("PerfectLolGuide", "isDatabaseInitialized");
        Logger.debug("PerfectLolGuide", "Cur:" + databases);
        Logger.debug("PerfectLolGuide", "Find:" + clue);
        Logger.debug("PerfectLolGuide", "Inited:" + inited);
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        return inited;
    }

    public static boolean isDatabaseInitializedEver(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String databases = preferences.getString("initialized_databases", "");
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        Logger.debug("PerfectLolGuide", "isDatabaseInitializedEver");
        Logger.debug("PerfectLolGuide", "Cur:" + databases);
        Logger.debug("PerfectLolGuide", "Inited ever:" + StringUtils.isNotBlank(databases));
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        // True once any pair has ever been marked, whatever the current region and locale are.
        return StringUtils.isNotBlank(databases);
    }

    public static boolean setDatabaseInitialized(Context context, boolean init) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String clue = "|" + getSavedRegion(context) + "-" + getSavedLocale(context) + "|";
        String databases = preferences.getString("initialized_databases", "");
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        Logger.debug("PerfectLolGuide", "setDatabaseInitialized");
        Logger.debug("PerfectLolGuide", "Cur:" + databases);
        Logger.debug("PerfectLolGuide", "Find:" + clue);
        Logger.debug("PerfectLolGuide", "Set to:" + init);
        // When the stored state already equals the requested one, nothing is written and true is
        // returned, so marking twice never appends a duplicate.
        if ((databases.indexOf(clue) >= 0) == init) {
            Logger.debug("PerfectLolGuide", "Already Setted:");
            Logger.debug("PerfectLolGuide", "-----------------------------------");
            return true;
        }
        if (init) {
            // For example, "|euw-en_GB|" with "|na-en_US|" added becomes "|euw-en_GB||na-en_US|";
            // clearing removes only the current pair's token.
            databases = databases + clue;
        } else {
            databases = databases.replace(clue, "");
        }
        Logger.debug("PerfectLolGuide", "Neww:" + databases);
        Logger.debug("PerfectLolGuide", "-----------------------------------");
        // Returns the result of commit, which is false if the write failed.
        return preferences.edit().putString("initialized_databases", databases).commit();
    }

    @SuppressWarnings("deprecation")
    public static String stripHtml(String html) {
        // Parses the markup and keeps only its text, which drops tags and decodes entities.
        return Html.fromHtml(html).toString();
    }

    /**
     * Gets the statistics UUID saved for this device. If none is found, one is generated and
     * returned.
     *
     * @param context Context
     * @return The UUID string.
     */
    public static String getStatisticsUuid(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = preferences.getString("statistics_uuid", null);
        // Generated once and committed, so later calls return the same random UUID for this
        // installation.
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("statistics_uuid", uuid).commit();
        }
        return uuid;
    }

    public static boolean isMacAuthorized(Context context) {
        boolean result = false;
        try {
            // Encrypts the Wi-Fi MAC address text with Crypto.encrypt and compares the hex result
            // with a stored constant; this works because encrypt gives the same output for the
            // same input.
            String encrypted = Crypto.encrypt(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress());
            if ("33175815c307a837f5edd3e7300382ac8b20edd247474acbb5bd9d70bcfa7ca1".equals(encrypted))
                result = true;
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
        return result;
    }

    public static void openUrl(Context context, String url) {
        String urlCopy = new String(url);
        if (!(urlCopy.startsWith("http://") || urlCopy.startsWith("https://")))
            urlCopy = "http://" + urlCopy;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCopy));
        // The browsable category limits handlers to activities that may be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        try {
            	context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no handler, the user sees a dialog instead of the app crashing; the confirm
            // button only dismisses it.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.no_browser_found)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
    }

	public static void openVideo(Context context, String url){
		String myUrl = new String(url);
        if (!(myUrl.startsWith("http://") || myUrl.startsWith("https://")))
            myUrl = "http://" + myUrl;

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        // Setting data and type in one call, since setData alone would clear the type, asks for an
        // app that plays video; if none is found, a dialog is shown as in openUrl.
        myIntent.setDataAndType(Uri.parse(myUrl), "video/*");

        try {
            	context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.no_video_player_found)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
	}
}
