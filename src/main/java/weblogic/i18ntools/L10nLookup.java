package weblogic.i18ntools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Localization lookup helper. Maps message IDs to Localizer bundles using the
 * i18n properties files found on the class path.
 * 
 * @see weblogic.i18n.Localizer
 */
public final class L10nLookup extends java.util.Properties {
	private static final long serialVersionUID = 508651606563984141L;
	static private boolean verbose = false;
	private final static String EMPTY_STRING = "";

	// lazily created singleton; properties are loaded on first lookup
	private static class L10nLookupInitializer {
		/**
		 * Built with doInit false, so properties load on the first lookup. The factory class name
		 * must be set before the first getL10n call, because only this constructor reads it.
		 */
		private final static L10nLookup SINGLETON = new L10nLookup(false);
	}

	public static L10nLookup getL10n() {
		return L10nLookupInitializer.SINGLETON;
	}

	/** file contains list of ID:Classname **/
	public final static String I18N_PROPERTIES = "i18n.properties";
	public final static String I18N_PROPERTIES_RESOURCE = "weblogic/i18n/"
			+ I18N_PROPERTIES;
	public final static String I18N_USER_PROPERTIES = "i18n_user.properties";
	public final static String I18N_USER_PROPERTIES_RESOURCE = I18N_USER_PROPERTIES;
	public final static String I18N_EXT_PROPERTIES = "i18n_ext.properties";
	public final static String I18N_EXT_PROPERTIES_RESOURCE = I18N_EXT_PROPERTIES;

	/**
	 * Message IDs below this number are looked up in the server properties
	 * file, the others in the user properties file.
	 */
	public final static int I18N_SERVER_MAX_MSG_ID = 500000;

	/**
	 * Highest six digit message ID.
	 */
	public final static int I18N_MAX_MSG_ID = 999999;

	/** This is the max length of a message ID */
	public final static int I18N_MAX_ID_LENGTH = 6;

	/**
	 * The lowest extended message ID.
	 */
	public static final int EXTENDED_I18N_SERVER_MIN_MSG_ID = 1000000;

	/**
	 * The highest extended message ID.
	 */
	public static final int EXTENDED_I18N_SERVER_MAX_MSG_ID = 9999999;

	private final static int CACHE_SIZE = 50;

	private boolean resourcesLoaded = false;

	private static String l10NClassLoaderFactoryClassName = null;

	private L10NClassLoaderFactory l10nClassLoaderFactory;

	private Vector subSystems;

	public static void setl10NClassLoaderFactoryClassName(
			String l10NClassLoaderFactoryClassName) {
		L10nLookup.l10NClassLoaderFactoryClassName = l10NClassLoaderFactoryClassName;
	}

	/**
	 * Loads every copy of the named resource visible to the context class
	 * loader into these properties.
	 */
	public void load(String resourceName) throws java.io.IOException {
		loadProps(resourceName, false);
	}

	public void load(InputStream ins) throws IOException {
		super.load(ins);
	}

	private void loadProps(String resourceName, boolean forceLoad)
			throws IOException {
		InputStream propertiesInputStream = null;
		// A set of URLs, so a resource visible through both the context loader and this class's
		// loader is read only once.
		HashSet resourcePaths = new HashSet(); // Create a set to avoid duplicate
												// search
		if (verbose) {
			// The stack trace shows which caller triggered the load.
			new Exception().printStackTrace();
			logger("Loading props from " + resourceName);
		}

		// First get properties from the context loader
		final Enumeration urls = Thread.currentThread()
				.getContextClassLoader().getResources(resourceName);
		if (urls != null) {
			while (urls.hasMoreElements()) {
				final URL u = (URL) urls.nextElement();
				if (verbose)
					logger("Adding " + u);
				resourcePaths.add(u);
			}
		}
		// Second get properties from the loader of this class, falling back
		// to the system classloader.

		if (forceLoad) {
			// Only the forced startup load also searches this class's loader, falling back to the
			// system loader when the class was loaded by the bootstrap loader.
			ClassLoader sys = L10nLookup.class.getClassLoader();
			if (sys == null) {
				sys = ClassLoader.getSystemClassLoader();
			}
			Enumeration sysUrls = sys.getResources(resourceName);
			if (sysUrls != null) {
				while (sysUrls.hasMoreElements()) {
					final URL u = (URL) sysUrls.nextElement();
					if (verbose)
						logger("Adding " + u);
					resourcePaths.add(u);
				}
			}
		}

		Iterator it = resourcePaths.iterator();
		while (it.hasNext()) {
			URL u = (URL) it.next();
			if (verbose)
				logger("Loading from " + u);
			try {
				propertiesInputStream = u.openStream();
				// Properties.load overwrites existing keys. HashSet iteration order is
				// unspecified, so when two URLs define the same id, which value wins is not fixed.
				super.load(propertiesInputStream);
			} catch (IOException e) {
				if (verbose)
					logger("Skipping " + u);
				// With forceLoad, the first unreadable URL aborts the loop and the remaining URLs
				// are not loaded. Without it, the bad URL is skipped.
				if (forceLoad) {
					throw e;
				}
			} finally {
				closeIS(propertiesInputStream);
			}
		}
	}

	/*
	 * Over-ridden to force the property value to be interned.
	 */
	public Object put(Object k, Object v) {
		// Every value must be a String, or the cast throws ClassCastException. Interning lets the
		// many ids that map to the same "subsystem:bundle" value share one instance.
		return super.put(k, ((String) v).intern());
	}

	private void closeIS(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
	}

	private static void logger(String s) {
		System.out.println(s);
	}

	private L10nLookup(boolean doInit) {

		if (l10NClassLoaderFactoryClassName != null) {
			try {
				this.l10nClassLoaderFactory = (L10NClassLoaderFactory) Class
						.forName(l10NClassLoaderFactoryClassName)
						.newInstance();

			} catch (Exception e) {
				// If the factory cannot be created, the field stays null, and
				// getL10NCustomClassLoader then returns null for every lookup.
				if (verbose)
					e.printStackTrace();
			}
		} else {
			this.l10nClassLoaderFactory = new DefaultL10NClassLoaderFactory();
		}

		if (doInit) {
			ensureResourcesLoaded();
		}
	}

	/**
	 * Synchronized so that concurrent first lookups load the files only once. The flag is set even
	 * if both loads fail, so this never retries; later misses in getLocalizer reload one file on
	 * demand.
	 */
	public synchronized void ensureResourcesLoaded() {
		if (resourcesLoaded)
			return;

		try {
			loadProps(L10nLookup.I18N_PROPERTIES_RESOURCE, true);
		} catch (IOException e) {
			logger("Unable to access I18n properties file, "
					+ L10nLookup.I18N_PROPERTIES_RESOURCE + ": "
					+ e.toString());
		}
		try {
			loadProps(L10nLookup.I18N_USER_PROPERTIES_RESOURCE, true);
		} catch (IOException e) {
			if (verbose)
				logger("Unable to access I18n user properties file, "
						+ L10nLookup.I18N_USER_PROPERTIES_RESOURCE + ": "
						+ e.toString());
		}

		resourcesLoaded = true;
	}

	/**
	 * Construct a Localized object based in a specific message id. This can
	 * then be used to substitute any parameter objects or generate the
	 * localized message.
	 * 
	 * @param messageId
	 *            A ULID or localization ID to dereference.
	 * @param Locale
	 *            l9n A locale that identifies the langaugae/country to Brand
	 *            the message with.
	 */
	public weblogic.i18n.Localizer getLocalizer(String messageId, Locale l9n)
			throws java.util.MissingResourceException {
		return (getLocalizer(messageId, l9n, false));
	}

	/**
	 * Construct a Localized object based in a specific message id. This can
	 * then be used to substitute any parameter objects or generate the
	 * localized message.
	 * 
	 * @param messageId
	 *            A ULID or localization ID to dereference.
	 * @param Locale
	 *            l9n A locale that identifies the langaugae/country to Brand
	 *            the message with.
	 */
	public weblogic.i18n.Localizer getLocalizer(String messageId, Locale l9n,
			boolean detail) throws java.util.MissingResourceException {
		ensureResourcesLoaded();

		String id = messageId;
		String prefix = null; // prefix before the '-' in the message id

		// Only the first '-' splits the id. For example, "ABC-000101" gives prefix "ABC" and id
		// "000101".
		if (messageId.indexOf("-") != -1) { // Look for the preamble before ID
			id = messageId.substring(messageId.indexOf("-") + 1);
			prefix = messageId.substring(0, messageId.indexOf("-"));
		}

		weblogic.i18n.Localizer localizer;
		String className = getProperty(id);

		if (className == null) {

			try {
				// Ids below 500000 reload the server file and all others the user file. For
				// example, "000123" goes to the server file and "500000" to the user file. Only
				// IOException is caught here, so a non-numeric id throws NumberFormatException
				// instead of MissingResourceException.
				if (Integer.valueOf(id).intValue() < L10nLookup.I18N_SERVER_MAX_MSG_ID) {
					// Reloads search only the context loader, and read errors are ignored.
					loadProps(I18N_PROPERTIES_RESOURCE, false);
				} else {
					loadProps(I18N_USER_PROPERTIES, false);
				}
			} catch (IOException e) {
			}// If failed to load, it doesn't matter

			className = getProperty(id); // Try again to get the className
			if (className == null) {
				throw new java.util.MissingResourceException(
						"No localizer class found for message id.", "unknown",
						id);
			}
		}

		if (verbose)
			logger("Localizer is " + className);

		/*
		 * The bundle name follows the first ':' in the resource value.
		 */
		for (int i = 0; i < className.length(); i++) {
			if (className.charAt(i) == ':') {
				i++;
				String bundleName = className.substring(i);

				if (detail)
					bundleName = bundleName.concat("Detail");
				if (verbose)
					logger("Getting bundle for " + bundleName);

				localizer = getLocalizerBundle(bundleName, l9n, Thread
						.currentThread().getContextClassLoader());
				if (localizer == null) {
					throw new java.util.MissingResourceException(
							"No localizer class found for message id.",
							"unknown", id);
				}
				// The prefix is checked only when the message id carried one.
				if (prefix != null && !prefix.equals(localizer.getPrefix())) {
					throw new java.util.MissingResourceException("Prefix ("
							+ prefix + ") in message id, " + messageId
							+ ", does not match prefix in Localizer, "
							+ localizer.getPrefix(), localizer.getClass()
							.getName(), id);
				}
				return localizer;
			}
		}
		throw new java.util.MissingResourceException("Invalid I18n resource for "
				+ id + ". Resource is " + className, "weblogic.i18n.Localizer",
				id);
	}

	/**
	 * Construct a Localized object based in a specific message id. This can
	 * then be used to substitute any parameter objects or generate the
	 * localized message.
	 * 
	 * @param int
	 *            messageId An ULID or localization ID to dereference.
	 * @param Locale
	 *            l9n A locale that identifies the langaugae/country to Brand
	 *            the message with.
	 */
	public weblogic.i18n.Localizer getLocalizer(int messageId, Locale l9n)
			throws java.util.MissingResourceException {
		// Pads to six digits, so 42 becomes "000042". Longer ids keep all their digits, so 1000000
		// becomes "1000000".
		DecimalFormat formatter = new DecimalFormat("000000");
		String key = formatter.format(messageId);
		return (getLocalizer(key, l9n, false));
	}

	public weblogic.i18n.Localizer getLocalizer(String id)
			throws java.util.MissingResourceException {
		return getLocalizer(id, Locale.getDefault(), false);
	}

	public weblogic.i18n.Localizer getLocalizer(int id)
			throws java.util.MissingResourceException {
		DecimalFormat formatter = new DecimalFormat("000000");
		String key = formatter.format(id);
		return this.getLocalizer(key, Locale.getDefault(), false);
	}

	/**
	 * Construct a Localized object based on a Localizer class name and a
	 * Locale. This can then be used to substitute any parameter objects or
	 * generate the localized message.
	 * 
	 * @param Locale
	 *            l9n A locale that identifies the langauge/country to brand the
	 *            message with.
	 * @param String
	 *            classname the name of the Localizer class from which to
	 *            extract the requested localized message.
	 * @exception java
	 *                .util.MissingResourceException thorwn if the classname is
	 *                not present in the environment.
	 * 
	 *                This isa static method because it does not depend on the
	 *                content of the i18n.properties file.
	 */
	public static weblogic.i18n.Localizer getLocalizer(Locale l9n,
			String classname) throws java.util.MissingResourceException {
		return (getLocalizer(l9n, classname, null));
	}

	public static weblogic.i18n.Localizer getLocalizer(Locale l9n,
			String classname, ClassLoader provideSourceTypeClassLoader)
			throws java.util.MissingResourceException {
		// Rejects a null class name before any class loader is consulted.
		if (classname == null) {
			throw new NullPointerException("No class name provided");
		}

		if (l9n == null) {
			l9n = Locale.getDefault();
		}

		/*
		 * Load from the source type classloader
		 */
		if (provideSourceTypeClassLoader != null) {
			// A supplied loader is tried first; if it misses, the search continues with the other
			// loaders.
			weblogic.i18n.Localizer localizer = L10nLookupInitializer.SINGLETON
					.getLocalizerBundle(classname, l9n,
							provideSourceTypeClassLoader);
			if (localizer != null) {
				return localizer;
			}
		}

		/*
		 * Then the loader of this class, the system loader or the context
		 * loader, whichever is available first.
		 */

		ClassLoader sysClassLoader = L10nLookup.class.getClassLoader();
		if (sysClassLoader == null) {
			sysClassLoader = ClassLoader.getSystemClassLoader();
		}

		// The context loader is used only when no other loader exists. In that case the same
		// loader is tried again below.
		if (sysClassLoader == null) {
			if (verbose)
				logger("no system loader");
			sysClassLoader = Thread.currentThread().getContextClassLoader();
			if (sysClassLoader == null) {
				if (verbose)
					logger("no context loader");
			} else {
				if (verbose)
					logger("Using context loader");
			}
		}
		weblogic.i18n.Localizer localizer = L10nLookupInitializer.SINGLETON
				.getLocalizerBundle(classname, l9n, sysClassLoader);

		/*
		 * Try to load from the current thread context class loader
		 */
		if (localizer == null) {
			ClassLoader threadContextLoader = Thread.currentThread()
					.getContextClassLoader();
			localizer = L10nLookupInitializer.SINGLETON.getLocalizerBundle(
					classname, l9n, threadContextLoader);
		}

		if (localizer == null) {
			throw new java.util.MissingResourceException(
					"Can't locate bundle for class '" + classname + "'",
					classname, "");
		}
		return localizer;
	}

	public ClassLoader getL10NCustomClassLoader(Locale l9n, ClassLoader parent) {
		if (this.l10nClassLoaderFactory != null
				&& this.l10nClassLoaderFactory.isValid()) {
			return this.l10nClassLoaderFactory.getClassLoader(l9n, parent);
		}
		return null;
	}

	/**
	 * Load a resource bundle, falling back to the root locale when the bundle
	 * found does not belong to the requested locale.
	 */
	private weblogic.i18n.Localizer getLocalizerBundle(String classname,
			Locale l9n, ClassLoader classLoader) {
		weblogic.i18n.Localizer l10n = getLocalizerBundle_inner(classname, l9n,
				classLoader);
		// ResourceBundle may hand back a bundle for another locale. For example, fr_FR can yield a
		// "de" bundle when the default locale is German. Any bundle that is not fr_FR, fr or root
		// is dropped, and the root-locale bundle is loaded instead.
		if (l10n != null
				&& !isParentLocale(l10n.getBundle().getLocale(), l9n)) {
			l10n = getLocalizerBundle_inner(classname, new Locale("", "", ""),
					classLoader);
		}
		return l10n;
	}

	/**
	 * If child locale is derivered from parent locale
	 */
	private static boolean isParentLocale(Locale parent, Locale child) {
		// An empty field in the parent matches anything from that point on. For example, "en" is a
		// parent of en_US and root is a parent of every locale, but en_GB is not a parent of
		// en_US.
		String parentLanguage = parent.getLanguage();
		String childLanguage = child.getLanguage();
		if (EMPTY_STRING.equals(parentLanguage)) {
			return true;
		}

		if (!parentLanguage.equals(childLanguage)) {
			return false;
		}

		String parentCountry = parent.getCountry();
		String childCountry = child.getCountry();
		if (EMPTY_STRING.equals(parentCountry)) {
			return true;
		}
		if (!parentCountry.equals(childCountry)) {
			return false;
		}

		String parentVariant = parent.getVariant();
		String childVariant = child.getVariant();
		if (EMPTY_STRING.equals(parentVariant)) {
			return true;
		}
		if (!parentVariant.equals(childVariant)) {
			return false;
		}
		return true;

	}

	/**
	 * Load a resource bundle, first through the custom class loader if there
	 * is one, then through the given class loader.
	 */
	private weblogic.i18n.Localizer getLocalizerBundle_inner(String classname,
			Locale l9n, ClassLoader classLoader) {
		try {
			ClassLoader l10nCustomClassLoader = getL10NCustomClassLoader(l9n,
					classLoader);
			// The custom loader is created with the given loader as its parent. A miss there is
			// ignored, and the given loader is tried directly.
			if (l10nCustomClassLoader != null) {
				java.util.ResourceBundle rb = java.util.ResourceBundle
						.getBundle(classname, l9n, l10nCustomClassLoader);
				return new weblogic.i18n.Localizer(rb);
			}
		} catch (java.util.MissingResourceException mre) {
			// skip the issue if not found
		}

		try {
			java.util.ResourceBundle rb = java.util.ResourceBundle.getBundle(
					classname, l9n, classLoader);
			return new weblogic.i18n.Localizer(rb);
		} catch (java.util.MissingResourceException mre) {
			// skip the issue if not found
		}
		return null;
	}

	/**
	 * Return a Vector of the current Subsystems.
	 */
	public synchronized Vector getSubSystems() {
		ensureResourcesLoaded();
		// Built once and then cached, so ids added by later on-demand reloads do not change the
		// list. Each value contributes the text before its first ':'.
		if (subSystems == null) {
			// Laziliy populated.
			subSystems = new Vector();
			Enumeration elems = this.elements();
			while (elems.hasMoreElements()) {
				String key = (String) elems.nextElement();
				key = key.substring(0, key.indexOf(':'));
				if (!subSystems.contains(key)) {
					subSystems.add(key);
				}
			}
		}
		return (subSystems);
	}

	static class LocalizerKey {
		String name;
		Locale locale;
		ClassLoader loader;
		int hash;

		LocalizerKey(String n, Locale l, ClassLoader cl) {
			name = n;
			locale = l;
			loader = cl;
			hash = 0;
		}

		public int hashCode() {
			// Zero means "not yet computed", so a key whose combined hash is zero is recomputed on
			// every call.
			if (hash == 0) {
				if (name != null) {
					hash = name.hashCode();
				}

				if (locale != null) {
					hash |= locale.hashCode();
				}

				if (loader != null) {
					hash |= loader.hashCode();
				}
			}
			return hash;
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj instanceof LocalizerKey) {
				LocalizerKey key = (LocalizerKey) obj;
				// Name and locale must be non-null here. A null loader matches only another null
				// loader.
				if (name.equals(key.name) && locale.equals(key.locale)) {
					if (loader == null) {
						return key.loader == null;
					}
					return loader.equals(key.loader);
				}
			}

			return false;
		}
	}

}
