/*
 * Pluggable handler that receives an exception to report as a notification.
 */
package swa.persistency.exceptions;

public interface INotificationSQLException {

	void sendNotification(Exception e);

}
