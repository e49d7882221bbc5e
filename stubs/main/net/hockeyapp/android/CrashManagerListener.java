/*
 * Stand-in for the HockeyApp SDK (net.hockeyapp.android), outside code the project cannot carry.
 * The listener type a crash manager is registered with; HockeyappPlugin passes none (null) to
 * plugins.CustomCrashManager.register, so no member of it is called.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
}
