package weblogic.i18n;

import java.util.ResourceBundle;

/**
 * The bundle that holds the texts of a message id, as found by L10nLookup.
 */
public class Localizer {
	private final ResourceBundle bundle;

	public Localizer(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * The bundle's "prefix" entry, which a message id may carry before its
	 * first '-'.
	 */
	public String getPrefix() {
		// Throws MissingResourceException when neither the bundle nor its parents hold a prefix
		// entry.
		return bundle.getString("prefix");
	}
}
