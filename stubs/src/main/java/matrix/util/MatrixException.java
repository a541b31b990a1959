/*
 * Stand-in for the ENOVIA (3DEXPERIENCE) kernel's MatrixException: it is not the real product.
 */
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
