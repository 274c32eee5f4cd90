// Stand-in for the host agent's type of this name; the host supplies the real one.
package oracle.sysman.core.agent;

public interface PatchInfoProvider {
}
