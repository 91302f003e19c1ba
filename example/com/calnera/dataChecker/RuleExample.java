package com.calnera.dataChecker;

import com.calnera.dataChecker.Rules.PlmParameterPreCompoRule;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import matrix.db.Context;

/**
 * EXAMPLE - DOES THE DATA CHECKER HOST'S PART: INIT, CHECK, THEN IN FIX MODE FIX EACH RECORD
 * Usage: RuleExample check|fix DATA_FILE
 */
public class RuleExample {

	public static void main(String[] args) throws Exception {
		// ARGS[0] IS THE MODE AND ARGS[1] THE DATA FILE. ANY MODE BUT "fix" ONLY CHECKS, AND FEWER
		// THAN TWO ARGUMENTS THROW BEFORE ANYTHING RUNS.
		run(new Context(args[1]), "fix".equals(args[0]));
		// THE EXIT STATUS IS THE HOST'S GLOBAL RETURN CODE, SO A CALLER SEES WHAT THE RULE SET.
		System.exit(VPMDataChecker.getGlobalRc());
	}

	// PRINTS AND RETURNS THE RECORDS WRITTEN BY CHECK
	public static List<DCError> run(Context context, boolean fix_mode) throws VPMDataCheckerException {
		List<DCError> list_errors = new ArrayList<DCError>();
		PlmParameterPreCompoRule rule = new PlmParameterPreCompoRule();
		rule.init("PlmParameterPreCompo", "PlmParameter", new Hashtable<String,String>());
		rule.check(context, (error_name, object_id, type_name, kind, hashtable_errors) -> {
			System.out.println(error_name + " " + type_name + " " + object_id);
			// THE TREEMAP SORTS THE KEYS, SO THE PRINTED LINES DO NOT DEPEND ON HASHTABLE ORDER.
			new TreeMap<String,String>(hashtable_errors).forEach((key, value) -> System.out.println("\t" + key + " = " + value));
			list_errors.add(new DCError(object_id, hashtable_errors));
		});
		// FIX RUNS ONLY AFTER CHECK HAS WRITTEN EVERY RECORD. IT TAKES THEM IN THE ORDER CHECK
		// WROTE THEM AND NEVER FIXES FROM INSIDE THE WRITER.
		if (fix_mode) {
			for (DCError dc_error : list_errors)
				rule.fix(context, dc_error);
		}
		return list_errors;
	}
}
