/*
 * Holds the named background, title, status and separator drawables a widget can use, registered
 * once in a static map that WidgetStyler reads by the configured main layout name.
 */
package nax.naxan.naxReader.logic.ui;

import java.util.HashMap;

import nax.naxan.naxReader.R;

public final class WidgetTheme {
    /**
     * Filled by the static block; a key missing here gives null from get.
     */
    public static HashMap<String, WidgetTheme> styles = new HashMap<String, WidgetTheme>();
    public String name;
    /**
     * These defaults are always replaced, since the only constructor sets every field.
     */
    public int backgroundImage = R.drawable.bg_gradient_black;
    public int titleImage = R.drawable.titelbalken;
    public int statusImage = R.drawable.statusbalken;
    public int separatorImage = R.drawable.trenner;

    static {
        styles.put("Standard", new WidgetTheme("Standard", R.drawable.bg_gradient_black, R.drawable.titelbalken, R.drawable.statusbalken, R.drawable.trenner));
        styles.put("Standard White", new WidgetTheme("Standard White", R.drawable.bg_gradient_white, R.drawable.titelbalken_white, R.drawable.statusbalken_white, R.drawable.trenner));
        // These themes use one drawable for title, status and separator.
        styles.put("Smoked", new WidgetTheme("Smoked", R.drawable.bg_smoked_bordered, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.transparent5x5));
        styles.put("Smoked White", new WidgetTheme("Smoked White", R.drawable.bg_smoked_white, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.transparent5x5));
        styles.put("Transparent Bordered", new WidgetTheme("Transparent Bordered", R.drawable.bg_transparent_bordered, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.transparent5x5));
        // Keys and name fields can differ: the key "Transparent" holds a theme named "Transparent
        // Bordered Headline", and "Real Transparent" holds one named "Transparent". Lookups go by
        // the key.
        styles.put("Transparent", new WidgetTheme("Transparent Bordered Headline", R.drawable.bg_transparent_bordered, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.trenner));
        styles.put("Real Transparent", new WidgetTheme("Transparent", R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.transparent5x5));
        styles.put("Transparent Paper", new WidgetTheme("Transparent Paper", R.drawable.background_trpap, R.drawable.transparent5x5, R.drawable.transparent5x5, R.drawable.trenner));
    }

    private WidgetTheme(String name, int backgroundImage, int titleImage, int statusImage, int separatorImage) {
        this.name = name;
        this.backgroundImage = backgroundImage;
        this.titleImage = titleImage;
        this.statusImage = statusImage;
        this.separatorImage = separatorImage;
    }
}
