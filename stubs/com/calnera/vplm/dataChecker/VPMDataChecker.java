package com.calnera.vplm.dataChecker;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - HOLDS THE GLOBAL RETURN CODE OF THE RUN
 */
public class VPMDataChecker {
	private static int _global_rc = 0;		// 0 = OK

	public static int getGlobalRc() {
		return _global_rc;
	}

	public static void setGlobalRc(int global_rc) {
		_global_rc = global_rc;
	}
}
