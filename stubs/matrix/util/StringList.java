package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - LIST OF STRINGS, PRINTED AS [a, b]
 */
public class StringList extends ArrayList<String> {
	public static StringList create(String[] values) {
		StringList list = new StringList();
		list.addAll(Arrays.asList(values));
		return list;
	}
}
