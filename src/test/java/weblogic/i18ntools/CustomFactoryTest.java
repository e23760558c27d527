/*
 * Checks that a factory named before the lookup singleton is made is asked for bundles first.
 * Setup writes an Italian NetBundle file into a temporary folder and names the factory class. The
 * test then expects the Italian text, and a custom loader that can see that file.
 */
package weblogic.i18ntools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in a JVM of its own: the factory is read when the singleton is made. */
public class CustomFactoryTest {
	public static class ItalianFactory implements L10NClassLoaderFactory {
		/**
		 * Static because the lookup builds the factory from its class name, so the folder can
		 * reach it only through this shared field.
		 */
		static URL italian;

		public boolean isValid() {
			return true;
		}

		public ClassLoader getClassLoader(Locale l9n, ClassLoader parent) {
			return new URLClassLoader(new URL[] { italian }, parent);
		}
	}

	@BeforeClass
	public static void nameTheFactory() throws IOException {
		ItalianFactory.italian = L10nLookupTest.folderWith("NetBundle_it.properties", "000042=Collegamento interrotto\n");
		L10nLookup.setl10NClassLoaderFactoryClassName(ItalianFactory.class.getName());
	}

	@Test
	public void theFactoryLoaderIsAskedFirst() {
		L10nLookup lookup = L10nLookup.getL10n();
		assertEquals("Collegamento interrotto", lookup.getLocalizer("000042", Locale.ITALIAN).getBundle().getString("000042"));
		ClassLoader custom = lookup.getL10NCustomClassLoader(Locale.ITALIAN, getClass().getClassLoader());
		assertNotNull(custom.getResource("NetBundle_it.properties"));
	}
}
