package galnofen;

import galnofen.android.core.configuration.Configuration;

/**
 * GalnofenPublisherConfig
 * This implements the configuration that will be used by Galnofen
 * to configure the settings for itself. The API Key, any extra 
 * API Parameters, as well as the bundle configuration.
 */
public class GalnofenPublisherConfig implements Configuration
{
	@Override
	public String getApiKey() 
	{
		// Reads the key from the activity singleton, so that instance must exist before Galnofen
		// asks for configuration.
		return GalnofenCocosActivity.getInstance ().getGalnofenAPIKey();
	}
	
	@Override
	public String getExtraApiParams() 
	{
		// No extra API parameters are supplied.
		return null;
	}
	
	@Override
	public String getBundleConfiguration() 
	{
		return GalnofenCocosActivity.getInstance ().getGalnofenBundleConfig();
	}	
}
