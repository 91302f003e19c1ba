package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

/**
 * STAND-IN FOR THE DATA CHECKER HOST - WHERE CHECK WRITES ITS ERROR RECORDS
 */
public interface IDCWriter {
	void writeError(String error_name, String object_id, String type_name, AdminObjectKind kind, Hashtable<String,String> hashtable_errors) throws VPMDataCheckerException;
}
