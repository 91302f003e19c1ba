package com.calnera.vplm.dataChecker;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - FAILURE OF A RULE
 */
public class VPMDataCheckerException extends Exception {
	public VPMDataCheckerException(Throwable cause) {
		super(cause);
	}

	public VPMDataCheckerException(String message) {
		super(message);
	}
}
