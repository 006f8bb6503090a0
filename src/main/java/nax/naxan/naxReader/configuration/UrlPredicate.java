package nax.naxan.naxReader.configuration;

/**
 * Yes/no test on an option value.
 */
public interface UrlPredicate {
	public boolean accept(String value);
}
