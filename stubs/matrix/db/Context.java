package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - A SESSION ON AN IN-MEMORY DATABASE
 * The data file holds one record a line, in tab-separated NAME=VALUE fields named by the
 * selectables that read them. A record with "from" and "to" (object ids) is a relationship,
 * any other a business object. Lists (access, interface) are comma-separated.
 */
public class Context {
	private static final Pattern _SIDE = Pattern.compile("^(to|from)(?:\\[([^\\]]+)\\])?(?:\\.(.+))?\u0024");	// to[REL].SELECT
	static Context current;						// LAST CONTEXT MADE - FOR BusinessObject.getObjectId
	final List<Map<String,String>> records = new ArrayList<Map<String,String>>();
	private final String _file;

	public Context(String file) throws MatrixException {
		_file = file;
		_load();
		current = this;
	}

	// DROPS THE CHANGES NOT SAVED: READS THE FILE AGAIN
	public void abort() throws MatrixException {
		records.clear();
		_load();
	}

	private void _load() throws MatrixException {
		try {
			for (String line : Files.readAllLines(Paths.get(_file))) {
				Map<String,String> record = new LinkedHashMap<String,String>();
				for (String field : line.split("\t")) {
					String[] name_value = field.split("=", 2);
					record.put(name_value[0], name_value[1]);
				}
				records.add(record);
			}
		}
		catch (IOException ioe) {
			throw new MatrixException("Could not read " + _file + ", ErrorMessage=" + ioe);
		}
	}

	// SAVES THE DATA BACK TO ITS FILE
	public void commitWithCheck() throws MatrixException {
		List<String> lines = new ArrayList<String>();
		for (Map<String,String> record : records) {
			StringJoiner line = new StringJoiner("\t");
			record.forEach((name, value) -> line.add(name + "=" + value));
			lines.add(line.toString());
		}
		try {
			Files.write(Paths.get(_file), lines);
		}
		catch (IOException ioe) {
			throw new MatrixException("Could not write " + _file + ", ErrorMessage=" + ioe);
		}
	}

	// THE STAND-IN'S USER HAS NO DEFAULT VAULT
	public Vault getVault() {
		return new Vault("");
	}

	// RECORD BY ID OR PHYSICALID
	public Map<String,String> find(String id) throws MatrixException {
		for (Map<String,String> record : records) {
			if (id.equals(record.get("id")) || id.equals(record.get("physicalid")))
				return record;
		}
		throw new MatrixException("No business object or relationship " + id);
	}

	// NEW RECORD WITH A NEW ID AND PHYSICALID - RETURNS THE ID
	public String add(Map<String,String> record) {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		record.put("id", random.nextInt(100000) + "." + random.nextInt(100000) + "." + random.nextInt(100000) + "." + random.nextInt(100000));
		record.put("physicalid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		records.add(record);
		return record.get("id");
	}

	// VALUES OF A SELECTABLE ON A RECORD
	StringList select(Map<String,String> record, String select) throws MatrixException {
		StringList values = new StringList();
		Matcher side = _SIDE.matcher(select);
		if (side.matches()) {
			List<Map<String,String>> ends = new ArrayList<Map<String,String>>();
			if (record.containsKey("from")) {
				ends.add(find(record.get(side.group(1))));			// A RELATIONSHIP'S OBJECT ON THAT SIDE
			}
			else {
				for (Map<String,String> rel : records) {			// AN OBJECT'S RELATIONSHIPS ON THAT SIDE
					if (record.get("id").equals(rel.get(side.group(1))) && (null == side.group(2) || side.group(2).equals(rel.get("type"))))
						ends.add(rel);
				}
			}
			if (null == side.group(3) && null != side.group(2)) {
				values.add(ends.isEmpty() ? "FALSE" : "TRUE");		// to[REL]
			}
			else {
				for (Map<String,String> end : ends) {
					if (null == side.group(3))
						values.add(end.get("type"));				// to
					else
						values.addAll(select(end, side.group(3)));	// to[REL].SELECT
				}
			}
		}
		else if (select.startsWith("interface[")) {
			values.add(list(record.get("interface")).contains(select.substring(10, select.length() - 1)) ? "TRUE" : "FALSE");
		}
		else if (select.equals("access") || select.equals("interface")) {
			values.addAll(list(record.get(select)));
		}
		else {
			values.add(record.getOrDefault(select, ""));
		}
		return values;
	}

	// VALUES OF A COMMA-SEPARATED FIELD
	static StringList list(String value) {
		StringList values = new StringList();
		if (null != value && !value.isEmpty())
			values.addAll(Arrays.asList(value.split(",")));
		return values;
	}

	// REMOVES ONE VALUE FROM A COMMA-SEPARATED FIELD - FALSE IF IT WAS NOT THERE
	static boolean remove(Map<String,String> record, String field, String value) {
		StringList values = list(record.get(field));
		boolean removed = values.remove(value);
		record.put(field, String.join(",", values));
		return removed;
	}
}
