// Stand-in for the host agent's type of this name; the host supplies the real one.
package oracle.sysman.core.agent;

import oracle.sysman.core.agent.exceptions.PatchSystemException;

public interface PatchInfoProviderFactory {

	PatchInfoProvider createPatchInfoProvider(String installationDir) throws PatchSystemException;

}
