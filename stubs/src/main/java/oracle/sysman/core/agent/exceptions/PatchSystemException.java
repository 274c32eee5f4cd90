// Stand-in for the host agent's type of this name; the host supplies the real one.
package oracle.sysman.core.agent.exceptions;

public class PatchSystemException extends Exception {

	public PatchSystemException(String message) {
		super(message);
	}

	public PatchSystemException(String message, Throwable cause) {
		super(message, cause);
	}

}
