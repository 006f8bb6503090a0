/*
 * Adds nothing to ScrollableRssWidgetA3; only the provider class name differs.
 */
package nax.naxan.naxReader.widgets;

public class ScrollableRssWidgetS extends ScrollableRssWidgetA3 { }
