/*
 * Formats the current time as a decimal string of epoch milliseconds, and turns an Android color
 * int into a six-character lowercase RGB hex string with alpha dropped.
 */
package com.nativex.monetization.util;

import android.graphics.Color;

public class Utilities
{
	public static String getDateTimeUtcAsString()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Convert color to RGB Hex.
	 */
	public static String convertColorToRGBHex(int color)
	{
		String hexColor = "";

		hexColor += convertColorPartToHex(Color.red(color));
		hexColor += convertColorPartToHex(Color.green(color));
		hexColor += convertColorPartToHex(Color.blue(color));

		return hexColor;
	}

	private static String convertColorPartToHex(int colorPart)
	{
		String colorHex = Integer.toHexString(colorPart);

		// Pads one-digit channels so each takes two characters, e.g. red 10 gives "a", then "0a".
		if (colorHex.length() == 1)
		{
			colorHex = "0" + colorHex;
		}
		return colorHex;
	}
}
