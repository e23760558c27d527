/*
 * Tests the shared lookup that maps message ids to resource bundles. Ids such as 000042 (NET) and
 * 500001 (USR) resolve in the requested locale, and a prefix before '-' must match the bundle's
 * prefix. Misses raise MissingResourceException, and ids can be added with load or picked up by a
 * reload after a miss. All tests share one singleton, so added ids persist, and a test that adds a
 * value with no ':' removes it again.
 */
package weblogic.i18ntools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

import weblogic.i18n.Localizer;

public class L10nLookupTest {
	private final L10nLookup lookup = L10nLookup.getL10n();

	/** A temporary folder holding one file, as a class path entry. */
	static URL folderWith(String fileName, String text) throws IOException {
		File dir = Files.createTempDirectory("l10n").toFile();
		// Registered before the file because deleteOnExit deletes in reverse order, so the folder
		// is empty when its turn comes.
		dir.deleteOnExit();
		File file = new File(dir, fileName);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		// Returns the folder's URL rather than the file's, because a URLClassLoader treats a
		// directory URL as a class path root and finds the file by name under it.
		return dir.toURI().toURL();
	}

	/**
	 * The AssertionError from fail is not a MissingResourceException, so the empty catch does not
	 * swallow it.
	 */
	static void assertMissing(String messageId) {
		try {
			L10nLookup.getL10n().getLocalizer(messageId, Locale.ROOT);
			fail("found " + messageId);
		} catch (MissingResourceException expected) {
		}
	}

	@Test
	public void looksUpServerAndUserIdsInTheLocaleAskedFor() {
		Localizer server = lookup.getLocalizer("000042", Locale.FRENCH);
		assertEquals("Lien coupe", server.getBundle().getString("000042"));
		Localizer user = lookup.getLocalizer("500001", Locale.GERMAN);
		assertEquals("Platte voll", user.getBundle().getString("500001"));
	}

	@Test
	public void checksThePrefixOfTheMessageId() {
		assertEquals("NetBundle", lookup.getLocalizer("NET-000042", Locale.ROOT).getBundle().getBaseBundleName());
		try {
			lookup.getLocalizer("DSK-000042", Locale.ROOT);
			fail();
		} catch (MissingResourceException e) {
			// The message is expected to name both the prefix that was given and the one the
			// bundle declares.
			assertTrue(e.getMessage(), e.getMessage().contains("DSK") && e.getMessage().contains("NET"));
		}
	}

	@Test
	public void missesThrowMissingResourceException() throws IOException {
		assertMissing("000999");
		assertMissing("000043"); // names a bundle that does not exist
		// Maps 000077 to NET with no ':' and so no bundle name; such an entry must miss as well.
		lookup.load(new ByteArrayInputStream("000077=NET".getBytes()));
		try {
			assertMissing("000077");
		} finally {
			lookup.remove("000077"); // getSubSystems needs a ':' in every value
		}
	}

	@Test
	public void detailLookupTakesTheDetailBundle() {
		// Passing true picks the detail bundle, which holds the long text for the same id.
		Localizer detail = lookup.getLocalizer("000042", Locale.ROOT, true);
		assertEquals("The link to the peer was lost", detail.getBundle().getString("000042"));
	}

	@Test
	public void numericAndDefaultLocaleForms() {
		// An int id reaches the same entry as its six-digit form: 42 gives the bundle that holds
		// 000042.
		assertEquals("Lien coupe", lookup.getLocalizer(42, Locale.FRENCH).getBundle().getString("000042"));
		assertEquals("NetBundle", lookup.getLocalizer(42).getBundle().getBaseBundleName());
		assertEquals("NetBundle", lookup.getLocalizer("000042").getBundle().getBaseBundleName());
	}

	@Test
	public void looksUpByBundleName() throws IOException {
		URL italian = folderWith("NetBundle_it.properties", "000042=Collegamento interrotto\n");
		ClassLoader supplied = new URLClassLoader(new URL[] { italian }, getClass().getClassLoader());
		// With the supplied loader the Italian file is found; without it, no NetBundle_it is on
		// the class path, so the root bundle comes back.
		assertEquals(Locale.ITALIAN, L10nLookup.getLocalizer(Locale.ITALIAN, "NetBundle", supplied).getBundle().getLocale());
		assertEquals(Locale.ROOT, L10nLookup.getLocalizer(Locale.ITALIAN, "NetBundle").getBundle().getLocale());

		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			// A null locale is expected to fall back to the JVM default, set to French here.
			assertEquals(Locale.FRENCH, L10nLookup.getLocalizer(null, "NetBundle").getBundle().getLocale());
		} finally {
			Locale.setDefault(saved);
		}
		try {
			L10nLookup.getLocalizer(Locale.ROOT, null);
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			L10nLookup.getLocalizer(Locale.ROOT, "NoSuchBundle");
			fail();
		} catch (MissingResourceException expected) {
		}
	}

	@Test
	public void fallsBackToTheRootBundleForAnotherLocale() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			// Expecting ROOT rather than German shows the default locale is not tried as a
			// fallback: fr_FR has no user bundle, while de_DE falls back to de.
			assertEquals(Locale.ROOT, lookup.getLocalizer("500001", Locale.FRANCE).getBundle().getLocale());
			assertEquals(Locale.GERMAN, lookup.getLocalizer("500001", Locale.GERMANY).getBundle().getLocale());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void listsEachSubsystemOnce() {
		// Comparing sets ignores order, and the size check then rules out a subsystem listed
		// twice.
		assertEquals(new HashSet<>(Arrays.asList("NET", "USR")), new HashSet<>(lookup.getSubSystems()));
		assertEquals(2, lookup.getSubSystems().size());
	}

	@Test
	public void loadAddsIds() throws IOException {
		// A resource name and a stream both add ids; a bundle name after ':' is used as the base
		// name.
		lookup.load(L10nLookup.I18N_EXT_PROPERTIES_RESOURCE);
		assertEquals("NetBundle", lookup.getLocalizer("000050", Locale.ROOT).getBundle().getBaseBundleName());
		lookup.load(new ByteArrayInputStream("000051=NET:NetBundleDetail".getBytes()));
		assertEquals("NetBundleDetail", lookup.getLocalizer("000051", Locale.ROOT).getBundle().getBaseBundleName());
	}

	@Test
	public void reloadsOnAMiss() throws IOException {
		// The id is unknown at first; a user properties file on the context class loader lets the
		// lookup find it after the miss.
		assertNull(lookup.getProperty("500777"));
		URL more = folderWith(L10nLookup.I18N_USER_PROPERTIES, "500777=USR:UserBundle\n");
		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { more }, saved));
		try {
			assertEquals("UserBundle", lookup.getLocalizer("500777", Locale.ROOT).getBundle().getBaseBundleName());
		} finally {
			thread.setContextClassLoader(saved);
		}
	}

	@Test
	public void defaultFactoryOffersNoLoader() {
		// Holds only while no factory name has been set in this JVM.
		assertNull(lookup.getL10NCustomClassLoader(Locale.ROOT, getClass().getClassLoader()));
	}
}
