/*
 * Builds a PatchInfoProvider for a product install directory without putting the provider's
 * classes on this class's own classpath. It reads BEAHOME from the install's properties file and
 * sets a system property to that home's utils/bsu directory. It then checks that two jars exist:
 * one beside the jar this class was loaded from, and patch-client.jar under BEAHOME. Both go into
 * a new class loader, which loads the implementation class and builds it reflectively from the
 * install directory and BEAHOME. Every failure reaches the caller as an SUPatchSystemException.
 */
package com.oracle.cie.patch.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Properties;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInfoProviderFactory;
import oracle.sysman.core.agent.exceptions.PatchSystemException;

/**
 * An implementation of the PatchInfoProviderFactory.
 */
public class SUPatchInfoProviderFactory implements PatchInfoProviderFactory {

	private static final String PATCH_SYSTEM_USER_DIR = "com.bea.plateng.patch.PatchSystem.user.dir";
	private static final String PROVIDER_IMPL_CLASS = "com.oracle.cie.patch.info.SUPatchInfoProviderImpl";
	private static final String PATCH_RECOMMENDATIONS_JAR = "com.oracle.cie.patch.recommendations.jar";
	private static final String BSU_PATCH_CLIENT_JAR = "utils/bsu/patch-client.jar";
	private static final String PRODUCT_PROPERTIES = ".product.properties";
	private static final String BEAHOME = "BEAHOME";

	/* (non-Javadoc)
	 * @see oracle.sysman.core.agent.PatchInfoProviderFactory#createPatchInfoProvider(java.lang.String)
	 */
	public PatchInfoProvider createPatchInfoProvider(String installationDir) throws PatchSystemException {

		// A null, empty or whitespace-only path is rejected before any file access.
		if (installationDir == null || installationDir.trim().length() == 0)
			throw new SUPatchSystemException("WLS directory is not provided.");

		File wlsHome = new File(installationDir);
		if (!wlsHome.isDirectory()) {
			throw new SUPatchSystemException("provided Installation directory is not found");
		}

		try {

			File jarFile = this.getLocationOfJar();

			String beaHome = getBEAHome(wlsHome);
			// The property is set before the jar checks below, so it stays set even when one of
			// them fails.
			System.setProperty(PATCH_SYSTEM_USER_DIR, new File(beaHome, "utils/bsu").toString());
			File patchClientJar = new File(beaHome, BSU_PATCH_CLIENT_JAR);
			// A null here means this class was loaded from a directory rather than a jar, so there
			// is no folder in which to look for the recommendations jar.
			if (jarFile == null) {
				throw new Exception("Unable to locate " + PATCH_RECOMMENDATIONS_JAR);
			}
			File patchRecommJar = new File(jarFile.getParent(), PATCH_RECOMMENDATIONS_JAR);

			if (!patchRecommJar.isFile()) {
				throw new Exception("Unable to locate " + PATCH_RECOMMENDATIONS_JAR);
			}

			if (!patchClientJar.isFile()) {
				throw new Exception("Unable to locate patch-client.jar");
			}
			

			// The loader starts with no URLs and delegates first to the default parent, so a class
			// is loaded from the recommendations jar or patch-client.jar, in that order, only if
			// the parent cannot find it.
			InternalClassLoader internalClassLoader = new InternalClassLoader(new URL[0]);
			try {
				internalClassLoader.addFileToClasspath(patchRecommJar.toString());
				internalClassLoader.addFileToClasspath(patchClientJar.toString());

				@SuppressWarnings("unchecked")
				Class clazz = internalClassLoader.loadClass(PROVIDER_IMPL_CLASS);
				@SuppressWarnings("unchecked")
				Constructor constructor = clazz.getConstructor(new Class[] { File.class, String.class });
				// The constructor must take (File, String), and it receives the install directory
				// and BEAHOME in that order.
				return (PatchInfoProvider) constructor.newInstance(new Object[] { wlsHome, beaHome });
			} catch (Throwable e) {
				// No provider keeps the loader, so its open jars are released.
				internalClassLoader.close();
				throw e;
			}

		} catch (Throwable e) {
			// An SUPatchSystemException from getBEAHome is wrapped again here, keeping its
			// message.
			throw new SUPatchSystemException(e.getMessage(), e);
		}
	}

	private String getBEAHome(File wlsHome) throws IOException, SUPatchSystemException {
		try {
			File prodProps = new File(wlsHome, PRODUCT_PROPERTIES);
			if (!prodProps.exists()) {
				// Installs without .product.properties fall back to
				// common/lib/platform.properties.
				prodProps = new File(wlsHome, "common" + File.separatorChar + "lib" + File.separatorChar
						+ "platform.properties");
			}
			try (InputStream is = new FileInputStream(prodProps)) {
				return this.getProperties(is).getProperty(BEAHOME);
			}
		} catch (FileNotFoundException fnfe) {
			// Raised when neither properties file can be opened.
			throw new SUPatchSystemException("The directory ["+wlsHome+"] is not a product directory supported by SmartUpdate", fnfe);
		}
	}

	/**
	 * Returns the jar this class was loaded from, or null if it was not loaded from a jar.
	 */
	private File getLocationOfJar() throws MalformedURLException, UnsupportedEncodingException {

		String className = SUPatchInfoProviderFactory.class.getName().replace('.', '/') + ".class";
		URL classResource = SUPatchInfoProviderFactory.class.getClassLoader().getResource(className);
		String fileComponent = classResource.getFile();

		// For example, a getFile value of
		// "file:/opt/x/lib/a.jar!/com/oracle/.../SUPatchInfoProviderFactory.class" is cut at the
		// last "!" to "file:/opt/x/lib/a.jar", and the resulting File is /opt/x/lib/a.jar.
		if (classResource.getProtocol().equals("jar")) {
			int classSeparatorIndex = fileComponent.lastIndexOf("!");
			if (classSeparatorIndex != -1) {
				fileComponent = fileComponent.substring(0, classSeparatorIndex);
			}
			// Decoding turns escapes such as %20 in the jar path back into plain characters before
			// the File is built.
			URL jarUrl = new URL(URLDecoder.decode(fileComponent, "UTF-8"));
			return new File(jarUrl.getFile());
		} 
		return null;
	}

	@SuppressWarnings("unchecked")
	public Properties getProperties(InputStream is) throws IOException {
		if (is != null) {
			Properties props = new Properties();
			props.load(is);
			return props;
		}

		throw new IOException("Properties InputStream was null.");
	}

	/**
	 * Exists to make URLClassLoader's protected addURL reachable, so that jars can be added after
	 * the loader is constructed.
	 */
	class InternalClassLoader extends URLClassLoader {

		public InternalClassLoader(URL[] urls) {
			super(urls);
		}

		public void addFileToClasspath(String jarName) throws MalformedURLException, ClassNotFoundException {
			File filePath = new File(jarName);
			URI uriPath = filePath.toURI();
			URL urlPath = uriPath.toURL();
			this.addURL(urlPath);
		}

	}

}
