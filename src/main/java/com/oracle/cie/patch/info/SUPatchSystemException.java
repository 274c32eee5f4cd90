package com.oracle.cie.patch.info;

import oracle.sysman.core.agent.exceptions.PatchSystemException;

/**
 * An exception reported by the SmartUpdate patch info provider.
 */
public class SUPatchSystemException extends PatchSystemException {
	
	public SUPatchSystemException(String message) {
		super(message);
	}

	/**
	 * The cause is kept so the underlying failure stays attached.
	 */
	public SUPatchSystemException( String message, Throwable cause ) {
		super(message, cause);
	}

}
