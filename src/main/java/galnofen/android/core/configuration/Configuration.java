package galnofen.android.core.configuration;

/**
 * What the publisher's app supplies to Galnofen: the API key, extra API parameters (may be null)
 * and the bundled configuration (JSON text: the starting "envars" and "apiUrls").
 */
public interface Configuration {

    String getApiKey();

    /**
     * May be null. The header then leaves it out.
     */
    String getExtraApiParams();

    /**
     * Parsed as a JSON object by ApiHeader, which reads its "appStore".
     */
    String getBundleConfiguration();
}
