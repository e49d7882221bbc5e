package galnofen.android.core.callback;

/**
 * Marker of every callback interface that can be registered with the CallbackCenter.
 */
public interface GalnofenCallback {
}
