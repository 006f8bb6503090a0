/*
 * One feed candidate with title, link and MIME type; FeedLinkDetector builds these, and only its
 * HTML scan sets type.
 */
package nax.naxan.naxReader.configuration;

final class ChoiceItem {
	public String title;
	public String href;
	public String type;

	@Override
	public final String toString() {
		return "type: " + type + " title: " + title + " href: " + href;
	}
}
