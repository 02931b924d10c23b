/*
 * Maps each region identifier that detectRegion can return to the locales offered for it: a row's
 * first element is the identifier and the rest are locale codes. getDefaultLocale takes the first
 * code whose language matches the system and otherwise the first code listed, so row order sets
 * the fallback.
 */
package com.jaltalio.lolguide.client.support;

public class RegionLocales {

    /**
     * Regions can share a locale, for example "lan" and "las" both offer only "es_MX", so a locale
     * code alone does not identify a region.
     */
    public static String[][] regionLocales =
                                   {
            {
                    "na", "en_US", "ko_KR"
            },
            {
                    "kr", "ko_KR", "en_US"
            },
            {
                    "br", "pt_BR"
            },
            {
                    "lan", "es_MX"
            },
            {
                    "las", "es_MX"
            },
            {
                    "euw", "en_GB", "de_DE", "es_ES", "fr_FR", "it_IT"
            },
            {
                    "eune", "en_GB", "pl_PL", "el_GR", "ro_RO", "cs_CZ", "hu_HU"
            },
            {
                    "tr", "tr_TR"
            },
            {
                    "ru", "ru_RU"
            },
            {
                    "oce", "en_AU"
            },
                                   };
}
