// Stand-in for the integration server's class: the server's settings.
package com.wm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** A setting comes from the system properties, else from config/server.cnf in the server home. */
public class Config
{
    public static final String SETTINGS_FILE = "config/server.cnf";

    private static Properties settings;

    public static String getProperty(String defaultValue, String key)
    {
        String value = System.getProperty(key);
        return value != null ? value : settings().getProperty(key, defaultValue);
    }

    private static synchronized Properties settings()
    {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = new FileInputStream(SETTINGS_FILE)) {
                settings.load(in);
            } catch (IOException e) {
                // no settings file: every setting takes its default
            }
        }
        return settings;
    }
}
