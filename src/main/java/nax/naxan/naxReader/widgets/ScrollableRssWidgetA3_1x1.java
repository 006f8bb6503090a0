/*
 * Inherits all of ScrollableRssWidgetA3's behaviour under its own provider class name.
 */
package nax.naxan.naxReader.widgets;

public class ScrollableRssWidgetA3_1x1 extends ScrollableRssWidgetA3 { }
