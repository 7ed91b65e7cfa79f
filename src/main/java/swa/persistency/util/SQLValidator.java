/*
 * Rejects SQL text that is null, blank, or contains any of a fixed set of delay, shutdown,
 * command-execution or file-reading keywords; rejection throws SQLException, and otherwise the
 * method returns normally.
 */
package swa.persistency.util;

import java.sql.SQLException;
import java.util.regex.Pattern;

public class SQLValidator {
    
    private static final Pattern DANGEROUS_PATTERNS = Pattern.compile(
        "(?i)(SLEEP\\s*\\(|BENCHMARK\\s*\\(|WAITFOR\\s+DELAY|PG_SLEEP\\s*\\(|" +
        "SHUTDOWN|EXEC\\s*\\(|XP_CMDSHELL|LOAD_FILE\\s*\\()",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
    );
    
    public static void validateSQL(String sql) throws SQLException {
        if (sql == null || sql.trim().isEmpty()) {
            throw new SQLException("Consulta SQL vazia");
        }
        
        // find() matches anywhere in the text and ignores case, so "select pg_sleep(5)" is
        // rejected.
        if (DANGEROUS_PATTERNS.matcher(sql).find()) {
            throw new SQLException("Consulta SQL contém comandos potencialmente perigosos");
        }
    }
}
