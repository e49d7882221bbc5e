package com.nativex.monetization.theme;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of colours and drawables for the SDK's screens, all built in code. Every element has a
 * colour; an element drawn as a background also has a drawable, made from its colour unless the
 * theme gives another.
 */
public abstract class Theme {
	private final Map<ThemeElementTypes, Integer> colors = new HashMap<ThemeElementTypes, Integer>();
	private final Map<ThemeElementTypes, Drawable> drawables = new HashMap<ThemeElementTypes, Drawable>();

	/**
	 * initialize runs in this constructor, before a subclass's own fields are set. It may use only
	 * these maps and locals.
	 */
	protected Theme() {
		initialize();
	}

	/**
	 * Sets the theme's colours and drawables.
	 */
	protected abstract void initialize();

	protected void setColor(ThemeElementTypes type, int color) {
		colors.put(type, color);
	}

	protected void setDrawable(ThemeElementTypes type, Drawable drawable) {
		drawables.put(type, drawable);
	}

	/**
	 * null for an element the theme never set.
	 */
	public Integer getColor(ThemeElementTypes type) {
		return colors.get(type);
	}

	public Drawable getDrawable(ThemeElementTypes type) {
		return drawables.get(type);
	}

	/**
	 * Sets each background element's drawable from its colour.
	 */
	protected void setBackgrounds(ThemeElementTypes... types) {
		// Each type needs a colour already. A missing one unboxes null and throws
		// NullPointerException.
		for (ThemeElementTypes type : types) {
			setDrawable(type, new ColorDrawable(colors.get(type)));
		}
	}

	/**
	 * Radius 10 and stroke 2 are in pixels and are not scaled for density.
	 */
	protected static Drawable roundRect(int color, int stroke) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(10);
		drawable.setStroke(2, stroke);
		return drawable;
	}

	protected static Drawable dot(int color, int size) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(color);
		// An intrinsic size gives the dot a size under wrap_content.
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	/**
	 * An arrow pointing up, drawn in the given colour.
	 */
	protected static Drawable arrow(int color, int size) {
		// For size 48: tip at (24, 0), head corners at (48, 24) and (0, 24), shaft from x 18 to 30
		// down to y 48.
		Path path = new Path();
		path.moveTo(size / 2f, 0);
		path.lineTo(size, size / 2f);
		path.lineTo(size * 5 / 8f, size / 2f);
		path.lineTo(size * 5 / 8f, size);
		path.lineTo(size * 3 / 8f, size);
		path.lineTo(size * 3 / 8f, size / 2f);
		path.lineTo(0, size / 2f);
		path.close();
		// PathShape scales the path from a size-by-size box to the drawable's bounds.
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, size, size));
		drawable.getPaint().setColor(color);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	/**
	 * A cross in a circle, the close button.
	 */
	protected static Drawable closeButton(int background, int cross, int size) {
		Path path = new Path();
		path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
		ShapeDrawable circle = new ShapeDrawable(new PathShape(path, size, size));
		circle.getPaint().setColor(background);
		Path x = new Path();
		// For size 40 the strokes run from 12 to 28 on each axis, 4 px wide.
		x.moveTo(size * 0.3f, size * 0.3f);
		x.lineTo(size * 0.7f, size * 0.7f);
		x.moveTo(size * 0.7f, size * 0.3f);
		x.lineTo(size * 0.3f, size * 0.7f);
		ShapeDrawable crossDrawable = new ShapeDrawable(new PathShape(x, size, size));
		crossDrawable.getPaint().setColor(cross);
		crossDrawable.getPaint().setStyle(Paint.Style.STROKE);
		crossDrawable.getPaint().setStrokeWidth(size / 10f);
		LayerDrawable drawable = new LayerDrawable(new Drawable[] { circle, crossDrawable });
		// LayerDrawable takes its intrinsic size from its largest layer, so sizing the circle
		// sizes the whole button.
		circle.setIntrinsicWidth(size);
		circle.setIntrinsicHeight(size);
		return drawable;
	}
}
