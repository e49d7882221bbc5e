/*
 * Checks that packaged resources can be found by name under the game's package id: a non-empty
 * galnofen_apikey string, and a raw bundledconfiguration file that parses as JSON.
 */
package galnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void apiKeyAndBundledConfigurationAreFoundByName() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		assertEquals("com.quavobex.google.monstergemisland", context.getPackageName());

		int keyId = res.getIdentifier("galnofen_apikey", "string", context.getPackageName());
		assertNotEquals(0, keyId);
		assertNotEquals("", context.getString(keyId));

		int configId = res.getIdentifier("bundledconfiguration", "raw", context.getPackageName());
		InputStream is = res.openRawResource(configId);
		// The \A delimiter makes the Scanner return the whole stream as one token; new JSONObject
		// then throws, failing the test, if the text is not a JSON object.
		String text = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		new JSONObject(text);
	}
}
