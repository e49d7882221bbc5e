package galnofen.android.core.module;

import galnofen.android.Galnofen;

/**
 * A part of the SDK that Galnofen boots after its core and plugins.
 */
public interface Module {

    /**
     * Called after Galnofen's core and plugins have booted, so a module may use both.
     */
    void boot(Galnofen galnofen);
}
