/*
 * Holds one mutable global retry limit, four by default.
 */
package com.peltadex.android.horizoncalllibrary.support;

public class ConfigValues
        {
        public static int retryLimit=4;
        }
