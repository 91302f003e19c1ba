package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

import matrix.db.Context;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - WHAT THE HOST CALLS ON A RULE: INIT, THEN CHECK, THEN FIX
 */
public interface IDCRule2 {
	void init(String error_name, String code_to_check, Hashtable<String, String> hashtable_errors) throws VPMDataCheckerException;

	void check(Context context, IDCWriter dc_writer) throws VPMDataCheckerException;

	void fix(Context context, DCError dc_error) throws VPMDataCheckerException;
}
