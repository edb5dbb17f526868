package apf.util;

/**
 * A business rule failure, identified by a code and carrying a message for the user.
 */
public class BusinessException extends Exception {
	/**
	 * Machine-readable code, kept apart from the user-facing message.
	 */
	private final String code;

	public BusinessException(String code, String message) {
		super(message);
		this.code = code;
	}
}
