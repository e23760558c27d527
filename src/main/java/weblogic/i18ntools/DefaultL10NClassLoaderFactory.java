package weblogic.i18ntools;

import java.util.Locale;

/**
 * The factory used when no factory class name was set: it offers no custom
 * loader, so lookups go straight to the given loader.
 */
public class DefaultL10NClassLoaderFactory implements L10NClassLoaderFactory {
	/**
	 * With this factory getL10NCustomClassLoader returns null, as defaultFactoryOffersNoLoader
	 * checks.
	 */
	public boolean isValid() {
		return false;
	}

	public ClassLoader getClassLoader(Locale l9n, ClassLoader parent) {
		return null;
	}
}
