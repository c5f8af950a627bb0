/*
 * Loads gwad_local.properties from the class path on the first GetInstance call and serves lookups
 * from it afterwards. A missing file or a read error is only logged and leaves the properties
 * empty, so every lookup returns the caller's default.
 */
package com.brineria.gameworks_adsdk.data;

import com.brineria.gameworks_adsdk.utils.GLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's ad settings, read once from gwad_local.properties on the class path.
 */
public class GWADLocalData
{
    private static final String SETTINGS_FILE = "gwad_local.properties";

    private static GWADLocalData instance;

    private final Properties properties = new Properties();

    private GWADLocalData()
    {
        try (InputStream in = GWADLocalData.class.getClassLoader().getResourceAsStream(SETTINGS_FILE))
        {
            if (in == null)
                GLog.LogWarning("GWADLocalData: " + SETTINGS_FILE + " not found, using defaults");
            else
                properties.load(in);
        }
        catch (IOException e)
        {
            GLog.LogError("GWADLocalData: cannot read " + SETTINGS_FILE + ": " + e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build and load only one instance; nothing here
     * resets it, so the file is read once.
     */
    public static synchronized GWADLocalData GetInstance()
    {
        if (instance == null)
            instance = new GWADLocalData();
        return instance;
    }

    public String readProperty(String key, String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }
}
