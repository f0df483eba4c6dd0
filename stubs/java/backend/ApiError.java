/* Replacement server standing in for the app's backend: an answer with a code other than "000000" and a message the app shows. */
package backend;

class ApiError extends Exception {

	final String code;

	ApiError(String message) {
		this("100001", message);
	}

	ApiError(String code, String message) {
		super(message);
		this.code = code;
	}
}
