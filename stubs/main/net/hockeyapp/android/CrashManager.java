/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android), outside code the project cannot carry.
 * HockeyappPlugin only checks that this class is present (@Plugin ensureExist) and registers the
 * project's own plugins.CustomCrashManager instead, so no member of it is called.
 */
package net.hockeyapp.android;

public class CrashManager {
}
