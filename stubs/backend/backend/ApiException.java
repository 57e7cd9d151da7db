package backend;

/**
 * Part of the servers' stand-in: an endpoint's refusal, sent as the reply's code and message.
 */
final class ApiException extends Exception {

	final int code;

	ApiException(int code, String info) {
		super(info);
		this.code = code;
	}
}
