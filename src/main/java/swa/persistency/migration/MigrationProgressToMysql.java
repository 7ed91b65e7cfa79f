/*
 * Supplies the fixed connection settings, table list and column-catalog query that the inherited
 * migration routine uses to copy a set of tables from a source database into MySQL. main builds an
 * instance and calls executeMigration, which is not defined here and so comes from
 * AbstractMigrationTool. The other overrides return constants. createTableMysql is the one step
 * with its own logic: it opens a MySQL connection for each call, drops any table of that name and
 * delegates the DDL to the inherited createTable.
 */
package swa.persistency.migration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;


public class MigrationProgressToMysql extends AbstractMigrationTool {

	public static void main(String args[]) throws SQLException, ClassNotFoundException, SecurityException, IOException {

		MigrationProgressToMysql migration = new MigrationProgressToMysql();

		migration.executeMigration();
	}

	public MigrationProgressToMysql() {

		super(null);

	}

	@Override
	public String getDataFromUrl() {

		return "jdbc:datadirect:openedge://localhost:4444;databaseName=biblioteca";
	}

	@Override
	public String getDataFromDriver() {

		return "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	}

	@Override
	public String getDataFromUser() {

		return "migrador";
	}

	@Override
	public String getDataFromPassword() {

		return "";
	}

	@Override
	public String getDataFromPrefix() {

		return "PUB";
	}

	@Override
	public String prepareDataForMigration(Statement stmt, Connection conn) throws SQLException {

		return null;
	}

	/**
	 * The list is fixed in code and the Statement argument is not used, so it does not follow the
	 * source's catalog.
	 */
	@Override
	public ArrayList<String> getTablesForMigration(Statement stmt) throws SQLException {
		ArrayList<String> tables = new ArrayList<String>();
		tables.add("AreasDoConhecimento");
		tables.add("Assuntos");
		tables.add("AssuntosDaObra");
		tables.add("Autores");
		tables.add("AutoresDaObra");
		tables.add("Bibliotecas");
		tables.add("Dominios");
		tables.add("Editoras");
		tables.add("Emprestimos");
		tables.add("Feriados");
		tables.add("Idiomas");
		tables.add("Obras");
		tables.add("Origens");
		tables.add("Series");
		tables.add("TiposDeAutores");
		tables.add("TiposDeObra");

		return tables;
	}

	@Override
	public String getDataToUrl() {

		return "jdbc:MYSQL://localhost/destino?user=root&password=CHANGE_ME&useUnicode=false&characterEncoding=latin1&relaxAutoCommit=true&autoReconnect=true&maxReconnects=100";
	}

	@Override
	public String getDataToDriver() {

		return "com.mysql.jdbc.Driver";
	}

	@Override
	public String getDataToUser() {

		return "";
	}

	@Override
	public String getDataToPassword() {

		return "";
	}

	@Override
	public String getLimit(int offset, Integer limit) {

		return "";
	}

	@Override
	public boolean isDatabaseFromLink() {

		return false;
	}

	/**
	 * Each call opens and closes its own connection through DriverManager with only the URL, so
	 * the target credentials come from the URL string, not from getDataToUser or
	 * getDataToPassword. The columns returned are whatever the inherited createTable reports for
	 * the new table.
	 */
	@Override
	public List<String> createTableMysql(ResultSet rs, String tableName, Logger logger) throws SQLException,
			ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException {

		logger.info("AbstractMigrationTool.createTableProgressToMysql() - criando conexao mysql");
		Class.forName(getDataToDriver()).newInstance();
		String url = this.getDataToUrl();
		Connection conn = DriverManager.getConnection(url);
		List<String> columns;
		try {
			conn.setAutoCommit(true);
			Statement stat = conn.createStatement();
			logger.info("AbstractMigrationTool.createTableProgressToMysql() -- conexao mysql criada");


			// Dropping first lets a rerun recreate the table from scratch instead of failing on an
			// existing one.
			String drop = "drop table if exists " + tableName;
			logger.info(drop);
			stat.executeUpdate(drop);



			columns = createTable(rs, tableName, stat);


			stat.close();

		} finally {
			// The connection is closed even when the drop or createTable throws, so a failed table
			// does not leave a connection open.
			conn.close();
		}
		logger.info("AbstractMigrationTool.createTableProgressToMysql() -- conexao mysql fechada");

		return columns;
	}

	/**
	 * Integer-like and decimal column types are reported as NUMBER and other types pass through
	 * unchanged. Width and scale become DATA_LENGTH and DATA_SCALE, and rows are ordered by the
	 * catalog's id column. The user argument is not used.
	 */
	@Override
	protected String queryShowColumns(String prefix, String tableName, String user) {

		return "select col as COLUMN_NAME, case when coltype in ('integer', 'smallint', 'tinyint', 'bigint', 'decimal', 'numeric', 'bit')"
				+ " then 'NUMBER' else coltype end as DATA_TYPE, width as DATA_LENGTH, scale as DATA_SCALE"
				+ " from sysprogress.syscolumns where owner = '" + prefix + "' and tbl = '" + tableName + "' order by id";
	}

	@Override
	public String getLogPropertiesName() {

		return null;
	}
}
