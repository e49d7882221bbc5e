package galnofen.android;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import galnofen.android.core.configuration.Configuration;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's key and bundled configuration, read from its resources as the game's configuration
 * reads them; a test may set another key.
 */
public class TestConfiguration implements Configuration {

    /**
     * When null, the key comes from the app's galnofen_apikey string resource.
     */
    static String apiKey;

    @Override
    public String getApiKey() {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for a missing resource, and getString(0) then throws
        // Resources.NotFoundException.
        return apiKey != null ? apiKey
                : context.getString(context.getResources().getIdentifier("galnofen_apikey", "string", context.getPackageName()));
    }

    @Override
    public String getExtraApiParams() {
        return null;
    }

    @Override
    public String getBundleConfiguration() {
        Context context = RuntimeEnvironment.getApplication();
        InputStream in = context.getResources().openRawResource(
                context.getResources().getIdentifier("bundledconfiguration", "raw", context.getPackageName()));
        // The "\A" delimiter makes the whole stream one token. next() throws
        // NoSuchElementException on an empty file.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
