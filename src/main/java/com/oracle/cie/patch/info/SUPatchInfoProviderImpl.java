package com.oracle.cie.patch.info;

import java.io.File;

import oracle.sysman.core.agent.PatchInfoProvider;

/**
 * The patch info provider for an installation, loaded by SUPatchInfoProviderFactory from
 * com.oracle.cie.patch.recommendations.jar.
 */
public class SUPatchInfoProviderImpl implements PatchInfoProvider {

	private File installationDir;
	private String beaHome;

	public SUPatchInfoProviderImpl(File installationDir, String beaHome) {
		this.installationDir = installationDir;
		this.beaHome = beaHome;
	}

}
