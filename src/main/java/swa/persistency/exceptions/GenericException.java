/*
 * Checked exception for the persistence layer. It keeps its own message field, a copy of a stack
 * trace, an optional attached object and ErrorCode, the wrapped exception's class name, and a
 * message key with arguments. The wrapping constructors copy the source's trace and class name,
 * and they set the key "default.exception" with the source message as the only argument. The
 * key-only constructors leave the trace and source class unset.
 */
package swa.persistency.exceptions;

public class GenericException extends Exception {

	private static final long serialVersionUID = 1L;
	private String message;
	private StackTraceElement[] excecao;
	public static final String ERROR = "ERROR";
	public static final String INFORMATION = "INFORMATION";
	public static final String WARNING = "WARNING";

	private Object objetoAnexo;
	private ErrorCode errorCode;
	private String sourceExceptionClass;

	private String messageKey;
	private Object[] messageArgs;

	/**
	 * Used by the wrapping constructors. Throwable's own message and cause stay unset, so only the
	 * source's class name and trace survive, not the source exception itself.
	 */
	private GenericException(String msg, String tipo, StackTraceElement[] trace, Exception source) {
		this.message = msg;
		this.excecao = trace;

		sourceExceptionClass = (source != null) ? source.getClass().getName() : null;
	}

	public GenericException(String message) {
		super(message);
		this.message = message;
	}

	public GenericException(Exception ex) {
		this(ex.getMessage(), ERROR, ex.getStackTrace(), ex);
		this.messageKey = "default.exception";
		this.messageArgs = new Object[] { ex.getMessage() };
	}

	/**
	 * The caller's text replaces the source message in getMessage, while messageArgs still carry
	 * the source's original message.
	 */
	public GenericException(String msg, Exception ex) {
		this(ex.getMessage(), ERROR, ex.getStackTrace(), ex);
		this.message = msg;
		this.messageKey = "default.exception";
		this.messageArgs = new Object[] { ex.getMessage() };
	}

	public GenericException(String messageLegacy, String messageKey, Object... args) {
		this(messageLegacy);
		this.message = messageLegacy;
		this.messageKey = messageKey;
		this.messageArgs = args;
	}

	/**
	 * The message field stays null here, so getMessage returns null and only messageKey and
	 * messageArgs describe the error.
	 */
	public GenericException(String messageKey, Object... args) {
		this.messageKey = messageKey;
		this.messageArgs = args;
	}

	public StackTraceElement[] getExcecao() {
		return excecao;
	}

	public void setExcecao(StackTraceElement[] excecao) {
		this.excecao = excecao;
	}

	/**
	 * Returns the field instead of Throwable's message, so setMessage changes what callers and
	 * Throwable's toString report.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getObjetoAnexo() {
		return objetoAnexo;
	}

	public void setObjetoAnexo(Object objetoAnexo) {
		this.objetoAnexo = objetoAnexo;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getSourceExceptionClass() {
		return sourceExceptionClass;
	}

	public void setSourceExceptionClass(String sourceExceptionClass) {
		this.sourceExceptionClass = sourceExceptionClass;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}
}
