/*
 * Integration tests for SUPatchInfoProviderFactory that build a fake installation in a temporary
 * folder and check what createPatchInfoProvider does with it. The factory gets a server directory
 * whose properties file sets BEAHOME to its parent, with utils/bsu/patch-client.jar there as an
 * option; passing tests check the provider's class, its class loader and the PatchSystem user dir
 * property, and failing tests check the exception message.
 */
package com.oracle.cie.patch.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInfoProviderFactory;
import oracle.sysman.core.agent.exceptions.PatchSystemException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SUPatchInfoProviderFactoryIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final PatchInfoProviderFactory factory = new SUPatchInfoProviderFactory();

	/**
	 * Makes home/server with BEAHOME=home in the given properties file, and
	 * home/utils/bsu/patch-client.jar when withClient is set.
	 */
	private File installation(String propertiesPath, boolean withClient) throws IOException {
		// TemporaryFolder.newFolder throws if "home" already exists, so each test can call
		// installation at most once.
		File home = tmp.newFolder("home");
		File props = new File(home, "server/" + propertiesPath);
		props.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(props)) {
			writer.write("BEAHOME=" + home);
		}
		if (withClient) {
			new File(home, "utils/bsu").mkdirs();
			new File(home, "utils/bsu/patch-client.jar").createNewFile();
		}
		// The factory is given home/server, while BEAHOME and utils/bsu sit one level up in home.
		return new File(home, "server");
	}

	private String failure(String installationDir) {
		try {
			factory.createPatchInfoProvider(installationDir);
		} catch (PatchSystemException e) {
			// Any other PatchSystemException type fails here; the return null after fail only
			// satisfies the compiler.
			assertTrue(e instanceof SUPatchSystemException);
			return e.getMessage();
		}
		fail("no exception for " + installationDir);
		return null;
	}

	private void assertUserDir(File server) {
		// The expected value is home/utils/bsu, the folder where installation puts
		// patch-client.jar.
		assertEquals(new File(server.getParentFile(), "utils/bsu").getPath(),
				System.getProperty("com.bea.plateng.patch.PatchSystem.user.dir"));
	}

	@Test
	public void createsProviderFromProductProperties() throws Exception {
		File server = installation(".product.properties", true);
		PatchInfoProvider provider = factory.createPatchInfoProvider(server.getPath());
		assertEquals("com.oracle.cie.patch.info.SUPatchInfoProviderImpl", provider.getClass().getName());
		// The provider must come from the factory's own InternalClassLoader, not from the test's
		// class loader.
		assertTrue(provider.getClass().getClassLoader() instanceof SUPatchInfoProviderFactory.InternalClassLoader);
		assertUserDir(server);
	}

	@Test
	public void fallsBackToPlatformProperties() throws Exception {
		File server = installation("common/lib/platform.properties", true);
		factory.createPatchInfoProvider(server.getPath());
		assertUserDir(server);
	}

	@Test
	public void reportsFailuresAsSUPatchSystemException() throws Exception {
		// A blank string such as " " counts as no directory.
		assertEquals("WLS directory is not provided.", failure(" "));
		assertEquals("provided Installation directory is not found", failure(tmp.getRoot() + "/none"));
		File empty = tmp.newFolder("empty");
		assertEquals("The directory [" + empty + "] is not a product directory supported by SmartUpdate",
				failure(empty.getPath()));
		// The properties file is present, but patch-client.jar is not.
		assertEquals("Unable to locate patch-client.jar", failure(installation(".product.properties", false).getPath()));
	}

	@Test(expected = IOException.class)
	public void getPropertiesRefusesNull() throws IOException {
		new SUPatchInfoProviderFactory().getProperties(null);
	}

}
