/*
 * Runs the rule through RuleExample.run on tab-separated data files loaded into an in-memory
 * Context, then checks the records check writes, the lines fix saves back and the global return
 * code. Fix tests work on a copy in a per-test temporary folder, because a successful fix writes
 * the data back into the file the Context was read from. The return code is static, so it is reset
 * before each test, and the environment-flag case runs in a child JVM.
 */
package com.calnera.dataChecker.Rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnera.dataChecker.RuleExample;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rule as the example joins it: init, check, then fix on each record.
 */
public class PlmParameterPreCompoRuleTest {
	/**
	 * Relative path, so the tests must run from the project root, where the example folder sits.
	 */
	private static final String _SAMPLE = "example/sample.data";

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so _copy and _write can reuse
	 * one file name.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void resetGlobalRc() {
		// One static field is shared by every test in the JVM, so without this reset a 17 left by
		// the failing-fix test could break the later zero checks.
		VPMDataChecker.setGlobalRc(0);
	}

	@Test
	public void checkWritesOneRecordPerFaultyParameter() throws Exception {
		// With fix_mode false, run skips fix, so the sample itself is read here, not a copy.
		List<DCError> list_errors = RuleExample.run(new Context(_SAMPLE), false);

		// The list keeps the order in which check handed records to the writer.
		assertEquals(Arrays.asList("A0A0000000000002", "A0A0000000000003", "A0A0000000000004"),
				list_errors.stream().map(dc_error -> dc_error.objectId).collect(Collectors.toList()));
		// The messages of the failed rules are joined by a backslash between spaces.
		assertEquals("List of errors: Incoherent policy \\ TreeOrder on BO out of date \\ SequenceOrder on BO out of date \\ ParameterUsageDescription on BO out of date",
				list_errors.get(0).getHashtableError().get("Detailed Message"));
		assertEquals("List of errors: Wrong vault \\ Interfaces not allowed on compositional relationships",
				list_errors.get(1).getHashtableError().get("Detailed Message"));
		Hashtable<String,String> multi = list_errors.get(2).getHashtableError();
		assertEquals("List of errors: Multi parenting not allowed on composees \\ Incoherent Inherited Access", multi.get("Detailed Message"));
		// THE OLDEST COMPOSER, ORIGINATED AT 12:30 PM, IS KEPT
		assertEquals("10.1.1.1", multi.get("ComposerID"));
		// RelationshipID is the link to the kept composer, and ERR_relationshipID lists the other
		// links, joined by a comma and a space; fix splits these off.
		assertEquals("30.1.1.4", multi.get("RelationshipID"));
		assertEquals("30.1.1.5, 30.1.1.6", multi.get("ERR_relationshipID"));
		// Writing records does not change the return code.
		assertEquals(0, VPMDataChecker.getGlobalRc());
	}

	@Test
	public void fixRepairsEachRecordedParameter() throws Exception {
		// Fix saves into the file, so it gets a copy and the sample stays intact for the other
		// tests.
		Path data = _copy(_SAMPLE);
		RuleExample.run(new Context(data.toString()), true);

		List<String> lines = Files.readAllLines(data);
		// Whole-line matches, so every field, every value and the field order written by
		// commitWithCheck must be exact.
		assertTrue(lines.contains("id=20.1.1.2\tphysicalid=A0A0000000000002\ttype=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tattribute[TreeOrder]=3.0\tattribute[Sequence Order]=2\tattribute[ParameterUsageDescription]=Height\taccess=10.1.1.2"));
		assertTrue(lines.contains("id=20.1.1.3\tphysicalid=A0A0000000000003\ttype=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tdescription=PlmParameterDataCheckerPreCompoMigration\tattribute[TreeOrder]=1.0\tattribute[Sequence Order]=1\taccess=10.1.1.1"));
		assertTrue(lines.contains("id=30.1.1.3\ttype=ParameterAggregation\tfrom=10.1.1.1\tto=20.1.1.3\toriginated=1/10/2018 4:52:17 PM\tattribute[TreeOrder]=1.0\tattribute[Sequence Order]=1\tinterface="));
		// SPLIT: THE PARAMETER STAYS UNDER ITS OLDEST COMPOSER WITH ITS KEY ONLY, A COPY GOES UNDER EACH OTHER ONE WITH ITS KEY
		assertTrue(lines.contains("id=20.1.1.4\tphysicalid=A0A0000000000004\ttype=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tattribute[TreeOrder]=4.0\tattribute[Sequence Order]=4\taccess=10.1.1.1"));
		// Only the kept link still points to the original, because the links to the other
		// composers were deleted.
		assertEquals(1, lines.stream().filter(line -> line.contains("to=20.1.1.4\t")).count());
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("id=30.1.1.4\t")));
		// Context.add overwrites the copied id and physicalid in place with random values, so they
		// stay the first two fields; the regex strips them, and sorting makes the order of the
		// copies irrelevant.
		List<String> copies = lines.stream().filter(line -> line.contains("type=PlmParameter\t") && line.contains("attribute[TreeOrder]=4.0") && !line.startsWith("id=20.1.1.4\t"))
				.map(line -> line.replaceFirst("^id=\\S+\tphysicalid=\\S+\t", "")).sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("type=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tattribute[TreeOrder]=4.0\tattribute[Sequence Order]=4\taccess=10.1.1.2",
				"type=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm2\tattribute[TreeOrder]=4.0\tattribute[Sequence Order]=4\taccess=10.1.1.3"), copies);

		// A second check on the fixed file finds nothing, so the fix leaves no fault behind.
		assertTrue(RuleExample.run(new Context(data.toString()), false).isEmpty());
		assertEquals(0, VPMDataChecker.getGlobalRc());
	}

	// THE FLAG IS STATIC, SO THE TEST MODE RUNS IN A JVM OF ITS OWN
	@Test
	public void testModeChecksOnlyMarkedParameters() throws Exception {
		// Runs RuleExample.main with the same Java and class path, so its exit code is the global
		// return code.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), RuleExample.class.getName(), "check", _SAMPLE);
		builder.environment().put("TEST_PLM_PARAMETER_PRECOMPO_RULE", "1");
		builder.redirectErrorStream(true);
		Process process = builder.start();
		// The output is read to the end before waitFor so that a full pipe cannot stall the child,
		// and the merged error stream puts any stack trace into the failure messages.
		String output = new String(process.getInputStream().readAllBytes());

		assertEquals(output, 0, process.waitFor());
		// RuleExample prints the type name and then the object id. With the variable set,
		// A0A0000000000003 is reported and the other two are not.
		assertTrue(output, output.contains("PlmParameter A0A0000000000003"));
		assertFalse(output, output.contains("PlmParameter A0A0000000000002"));
		assertFalse(output, output.contains("PlmParameter A0A0000000000004"));
	}

	@Test
	public void checkComparesWhatEachRuleSays() throws Exception {
		Path data = _write(
				"id=10.1.1.1\tphysicalid=C001\ttype=VPMReference\tvault=",
				// TREEORDER NOT A NUMBER, SEQUENCE ORDER EQUAL: ONLY THE TREEORDER IS OUT OF DATE
				"id=20.1.1.1\tphysicalid=A001\ttype=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tattribute[TreeOrder]=abc\tattribute[Sequence Order]=3",
				"id=30.1.1.1\ttype=ParameterAggregation\tfrom=10.1.1.1\tto=20.1.1.1\toriginated=1/10/2018 4:52:17 PM\tattribute[TreeOrder]=1.0\tattribute[Sequence Order]=3",
				// CHARACTERISTICS: ATTRIBUTES ARE NOT COMPARED - AN EMPTY COMPOSER VAULT: NO VAULT ERROR
				"id=20.1.1.2\tphysicalid=A002\ttype=PlmParameter\tpolicy=ParameterAggregation\tvault=vplm\tinterface=Characteristics\tattribute[TreeOrder]=1.0\tattribute[ParameterUsageDescription]=Width",
				"id=30.1.1.2\ttype=ParameterAggregation\tfrom=10.1.1.1\tto=20.1.1.2\toriginated=1/10/2018 4:52:17 PM\tattribute[TreeOrder]=2.0\tattribute[ParameterUsageDescription]=Height");
		List<DCError> list_errors = RuleExample.run(new Context(data.toString()), false);

		assertEquals(1, list_errors.size());
		Hashtable<String,String> hashtable_errors = list_errors.get(0).getHashtableError();
		assertEquals("A001", list_errors.get(0).objectId);
		assertEquals("List of errors: TreeOrder on BO out of date", hashtable_errors.get("Detailed Message"));
		// The Sequence Order rule passed, so it adds no key.
		assertFalse(hashtable_errors.containsKey("ERR_SequenceOrder_BO"));
	}

	@Test
	public void fixThatFailsSavesNothingAndSetsReturnCode17() throws Exception {
		Path data = _copy(_SAMPLE);
		// This table is built by hand as check would write it. FFFF matches no id or physicalid in
		// the data, so fix fails.
		Hashtable<String,String> hashtable_errors = new Hashtable<String,String>();
		hashtable_errors.put("ERR_Policy_Incoherent", "Parameter");
		hashtable_errors.put("ERR_Policy_Right", "ParameterAggregation");
		PlmParameterPreCompoRule rule = new PlmParameterPreCompoRule();

		try {
			rule.fix(new Context(data.toString()), new DCError("FFFF", hashtable_errors));
			fail("fix should fail");
		}
		catch (VPMDataCheckerException vpme) {
			assertTrue(vpme.getMessage(), vpme.getMessage().startsWith("Could not fix the current parameter"));
		}
		// A failed fix throws and also sets the return code to 17.
		assertEquals(17, VPMDataChecker.getGlobalRc());

		// THE POLICY IS SET, THEN THE KEPT RELATIONSHIP IS NOT FOUND: THE POLICY IS NOT SAVED
		hashtable_errors.put("RelationshipID", "30.9.9.9");
		try {
			rule.fix(new Context(data.toString()), new DCError("A0A0000000000002", hashtable_errors));
			fail("fix should fail");
		}
		catch (VPMDataCheckerException vpme) { }
		// The copy still equals the sample line for line, so the policy change made before the
		// failure was never saved.
		assertEquals(Files.readAllLines(Paths.get(_SAMPLE)), Files.readAllLines(data));
	}

	/**
	 * Both helpers write the same file, data, in this test's folder and return its path.
	 */
	private Path _copy(String file) throws Exception {
		return Files.copy(Paths.get(file), folder.getRoot().toPath().resolve("data"), StandardCopyOption.REPLACE_EXISTING);
	}

	private Path _write(String... lines) throws Exception {
		return Files.write(folder.getRoot().toPath().resolve("data"), Arrays.asList(lines));
	}
}
