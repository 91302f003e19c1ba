package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - ONE QUERY RESULT: THE VALUES OF EACH SELECTABLE
 */
public class BusinessObjectWithSelect {
	private final Map<String,StringList> _values;

	BusinessObjectWithSelect(Map<String,StringList> values) {
		_values = values;
	}

	public String getSelectData(String select) {
		StringList values = _values.get(select);
		return values.isEmpty() ? "" : values.get(0);
	}

	public StringList getSelectDataList(String select) {
		return _values.get(select);
	}
}
