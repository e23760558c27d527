package weblogic.i18ntools;

import java.util.Locale;

/**
 * Supplies a class loader that L10nLookup asks for a bundle before the
 * given loader. A caller names its implementation through
 * L10nLookup.setl10NClassLoaderFactoryClassName; it needs a public no-arg
 * constructor.
 */
public interface L10NClassLoaderFactory {
	/** False when this factory offers no class loader. */
	boolean isValid();

	/** A loader for bundles of the locale, made with parent as its parent. */
	ClassLoader getClassLoader(Locale l9n, ClassLoader parent);
}
