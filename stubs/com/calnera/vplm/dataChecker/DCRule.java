package com.calnera.vplm.dataChecker;

import matrix.db.Context;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - BASE CLASS OF A RULE
 * The stand-in database has no transactions: every change lands in memory at once and
 * Context.commitWithCheck saves it or Context.abort drops it, so starting a transaction has
 * nothing to do.
 */
public abstract class DCRule {
	private String _error_name = "";		// ERROR NAME
	private String _type_name = "";			// CODE TO CHECK

	// NOTHING TO SET UP IN THE STAND-IN
	public void init() throws VPMDataCheckerException { }

	public void setErrorName(String error_name) {
		_error_name = error_name;
	}

	public void setTypeName(String type_name) {
		_type_name = type_name;
	}

	public String getErrorName() {
		return _error_name;
	}

	public void startReadTransaction(Context context) throws VPMDataCheckerException { }

	public void startWriteTransaction(Context context) throws VPMDataCheckerException { }
}
