package galnofen.android.core.mediation;

/**
 * Picks the plugins a Mediation calls, one at a time.
 */
public interface Selector<T> {

    /** The next plugin, or null when none is left (the next call starts over). */
    T next();
}
