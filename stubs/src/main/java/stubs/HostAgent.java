// Stand-in for the host agent's part in starting the plug-in: loads the factory class named by
// the first argument, calls createPatchInfoProvider with the second and prints what it returns.
package stubs;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInfoProviderFactory;

public class HostAgent {

	public static void main(String[] args) throws Exception {
		PatchInfoProviderFactory factory = (PatchInfoProviderFactory) Class.forName(args[0]).getConstructor().newInstance();
		PatchInfoProvider provider = factory.createPatchInfoProvider(args[1]);
		System.out.println("provider: " + provider.getClass().getName());
		System.out.println("from: " + provider.getClass().getProtectionDomain().getCodeSource().getLocation());
		System.out.println("patch system user dir: " + System.getProperty("com.bea.plateng.patch.PatchSystem.user.dir"));
	}

}
