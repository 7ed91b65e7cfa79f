/*
 * Process-wide singleton holding at most one INotificationSQLException handler. Code passes
 * exceptions to sendNotification, which forwards them to whichever handler was set last.
 */
package swa.persistency.exceptions;

public class NotificationSQLExceptionController {
	public static NotificationSQLExceptionController instance = null;
	private INotificationSQLException notificationSqlException = null;

	private NotificationSQLExceptionController() {
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot create two instances.
	 */
	public synchronized static NotificationSQLExceptionController getInstance() {
		if (instance == null) {
			instance = new NotificationSQLExceptionController();
		}
		return instance;
	}

	public INotificationSQLException getNotificationSqlException() {
		return notificationSqlException;
	}

	public void setNotificationSqlException(INotificationSQLException notificationSqlException) {
		this.notificationSqlException = notificationSqlException;
	}

	/**
	 * Does nothing until a non-null handler has been supplied through setNotificationSqlException.
	 */
	public void sendNotification(Exception exception) {
		if (notificationSqlException != null) {
			notificationSqlException.sendNotification(exception);
		}
	}

}
