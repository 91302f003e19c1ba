package matrix.util;

/**
 * STAND-IN FOR THE PLM DATABASE CLIENT - FAILURE OF A DATABASE CALL
 */
public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
