/*
 * Stand-in for loading the native game library: the game activity's static initializer only calls
 * System.loadLibrary("game"), and there is no libgame.so on the host, so the shadow records the
 * load instead (the rest of the activity is shadowed as any activity is). Registered in src/test/resources/robolectric.properties.
 */
package nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.quavobex.google.monstergemisland.monsterGemIsland")
public class NativeGameLibrary extends ShadowActivity {

	public static volatile boolean loaded;

	@Implementation
	protected static void __staticInitializer__() {
		loaded = true;
	}
}
