package weblogic.i18ntools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

/** Runs in a JVM of its own: the factory is read when the singleton is made. */
public class BadFactoryTest {
	@Test
	public void aFactoryThatCannotBeMadeLeavesTheGivenLoader() {
		// Must be set before the first getL10n in this JVM. An unloadable name leaves only the
		// given loader.
		L10nLookup.setl10NClassLoaderFactoryClassName("no.such.Factory");
		L10nLookup lookup = L10nLookup.getL10n();
		assertNull(lookup.getL10NCustomClassLoader(Locale.ROOT, getClass().getClassLoader()));
		assertEquals("Lien coupe", lookup.getLocalizer("000042", Locale.FRENCH).getBundle().getString("000042"));
	}
}
