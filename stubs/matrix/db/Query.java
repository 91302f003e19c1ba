package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - QUERY OF THE BUSINESS OBJECTS OF ONE TYPE
 * The where expression is terms joined by &&, each a selectable that is TRUE or SELECTABLE=='VALUE'.
 */
public class Query {
	private String _type;
	private String _where;

	public void setBusinessObjectType(String type) {
		_type = type;
	}

	public void setWhereExpression(String where) {
		_where = where;
	}

	// ALL IS IN MEMORY: THE PAGE SIZE IS NOT USED
	public QueryIterator getIterator(Context context, StringList list_selects, short page_size) throws MatrixException {
		List<BusinessObjectWithSelect> found = new ArrayList<BusinessObjectWithSelect>();
		for (Map<String,String> record : context.records) {
			if (_type.equals(record.get("type")) && _matches(context, record)) {
				Map<String,StringList> values = new HashMap<String,StringList>();
				for (String select : list_selects)
					values.put(select, context.select(record, select));
				found.add(new BusinessObjectWithSelect(values));
			}
		}
		return new QueryIterator(found.iterator());
	}

	private boolean _matches(Context context, Map<String,String> record) throws MatrixException {
		for (String term : _where.split("&&")) {
			String[] sides = term.replaceAll("^[\\s(]+|[\\s)]+\u0024", "").split("==", 2);
			StringList values = context.select(record, sides[0]);
			String value = values.isEmpty() ? "" : values.get(0);
			if (2 == sides.length ? !value.equals(sides[1].replaceAll("^'|'\u0024", "")) : !Boolean.parseBoolean(value))
				return false;
		}
		return true;
	}
}
