package nax.naxan.naxReader.configuration;

/**
 * Yes/no test on a URL.
 */
public interface UrlPredicate {
	public boolean accept(String url);
}
