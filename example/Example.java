import java.util.Locale;
import java.util.MissingResourceException;

import weblogic.i18n.Localizer;
import weblogic.i18ntools.L10nLookup;

/**
 * Prints the text of each message id given after the locale, for example:
 * fr EX-500001 EX-500002
 */
public class Example {
	public static void main(String[] args) {
		Locale locale = Locale.forLanguageTag(args[0]);
		for (int i = 1; i < args.length; i++) {
			String messageId = args[i];
			try {
				Localizer localizer = L10nLookup.getL10n().getLocalizer(messageId, locale);
				// Drops any prefix up to the first '-': EX-500001 gives 500001. An id without '-'
				// stays whole, since indexOf returns -1.
				String id = messageId.substring(messageId.indexOf('-') + 1);
				System.out.println(messageId + ": " + localizer.getBundle().getString(id));
			} catch (MissingResourceException e) {
				System.out.println(messageId + ": " + e.getMessage());
			}
		}
	}
}
