/*
 * Stand-in for the BugSense SDK (com.bugsense.trace), outside code the project cannot carry.
 * Its settings; FILES_PATH is the app's files directory once a session starts (BugsensePlugin
 * appends "/bugsense" to it). Only the member BugsensePlugin uses.
 */
package com.bugsense.trace;

public class G {
	public static String FILES_PATH = null;
}
