/*
 * Holds a colour that Android's Color.parseColor reads from a hex string, along with a label.
 */
package nax.naxan.naxReader.logic;

import android.graphics.Color;

public final class ColorSpec {
    public int	color;
    private	String label;
    public ColorSpec(String hex, String label) {
        color = Color.parseColor(hex);
        this.label = label;
    }
}
