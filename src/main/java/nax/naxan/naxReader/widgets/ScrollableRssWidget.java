/*
 * Inherits all of ScrollableRssWidgetA3's behaviour under a separate provider class.
 */
package nax.naxan.naxReader.widgets;

public class ScrollableRssWidget extends ScrollableRssWidgetA3 { }
