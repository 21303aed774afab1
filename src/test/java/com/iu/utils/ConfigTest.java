/*
 * Checks that after Config.BaseURL changes, constructing Config makes every public static field
 * except getPrefName and downloadPref start with the new base, then restores the old base.
 */
package com.iu.utils;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void constructorRebuildsEveryUrlFromTheNewBaseUrl() throws Exception {
        String old = Config.BaseURL;
        try {
            Config.BaseURL = "http://127.0.0.1:1/";
            new Config();
            for (Field field : Config.class.getFields()) {
                String name = field.getName();
                if (!Modifier.isStatic(field.getModifiers()) || name.equals("getPrefName") || name.equals("downloadPref")) {
                    continue;
                }
                // Static fields are read with a null target; a static field that is not a String
                // would throw ClassCastException and fail the test.
                String value = (String) field.get(null);
                assertTrue(name + " = " + value, value.startsWith("http://127.0.0.1:1/"));
            }
        } finally {
            Config.BaseURL = old;
            new Config();
        }
    }
}
