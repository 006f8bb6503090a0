/*
 * Maps any string to one of a fixed list of named web colors by hashing it, so the same string
 * always gets the same color. The static initializer fills the list once when the class loads,
 * before pickColor can run, and pickColor only reads it.
 */
package nax.naxan.naxReader.logic;

import java.util.ArrayList;

public final class NamedColors {

	/**
	 * The index is |hashCode % 87|. For example, "a" hashes to 97, and 97 % 87 is 10, giving
	 * Crimson; a hash of -5 gives -5 % 87 = -5, so index 5, CadetBlue. A null argument throws
	 * NullPointerException.
	 */
	public static ColorSpec pickColor(String toBeHashed) {
		// abs of the remainder stays in range even for Integer.MIN_VALUE hash codes
		int idx = Math.abs(toBeHashed.hashCode() % colors.size());
		// The stored element itself is returned, so every caller hashing to the same index
		// receives the same ColorSpec object.
		return colors.get(idx);
	}

	/**
	 * Only the static block writes this list, and its order is part of the mapping: inserting,
	 * removing or reordering an entry changes the color of strings that already had one.
	 */
	private static ArrayList<ColorSpec> colors = null;

	static {
		// Each entry pairs a #RRGGBB string with its name. 87 entries are added, one per line,
		// with index 0 as Aqua.
		colors = new ArrayList<ColorSpec>();
		colors.add(new ColorSpec("#00FFFF","Aqua"));
		colors.add(new ColorSpec("#7FFFD4","Aquamarine"));
		colors.add(new ColorSpec("#0000FF","Blue"));
		colors.add(new ColorSpec("#8A2BE2","BlueViolet"));
		colors.add(new ColorSpec("#A52A2A","Brown"));
		colors.add(new ColorSpec("#5F9EA0","CadetBlue"));
		colors.add(new ColorSpec("#7FFF00","Chartreuse"));
		colors.add(new ColorSpec("#D2691E","Chocolate"));
		colors.add(new ColorSpec("#FF7F50","Coral"));
		colors.add(new ColorSpec("#6495ED","CornflowerBlue"));
		colors.add(new ColorSpec("#DC143C","Crimson"));
		// Cyan repeats Aqua's #00FFFF, so strings landing on index 0 or 11 get the same hex value
		// under different names.
		colors.add(new ColorSpec("#00FFFF","Cyan"));
		colors.add(new ColorSpec("#00008B","DarkBlue"));
		colors.add(new ColorSpec("#008B8B","DarkCyan"));
		colors.add(new ColorSpec("#B8860B","DarkGoldenRod"));
		colors.add(new ColorSpec("#006400","DarkGreen"));
		colors.add(new ColorSpec("#8B008B","DarkMagenta"));
		colors.add(new ColorSpec("#556B2F","DarkOliveGreen"));
		colors.add(new ColorSpec("#FF8C00","Darkorange"));
		colors.add(new ColorSpec("#9932CC","DarkOrchid"));
		colors.add(new ColorSpec("#8B0000","DarkRed"));
		colors.add(new ColorSpec("#E9967A","DarkSalmon"));
		colors.add(new ColorSpec("#483D8B","DarkSlateBlue"));
		colors.add(new ColorSpec("#00CED1","DarkTurquoise"));
		colors.add(new ColorSpec("#9400D3","DarkViolet"));
		colors.add(new ColorSpec("#FF1493","DeepPink"));
		colors.add(new ColorSpec("#00BFFF","DeepSkyBlue"));
		colors.add(new ColorSpec("#1E90FF","DodgerBlue"));
		colors.add(new ColorSpec("#B22222","FireBrick"));
		colors.add(new ColorSpec("#228B22","ForestGreen"));
		colors.add(new ColorSpec("#FF00FF","Fuchsia"));
		colors.add(new ColorSpec("#FFD700","Gold"));
		colors.add(new ColorSpec("#DAA520","GoldenRod"));
		colors.add(new ColorSpec("#008000","Green"));
		colors.add(new ColorSpec("#ADFF2F","GreenYellow"));
		colors.add(new ColorSpec("#FF69B4","HotPink"));
		colors.add(new ColorSpec("#CD5C5C","IndianRed"));
		colors.add(new ColorSpec("#4B0082","Indigo"));
		colors.add(new ColorSpec("#7CFC00","LawnGreen"));
		colors.add(new ColorSpec("#ADD8E6","LightBlue"));
		colors.add(new ColorSpec("#F08080","LightCoral"));
		colors.add(new ColorSpec("#E0FFFF","LightCyan"));
		colors.add(new ColorSpec("#FFB6C1","LightPink"));
		colors.add(new ColorSpec("#FFA07A","LightSalmon"));
		colors.add(new ColorSpec("#20B2AA","LightSeaGreen"));
		colors.add(new ColorSpec("#87CEFA","LightSkyBlue"));
		colors.add(new ColorSpec("#FFFFE0","LightYellow"));
		colors.add(new ColorSpec("#00FF00","Lime"));
		colors.add(new ColorSpec("#32CD32","LimeGreen"));
		// Magenta repeats Fuchsia's #FF00FF, at indices 49 and 30.
		colors.add(new ColorSpec("#FF00FF","Magenta"));
		colors.add(new ColorSpec("#800000","Maroon"));
		colors.add(new ColorSpec("#66CDAA","MediumAquaMarine"));
		colors.add(new ColorSpec("#0000CD","MediumBlue"));
		colors.add(new ColorSpec("#BA55D3","MediumOrchid"));
		colors.add(new ColorSpec("#3CB371","MediumSeaGreen"));
		colors.add(new ColorSpec("#7B68EE","MediumSlateBlue"));
		colors.add(new ColorSpec("#00FA9A","MediumSpringGreen"));
		colors.add(new ColorSpec("#48D1CC","MediumTurquoise"));
		colors.add(new ColorSpec("#C71585","MediumVioletRed"));
		colors.add(new ColorSpec("#191970","MidnightBlue"));
		colors.add(new ColorSpec("#000080","Navy"));
		colors.add(new ColorSpec("#6B8E23","OliveDrab"));
		colors.add(new ColorSpec("#FFA500","Orange"));
		colors.add(new ColorSpec("#FF4500","OrangeRed"));
		colors.add(new ColorSpec("#DA70D6","Orchid"));
		colors.add(new ColorSpec("#EEE8AA","PaleGoldenRod"));
		colors.add(new ColorSpec("#AFEEEE","PaleTurquoise"));
		colors.add(new ColorSpec("#D87093","PaleVioletRed"));
		colors.add(new ColorSpec("#CD853F","Peru"));
		colors.add(new ColorSpec("#DDA0DD","Plum"));
		colors.add(new ColorSpec("#B0E0E6","PowderBlue"));
		colors.add(new ColorSpec("#800080","Purple"));
		colors.add(new ColorSpec("#FF0000","Red"));
		colors.add(new ColorSpec("#4169E1","RoyalBlue"));
		colors.add(new ColorSpec("#8B4513","SaddleBrown"));
		colors.add(new ColorSpec("#FA8072","Salmon"));
		colors.add(new ColorSpec("#2E8B57","SeaGreen"));
		colors.add(new ColorSpec("#A0522D","Sienna"));
		colors.add(new ColorSpec("#87CEEB","SkyBlue"));
		colors.add(new ColorSpec("#6A5ACD","SlateBlue"));
		colors.add(new ColorSpec("#00FF7F","SpringGreen"));
		colors.add(new ColorSpec("#4682B4","SteelBlue"));
		colors.add(new ColorSpec("#008080","Teal"));
		colors.add(new ColorSpec("#FF6347","Tomato"));
		colors.add(new ColorSpec("#40E0D0","Turquoise"));
		colors.add(new ColorSpec("#EE82EE","Violet"));
		// Yellow is the last entry, at index 86. Adding past it changes the modulus and can move
		// existing strings to other colors.
		colors.add(new ColorSpec("#FFFF00","Yellow"));
	}
	

}
