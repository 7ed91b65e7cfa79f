/*
 * Copies tables from a source database into a MySQL destination. A subclass supplies the
 * connection details, the table list, the column query, the paging clause and the table creation.
 * executeMigration handles one table at a time: it recreates the destination table from column
 * metadata, counts the source rows, then reads pages and passes each page to
 * importTableToMysql_BulkInsertMode, which writes them as multi-row inserts on its own connection.
 * Each table's outcome is saved through putProperties, and per-table errors are collected and
 * logged at the end. createTable and convertToMysqlType provide a ready mapping from column
 * metadata to MySQL column definitions.
 */
package swa.persistency.migration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import swa.persistency.log.formatter.query.Formatter;

public abstract class AbstractMigrationTool {

	private final String pathLogs;
	protected final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");

	private final static Logger logger = Logger.getLogger(AbstractMigrationTool.class.getSimpleName());
	
	/**
	 * Rows gathered into one multi-row insert before it is executed; subclasses may change it.
	 */
	protected int max_query_buffer = 3000;

	private static Date current;
	private static final int MINUTES_IN_AN_HOUR = 60;
	private static final int SECONDS_IN_A_MINUTE = 60;
	/**
	 * Default page size for tables of up to 100,000 rows; larger tables use 12000 or 25000 in
	 * executeMigration.
	 */
	protected static final int LIMIT = 6000; 

	public abstract String getDataFromUrl();
	public abstract String getDataFromDriver();
	public abstract String getDataFromUser();
	public abstract String getDataFromPassword();
	public abstract String getDataFromPrefix();
	public abstract String prepareDataForMigration(Statement stmt, Connection conn) throws SQLException;
	/**
	 * Returns the paging clause added after a select; executeMigration first calls it with a null
	 * limit only to test for a non-null result, and adds nothing when that result is null.
	 */
	public abstract String getLimit(int offset, Integer limit);
	/**
	 * When true, each source select and count gets "@" plus the lowercased source user appended
	 * after the table name.
	 */
	public abstract boolean isDatabaseFromLink();
	public abstract List<String> getTablesForMigration(Statement stmt) throws SQLException;

	public abstract String getDataToUrl();
	public abstract String getDataToDriver();
	public abstract String getDataToUser();
	public abstract String getDataToPassword();

	public abstract String getLogPropertiesName();
	
	/**
	 * Sets current on the first call and reuses it afterwards, so every later call in the JVM
	 * returns that same instant.
	 */
	public static Date getCurrentDate() {
		if (current == null) {
			current = Calendar.getInstance().getTime();
		}
		return current;
	}

	/**
	 * Must create the destination table from the rows of the column query and return the source
	 * column names to select; throwing IllegalArgumentException makes executeMigration skip the
	 * table after a ten-second pause.
	 */
	public abstract List<String> createTableMysql(ResultSet rs, String tableName, Logger log) 
			throws SQLException, ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException;
	
	/**
	 * The user argument arrives already lowercased and prefixed with "@".
	 */
	protected abstract String queryShowColumns(String prefix,String tableName, String user);

	
	public AbstractMigrationTool(String pathLogs){
		this.pathLogs = pathLogs;
	}

	/**
	 * Maps table name to error message; it is static and nothing here clears it, so entries are
	 * shared by all instances and remain across calls of executeMigration.
	 */
	private static final Map<String, String> errors = new HashMap<String, String>();

	/**
	 * Opens the source connection, gets the table list and runs the subclass preparation step; if
	 * either step fails, the statement and connection are closed and the error is rethrown. After
	 * that, a failure in one table is caught, recorded and followed by the next table, and the
	 * elapsed time and all recorded errors are logged at the end.
	 */
	public void executeMigration()
			throws SQLException, ClassNotFoundException, SecurityException, IOException {
		long migrationTime = Calendar.getInstance().getTimeInMillis();
		
		Connection conn = DriverManager.getConnection(getDataFromUrl(), getDataFromUser(), getDataFromPassword());
		conn.setAutoCommit(true);
		Statement stmt = conn.createStatement();
		Class.forName(getDataFromDriver());
		String prefix = getDataFromPrefix();

		List<String> tables;
		

		String query = "";

		try {
			tables = getTablesForMigration(stmt);
			prepareDataForMigration(stmt, conn);
		} catch (SQLException | RuntimeException e) {
			stmt.close();
			conn.close();
			throw e;
		}


		int qtdTables = 0;
		// This first statement is closed here; each table then gets a fresh statement on the
		// current connection.
		stmt.close();

		for (String tableName : tables) {
			qtdTables++;
			
			// Names ending in _LG, in any letter case, are recorded and skipped without touching
			// the destination.
			if (tableName.toUpperCase().endsWith("_LG")) {
				logger.info("Table " + tableName + " ignorada por ser tabela de auditoria");
				putProperties(tableName, "tbl_autitoria_ignorada");
				continue;
			}
			
			try {
				// reestabelecer comunicacao com DB sade
				if (qtdTables % 100 == 0) {
					// Every 100th table pauses one second; skipped tables count too, because
					// qtdTables grows before the skip check.
					logger.log(Level.INFO, "Sleep {0} registros", qtdTables);
					TimeUnit.SECONDS.sleep(1);
					logger.log(Level.INFO, "Fim Sleep {0} registros", qtdTables);
				}
				// A connection closed by an earlier table's failure is reopened here, so one
				// failed table does not stop the rest.
				if (conn.isClosed()) {
					logger.warning("Connection is closed - Speep");
					conn = DriverManager.getConnection(getDataFromUrl(), getDataFromUser(), getDataFromPassword());
					conn.setAutoCommit(true);
					logger.warning("Open new connection - Speep end");
				}

				stmt = conn.createStatement();
				logger.info(qtdTables + ". Migrando tabela " + tableName);

				ResultSet result =  null;
				int pageSize = 0, offset = 0;

				//verifica as colunas existentes na tabela mapeada
				query = queryShowColumns(getDataFromPrefix(),tableName, "@"+getDataFromUser().toLowerCase());
				logger.log(Level.INFO, "{0}", new Formatter(query).format());
				result = stmt.executeQuery(query);
				List<String> columnsSelect = null;
				try {
					//recria a tabela
					columnsSelect = createTableMysql(result, tableName, logger);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					logger.warning("Speep");
					TimeUnit.SECONDS.sleep(10);
					logger.warning("Speep end");
					// The status value is the message with spaces turned into underscores, e.g.
					// "Tabela X nao possui colunas" becomes "Tabela_X_nao_possui_colunas".
					putProperties(tableName, e.getMessage().replace(" ", "_"));
					continue;
				}
				result.close();
				//fim de verifica se tabela existe

				// verifica quantidade de registros
				query = "select count(*) from " +(prefix.isEmpty()?"":prefix+".")+ tableName;
				if(isDatabaseFromLink())
					query += "@"+getDataFromUser().toLowerCase();
				
				result =  stmt.executeQuery(query);
				
				// A count query returns exactly one row, so next() is not checked.
				result.next();
				// total de registro que deve ser migrado.
				int totalRegistros = result.getInt(1);
				result.close();
				//se nao existir registros segue o baile
				if (totalRegistros == 0) {
					putProperties(tableName, "Tabela_migrada_sem_registros");
					continue;
				}

				// processo de importacao
				int limit = LIMIT;
				// Example: 150,000 rows exceed 100,000, so limit is 12000; twelve full pages are
				// read, then a 13th page of 6000 rows, whose smaller size ends the loop. When the
				// total is an exact multiple of the limit, one more query returns 0 rows and ends
				// it.
				if (totalRegistros > 1000000) {
					limit = 25000;
				} else if (totalRegistros > 100000) {
					limit = 12000;
				}
				do {
					logger.info("Tabela " + tableName + " total de registros " + totalRegistros + " migrados " + offset
							+ " faltam " + (totalRegistros - offset) + "\n\n\n");

					query = createSelect(prefix, tableName, columnsSelect);
					if(isDatabaseFromLink())
						query += "@"+getDataFromUser().toLowerCase();
					
					if((getLimit(offset, null)!=null)){
						query += getLimit(offset, limit);
					}

					logger.log(Level.INFO, "{0}", Calendar.getInstance().getTime().toString());
					logger.log(Level.INFO, "{0}", new Formatter(query).format());
					result = stmt.executeQuery(query);
					
					// Passing true leaves CLOB and BLOB columns out of the insert; pageSize is the
					// number of rows read from this page.
					pageSize = importTableToMysql_BulkInsertMode(result, tableName, true);
					// The offset grows by the rows actually read, so the next page starts after
					// them.
					offset += pageSize;

					result.close();
				//se foi trazida a quantidade limite total continua consultando pagina pagina se nao finaliza.
				} while (limit==pageSize);

				putProperties(tableName, "OK");
				logger.info("tablesIgnore.add('" + tableName + "');");
			} catch (Exception e) {
				logger.warning(e.getMessage());
				e.printStackTrace();
				try {
					stmt.close();
					conn.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				errors.put(tableName, e.getMessage());
			} finally {
				// The catch may already have closed the statement, hence the check.
				if(!stmt.isClosed())
					stmt.close();
			}
		}
		// A final marker entry shows that the table loop finished.
		putProperties("FINALIZADOxxxxx1516", "concluido");
		try {
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
		migrationTime = Calendar.getInstance().getTimeInMillis() - migrationTime;
		logger.log(Level.INFO, "Tempo decorrido {0}", timeConversion(migrationTime)
				+ "\n\n\n\n\n\n\n\nErros ocorridos durante a execucao:\n");
		errors.forEach((k, v) -> logger.warning("TABLE:" + k + ", ERRO GERADO: " + v + "\n\n"));
		logger.info("--- fim ------");
	}

	/**
	 * Loads the whole properties file, sets the table's key to msg and rewrites the file, so a
	 * later call for the same table replaces its status. pathLogs is joined to the file name with
	 * no separator, so it must end with one. Being synchronized, calls on one instance do not
	 * interleave their read and write.
	 */
	private synchronized void putProperties(String table, String msg) throws IOException {
		Properties prop = null;
		final String file = pathLogs +"logtabelas_" + getLogPropertiesName() + ".properties";
		File f = new File(file);
		
		if(!f.exists()){
			f.createNewFile();
		}
		
		try (InputStream input = new FileInputStream(file)) {
			prop = new Properties();
			prop.load(input);
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try (OutputStream output = new FileOutputStream(file)) {
			if (prop == null)
				prop = new Properties();
			logger.log(Level.INFO, "Tabelas já processadas: {0}", prop);
			prop.setProperty(table, msg);
			prop.store(output, null);
			output.close();
		} catch (IOException io) {
			io.printStackTrace();
		}

	}

	/**
	 * Example: columns [ID, NOME], prefix "P" and table "T" give "select  ID, NOME from P.T". The
	 * list must hold at least one column, because cutting the trailing comma assumes it.
	 */
	private String createSelect(String prefix, String tableName, List<String> columnsSelect) {
		String cols= "";
		for(String col : columnsSelect) {
			cols+= " "+col+",";
		}
		cols = cols.substring(0, cols.length()-1);
		
		return "select "+cols+" from " + (prefix.isEmpty() ? "" : prefix + ".") + tableName;
	}

	/**
	 * Example: 3,725,000 ms is 3725 s, which gives "1:2:5"; the parts are not zero-padded.
	 */
	public static String timeConversion(long t) {

		int totalSeconds = ((int) t) / 1000;
		int seconds = totalSeconds % SECONDS_IN_A_MINUTE;
		int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
		int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
		int hours = totalMinutes / MINUTES_IN_AN_HOUR;

		return hours + ":" + minutes + ":" + seconds;
	}

	
	/**
	 * Importa as linhas do resultset em blocos de insert com ate max_query_buffer linhas.
	 * @return total de linhas lidas
	 */
	// TODO: mudar logica por mais eficiente no caso de dar out of memory
	public Integer importTableToMysql_BulkInsertMode(ResultSet rs, String tableName, boolean ignoreBlob)
			throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		
		logger.info("entrou - base "+getDataToUrl());
		
		final Connection conn;
		Class.forName(getDataToDriver()).newInstance();
		final String url = getDataToUrl();
		
		// Each call opens its own destination connection from the URL alone and closes it before
		// returning.
		conn  = DriverManager.getConnection(url);
		conn.setAutoCommit(true);

		String insertSQL = "insert into " + tableName;
		String fields = "(";
		String values = " values (";

		String sqlInsertFields = "";
		String sqlInsertValues = "";
		boolean mountSqlInsert = true;
		int lines = 0, totalLines = 0;

		PreparedStatement preparedStatement = null;

		//setInt com valor -1 eh null para ignorar dados zuados
		while (rs.next()) {
			lines++;
			totalLines++;

			// The column list is built once, from the first row's metadata: lowercased names in
			// backticks, each with a "?" placeholder, leaving out LOB columns when ignoreBlob is
			// set.
			if (mountSqlInsert) {
				ResultSetMetaData metaData = rs.getMetaData();

				int columnCount = metaData.getColumnCount();

				for (int i = 1; i < columnCount + 1; i++) {
					
					String clazz = metaData.getColumnClassName(i);
					if (ignoreBlob && (Clob.class.getName().equals(clazz)
							|| Blob.class.getName().equals(clazz)
							|| "oracle.jdbc.OracleBlob".equals(clazz)
							|| "oracle.jdbc.OracleClob".equals(clazz))) {
						continue;
					}

					String fieldName = metaData.getColumnName(i);
					fields += "`" + fieldName.toLowerCase() + "`";
					values += "?";

					if (i < columnCount) {
						fields += ", ";
						values += ", ";
					}
				}

				// sqlInsertFields keeps "insert into T(`a`, `b`) " for the multi-row text, while
				// insertSQL also gets the placeholder list for the prepared statement.
				sqlInsertFields = insertSQL + fields + ") ";
				insertSQL += fields + ") " + values + ") ";

				mountSqlInsert = false;
			}

			// The statement is prepared lazily, and again after each flush, which sets it to null.
			if (null == preparedStatement) {
				preparedStatement = conn.prepareStatement(insertSQL, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			}

			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();

			// Values are bound by source column index, one branch per Java class reported by the
			// metadata.
			for (int i = 1; i < columnCount + 1; i++) {
				// ignorando colunas do tipo blob/clob quando ignoreBlob
				String fieldName = metaData.getColumnName(i);
				String clazz = metaData.getColumnClassName(i);
				if (ignoreBlob && (Clob.class.getName().equals(clazz)
						|| Blob.class.getName().equals(clazz)
						|| "oracle.jdbc.OracleBlob".equals(clazz)
						|| "oracle.jdbc.OracleClob".equals(clazz))) {
					continue;
				}
				
				Object obj = rs.getObject(i);
				if (Integer.class.getName().equals(metaData.getColumnClassName(i))) {
					// A value whose text equals this literal is treated as null, and a null is
					// then bound as -1.
					if(obj != null && obj.toString().equals("9999999999999999999")){
						obj = null;
					}
					Integer value = (Integer) obj;
					if (value == null)
						value = -1;
					preparedStatement.setInt((i), value);
				} else if (String.class.getName().contains(metaData.getColumnClassName(i))) {
					String s = (String) obj;
					if(s!=null && "null".equalsIgnoreCase(s.trim())){
						s = null;
					}
					
					preparedStatement.setString(i, s);
				} else if (java.sql.Date.class.getName().equals(metaData.getColumnClassName(i))) {
					java.sql.Date data = null;
					if (obj != null) {
						data = (java.sql.Date) obj;
					}
					
					// Years are clamped to the range 1970–2037 while month, day and time are kept,
					// e.g. 2099-05-10 becomes 2037-05-10 and 1950-03-01 becomes 1970-03-01.
					if(data != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(data);
						if(cal.get(Calendar.YEAR)>2037) {
							cal.set(Calendar.YEAR, 2037);
							data = new java.sql.Date(cal.getTimeInMillis());
						}else if(cal.get(Calendar.YEAR)<1970){
							cal.set(Calendar.YEAR, 1970);
							data = new java.sql.Date(cal.getTimeInMillis());
						}
					}
					preparedStatement.setDate(i, data);
				} else if (Double.class.getName().equals(metaData.getColumnClassName(i))) {
					preparedStatement.setObject(i, obj, Types.DOUBLE);
				} else if (BigDecimal.class.getName().equals(metaData.getColumnClassName(i))) {
					if(obj != null && obj.toString().equals("9999999999999999999")){
						obj = null;
					}
					preparedStatement.setBigDecimal(i, (BigDecimal) obj);
				} else if (Boolean.class.getName().equals(metaData.getColumnClassName(i))) {
					preparedStatement.setObject(i, obj, Types.BOOLEAN);
				} else if (Timestamp.class.getName().equals(metaData.getColumnClassName(i))) {
					Timestamp data = null;
					if (null != obj){
						data = (Timestamp) obj;
					}
					
					if(data != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(data);
						if(cal.get(Calendar.YEAR)>2037) {
							cal.set(Calendar.YEAR, 2037);
							data = new Timestamp(cal.getTimeInMillis());
						}else if(cal.get(Calendar.YEAR)<1970){
							cal.set(Calendar.YEAR, 1970);
							data = new Timestamp(cal.getTimeInMillis());
						}
					}
					preparedStatement.setTimestamp(i, data);
				} else if ("oracle.sql.TIMESTAMP".equals(metaData.getColumnClassName(i))) {
					Timestamp timestamp = null;
					// The value is parsed from its toString with the pattern above; a parse
					// failure is logged and the column is bound as null.
					if(null != obj){
						try {
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");  
							Date parsedDate;
							parsedDate = dateFormat.parse(obj.toString());
							timestamp = new java.sql.Timestamp(parsedDate.getTime());
						} catch (Exception e) {
							e.printStackTrace();
							logger.warning(e.getMessage());
						}
						if(timestamp != null) {
							Calendar cal = Calendar.getInstance();
							cal.setTime(timestamp);
							if(cal.get(Calendar.YEAR)>2037) {
								cal.set(Calendar.YEAR, 2037);
								timestamp = new Timestamp(cal.getTimeInMillis());
							}else if(cal.get(Calendar.YEAR)<1970){
								cal.set(Calendar.YEAR, 1970);
								timestamp = new Timestamp(cal.getTimeInMillis());
							}
						}
					}
					preparedStatement.setTimestamp(i, timestamp);
				} else if (Clob.class.getName().equals(metaData.getColumnClassName(i))) {
					Clob clob = null;
					preparedStatement.setClob(i,clob);
				} else if (Blob.class.getName().equals(metaData.getColumnClassName(i))) {
					preparedStatement.setBlob(i, (Blob) null);
				} else if ("oracle.jdbc.OracleBlob".equals(metaData.getColumnClassName(i))) {
					preparedStatement.setBlob(i, (Blob) null);
				} else if ("oracle.jdbc.OracleClob".equals(metaData.getColumnClassName(i))) {
					Clob clob = null;
					preparedStatement.setClob(i,clob);
				}else{
					try {
						preparedStatement.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						conn.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					throw new SQLException(
							"Tipo não suportado: " + metaData.getColumnClassName(i) + " - "+fieldName+" - " + tableName);
				}
			}
			// Takes the text after " values " from the statement's toString, which must show the
			// bound values, and appends it to sqlInsertValues after ", "; the leading comma is
			// removed when the insert is built.
			String valuesAt = preparedStatement.toString();
			valuesAt = valuesAt.substring(valuesAt.indexOf(" values "), valuesAt.length()).replaceFirst("values", "");
			sqlInsertValues += ", " + valuesAt + " ";

			// Example with a buffer of 3000 and 7000 rows: inserts run at rows 3000 and 6000, each
			// resetting lines to 0, and the last 1000 rows are written after the loop.
			if (lines < max_query_buffer) {
				preparedStatement.addBatch();
			} else {
				logger.info("Inserindo " + lines + " linhas ");

				lines = 0;
				String insertFinal = sqlInsertFields + " values " + sqlInsertValues.replaceFirst(",", "");
				// The composed multi-row text is what gets written, run through
				// executeUpdate(String); the statement is then closed and nulled so the next row
				// prepares a new one.
				preparedStatement.executeUpdate(insertFinal);
				sqlInsertValues = "";

				preparedStatement.close();
				preparedStatement = null;
				logger.info("Insert OK ");
			}
		}
		// ELSE DO IF RESULTSET.NEXT IDENTIFICA O FIM DA EXECUCAO
		if (null != preparedStatement) {

			// Writes the rows left over; this does not run when the last row triggered a flush or
			// the page was empty, because the statement is null in both cases.
			String insertFinal = sqlInsertFields + " values " + sqlInsertValues.replaceFirst(",", "");
			logger.info("Inserindo " + lines + " linhas ");
			preparedStatement.executeUpdate(insertFinal);
			sqlInsertValues = "";

			preparedStatement.close();
			preparedStatement = null;
			logger.info("Insert OK ");
		}
		try {
			conn.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		logger.info("AbstractMigrationTool.importTableProgressToMysql_BulkInsertMode() - saiu " + totalLines);
		// The number of rows read, which executeMigration uses as the page size to decide whether
		// to fetch another page.
		return totalLines;
	}

	/**
	 * cria a tabela e retorna as colunas que devem ser consultadas para inserir os dados.
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public List<String> createTable(ResultSet rs, String tableName, Statement stmtMysql) throws SQLException, ClassNotFoundException, IllegalArgumentException {

		// Reads column rows with DATA_TYPE, COLUMN_NAME, DATA_LENGTH and DATA_SCALE and builds and
		// runs a CREATE TABLE with lowercased backticked names.
		List<String> columns = new ArrayList<>();
		
		String create = "create table `" + tableName + "`(";
		String fieldType = "";
		String type = "";
		boolean hasData = false;
		while (rs.next()) {
			type = rs.getString("DATA_TYPE");
			
			String fieldName = rs.getString("COLUMN_NAME"); 
			// CLOB and BLOB columns are left out of both the table and the returned column list.
			if(!(type.toUpperCase().contains("CLOB") || type.toUpperCase().contains("BLOB"))){
				hasData = true;
				columns.add(fieldName);
			}else{
				logger.warning("Coluna da tabela " + tableName +" | "+fieldName+" ignorada por ser do tipo " + type.toUpperCase());
				continue;
			}

			int size = rs.getInt("DATA_LENGTH");
			// getInt returns 0 for SQL NULL, so scale is never null here, and a NUMBER column with
			// no scale maps to BIGINT.
			Integer scale = rs.getInt("DATA_SCALE");
			
			fieldType = convertToMysqlType(fieldName, scale, type, size);

			create += " `" + fieldName.toLowerCase() + "` " + fieldType;
			create += ", ";
		}
		
		// Removes the trailing ", " left by the last column.
		create = create.substring(0, create.length() - 2);
		if(!hasData){
			String s = "Tabela " + tableName + " nao possui colunas";
			logger.info(s);
			// Thrown when the result had no rows or every column was a LOB; executeMigration skips
			// such tables.
			throw new IllegalArgumentException(s);
		}
		create += ") ENGINE=InnoDB DEFAULT CHARSET=latin1";
		
		System.out.println(new Formatter(create).format());
		if (create != null) {
			stmtMysql.executeUpdate(create);
		}

		// Names are returned in source case, while the created table uses lowercase.
		return columns;
	}
	
	/**
	 * @param fieldName coluna origem
	 * @param size size do campo
	 * @param scale tipo number
	 * @param type typo do campo
	 * @return tipo convertido no formato do mysql 
	 * @throws SQLException 
	 */
	public static String convertToMysqlType(String fieldName, Integer scale, String type, int size) throws SQLException{
		// Tests run in order on the uppercased type and the first match wins: "TIMESTAMP(6)" gives
		// timestamp; NUMBER with size 10 and scale 2 gives DECIMAL(10, 2), and with scale 0 gives
		// BIGINT(10); VARCHAR2 matches CHAR and gives varchar(200) for size 200 or text for size
		// 4000.
		if(type.toUpperCase().contains("TIMESTAMP")){
			return "timestamp";
		}else if (type.toUpperCase().contains("FLOAT")) {
			return "float";
		} else if (type.toUpperCase().contains("NUMBER")) {
			if(scale!=null && scale > 0){
				return "DECIMAL("+size+", "+scale+")";
			}else{
				return "BIGINT("+size+")";
			}
		} else if (type.toUpperCase().contains("CHAR") || type.toUpperCase().contains("STR")) {
			// A type containing STR gives text whatever its size.
			if (size <= 999 && !(type.toUpperCase().contains("STR"))) {
				return ("varchar(" + size + ")");
			} else {
				return "text";
			}
		} else if (type.toUpperCase().contains("CLOB")) {
			return "blob";
		} else if (type.toUpperCase().contains("BLOB")) {
			return "blob";
		} else if (type.toUpperCase().contains("DATE")) {
			return "datetime";
		} else if (type.toUpperCase().contains("VARCHAR2")) {
			return "text";
		} else if (type.toUpperCase().contains("VARCHAR2")) {
			return "text";
		} else {
			// Any unmatched type throws, and createTable passes the exception on.
			throw new SQLException("FORMATO NAO SUPORTADO PARA CONVERSAO: "+type +" ("+size+") | Field: "+fieldName+" ");
		}
	}
	
}
