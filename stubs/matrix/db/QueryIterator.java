package matrix.db;

import java.util.Iterator;

import matrix.util.MatrixException;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - THE RESULTS OF A QUERY
 */
public class QueryIterator implements AutoCloseable {
	private final Iterator<BusinessObjectWithSelect> _iterator;

	QueryIterator(Iterator<BusinessObjectWithSelect> iterator) {
		_iterator = iterator;
	}

	public boolean hasNext() {
		return _iterator.hasNext();
	}

	public BusinessObjectWithSelect next() {
		return _iterator.next();
	}

	// THE STAND-IN HOLDS NOTHING OPEN
	@Override
	public void close() throws MatrixException { }
}
