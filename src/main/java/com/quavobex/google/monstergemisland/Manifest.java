/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quavobex.google.monstergemisland;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.quavobex.google.monstergemisland.permission.C2D_MESSAGE";
	}
}
