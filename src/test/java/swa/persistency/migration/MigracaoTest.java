/*
 * Runs the migration tools against live local PostgreSQL, MySQL-compatible and OpenEdge databases.
 * It checks the per-table result file, the log messages and the copied data. PostgresParaMariaDB
 * plugs a Postgres source into AbstractMigrationTool. It supplies the connections, a fixed table
 * list, a paging clause and a column query that renames Postgres types to names convertToMysqlType
 * accepts. executeMigration writes a status per table into a properties file and logs progress
 * through the java.util.logging logger named after AbstractMigrationTool's simple name. A last
 * test checks the type conversion rules directly.
 */
package swa.persistency.migration;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class MigracaoTest {

	/**
	 * Target database migracao, which the first test creates before migrating.
	 */
	static final String DESTINO = "jdbc:mysql://127.0.0.1:3306/migracao?user=root&password=";

	/** origem: schema 'origem' do PostgreSQL local, com os tipos no formato que convertToMysqlType conhece */
	static class PostgresParaMariaDB extends AbstractMigrationTool {
		/**
		 * A buffer of 2500 splits pessoa's 6001 rows into 2500, 2500 and 1001, which is why
		 * exactly two "Inserindo 2500 linhas" messages are expected.
		 */
		PostgresParaMariaDB(String pathLogs) { super(pathLogs); max_query_buffer = 2500; }
		public String getDataFromUrl() { return "jdbc:postgresql://127.0.0.1:5432/postgres"; }
		public String getDataFromDriver() { return "org.postgresql.Driver"; }
		public String getDataFromUser() { return "postgres"; }
		public String getDataFromPassword() { return ""; }
		public String getDataFromPrefix() { return "origem"; }
		public String prepareDataForMigration(Statement stmt, Connection conn) { return null; }
		/**
		 * Ordering by the first column keeps pages from overlapping as the offset advances.
		 */
		public String getLimit(int offset, Integer limit) { return " order by 1 limit " + limit + " offset " + offset; }
		public boolean isDatabaseFromLink() { return false; }
		/**
		 * pessoa_lg is never created in the source, and the run is expected to record it as an
		 * ignored audit table. invalida holds a boolean column, which the conversion rejects.
		 */
		public List<String> getTablesForMigration(Statement stmt) { return List.of("invalida", "pessoa", "pessoa_lg", "vazia"); }
		public String getDataToUrl() { return DESTINO; }
		public String getDataToDriver() { return "com.mysql.jdbc.Driver"; }
		public String getDataToUser() { return "root"; }
		public String getDataToPassword() { return ""; }
		public String getLogPropertiesName() { return "teste"; }

		/**
		 * Opens its own connection to DESTINO and drops any old copy before createTable builds the
		 * new one. A ClassNotFoundException is rethrown as SQLException to fit the signature.
		 */
		public List<String> createTableMysql(ResultSet rs, String tableName, Logger log) throws SQLException {
			try (Connection conn = DriverManager.getConnection(DESTINO); Statement stat = conn.createStatement()) {
				stat.executeUpdate("drop table if exists " + tableName);
				return createTable(rs, tableName, stat);
			} catch (ClassNotFoundException e) {
				throw new SQLException(e);
			}
		}

		/**
		 * Postgres folds unquoted aliases to lower case, so they are quoted in upper case. integer
		 * and numeric become NUMBER, and varchar becomes VARCHAR2. Other types are only
		 * upper-cased, so boolean reaches the conversion as BOOLEAN. salario numeric(10,2) arrives
		 * as NUMBER, 10, 2.
		 */
		protected String queryShowColumns(String prefix, String tableName, String user) {
			return "select column_name as \"COLUMN_NAME\", case data_type when 'integer' then 'NUMBER' when 'numeric' then 'NUMBER'"
					+ " when 'character varying' then 'VARCHAR2' when 'timestamp without time zone' then 'TIMESTAMP' else upper(data_type) end as \"DATA_TYPE\","
					+ " coalesce(character_maximum_length, numeric_precision, 0) as \"DATA_LENGTH\", coalesce(numeric_scale, 0) as \"DATA_SCALE\""
					+ " from information_schema.columns where table_schema = '" + prefix + "' and table_name = '" + tableName + "' order by ordinal_position";
		}
	}

	@Test
	public void migraTabelasEmPaginasEBlocosERegistraOResultado() throws Exception {
		try (Connection pg = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement st = pg.createStatement()) {
			st.execute("drop schema if exists origem cascade");
			st.execute("create schema origem");
			st.execute("create table origem.pessoa (id integer, nome varchar(40), nascimento date, cadastro timestamp, salario numeric(10,2))");
			// Test data: nascimento cycles through 365 days from 2000-01-01 and salario is g *
			// 1.5. All rows share one cadastro timestamp.
			st.execute("insert into origem.pessoa select g, 'Pessoa ' || g, date '2000-01-01' + g % 365, timestamp '2020-05-01 08:00:00', g * 1.5 from generate_series(1, 6001) g");
			st.execute("create table origem.vazia (id integer)");
			st.execute("create table origem.invalida (id integer, ativo boolean)");
			st.execute("insert into origem.invalida values (1, true)");
		}
		try (Connection my = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=");
				Statement st = my.createStatement()) {
			st.execute("create database if not exists migracao");
		}
		List<String> mensagens = new ArrayList<String>();
		// Collects every message logged during the run, which the asserts below search.
		Logger.getLogger(AbstractMigrationTool.class.getSimpleName()).addHandler(new Handler() {
			public void publish(LogRecord record) { mensagens.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		File pasta = Files.createTempDirectory("migracao").toFile();

		// The trailing slash matters because the result file name is appended to this path; it
		// appears as logtabelas_teste.properties, with "teste" coming from getLogPropertiesName.
		new PostgresParaMariaDB(pasta.getPath() + "/").executeMigration();

		Properties resultado = resultado(new File(pasta, "logtabelas_teste.properties"));
		assertEquals("OK", resultado.getProperty("pessoa"));
		assertEquals("Tabela_migrada_sem_registros", resultado.getProperty("vazia"));
		assertEquals("tbl_autitoria_ignorada", resultado.getProperty("pessoa_lg"));
		// The failed table gets no status entry; its error is only in the log.
		assertNull(resultado.getProperty("invalida"));
		assertTrue(mensagens.stream().anyMatch(m -> m.startsWith("TABLE:invalida, ERRO GERADO: FORMATO NAO SUPORTADO PARA CONVERSAO: BOOLEAN")));
		assertEquals(2, mensagens.stream().filter(m -> m.equals("Inserindo 2500 linhas ")).count());

		try (Connection my = DriverManager.getConnection(DESTINO); Statement st = my.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*), max(salario), min(nascimento), max(nome) from pessoa where cadastro = '2020-05-01 08:00:00'");
			rs.next();
			assertEquals(6001, rs.getInt(1));
			// The largest salario is 6001 * 1.5 = 9001.50, and the smallest nascimento is
			// 2000-01-01, reached at g = 365.
			assertEquals("9001.50", rs.getString(2));
			assertEquals("2000-01-01", rs.getString(3).substring(0, 10));
			// nome compares as text, so "Pessoa 999" beats "Pessoa 6001".
			assertEquals("Pessoa 999", rs.getString(4));
		}
	}

	/**
	 * Loads the table-name to status entries that executeMigration wrote.
	 */
	static Properties resultado(File arquivo) throws Exception {
		Properties resultado = new Properties();
		try (FileInputStream in = new FileInputStream(arquivo)) {
			resultado.load(in);
		}
		return resultado;
	}

	@Test
	public void migrationProgressToMysqlCopiaAAmostraDoStandInOpenEdge() throws Exception {
		try (Connection origem = DriverManager.getConnection("jdbc:datadirect:openedge://localhost:4444;databaseName=biblioteca", "migrador", "");
				Statement st = origem.createStatement()) {
			// Loads the biblioteca sample into the OpenEdge source before migrating.
			st.execute("runscript from 'stubs/openedge/biblioteca.sql'");
		}
		try (Connection my = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=");
				Statement st = my.createStatement()) {
			st.execute("create database if not exists migracao_progress");
		}
		String destino = "jdbc:mysql://127.0.0.1:3306/migracao_progress?user=root&password=";
		// This tool builds its result file name from null values, so the file lands in the working
		// directory under this name. It is deleted before the run so a stale file cannot pass the
		// asserts, and deleted again afterwards.
		File arquivo = new File("nulllogtabelas_null.properties");
		arquivo.delete();

		// Only the target URL is overridden; every other setting is MigrationProgressToMysql's
		// own.
		new MigrationProgressToMysql() {
			public String getDataToUrl() { return destino; }
		}.executeMigration();

		Properties resultado = resultado(arquivo);
		arquivo.delete();
		assertEquals("OK", resultado.getProperty("Emprestimos"));
		assertEquals("OK", resultado.getProperty("Obras"));
		assertEquals("Tabela_migrada_sem_registros", resultado.getProperty("Series"));
		try (Connection my = DriverManager.getConnection(destino);
				Statement st = my.createStatement()) {
			ResultSet rs = st.executeQuery("select group_concat(column_type order by ordinal_position) from information_schema.columns"
					+ " where table_schema = 'migracao_progress' and table_name = 'Emprestimos'");
			rs.next();
			// Checks the column types the migration created in the target table, in column order.
			assertEquals("bigint(32),bigint(32),timestamp,datetime,decimal(8,2),bigint(20),float", rs.getString(1));
			// coalesce turns nulls into '-' so that they stay visible in the joined text; the rows
			// are joined in key order.
			rs = st.executeQuery("select group_concat(concat_ws('|', codemprestimo, codobra, retirada, coalesce(devolucao, '-'), multa, coalesce(devolvido, '-'), coalesce(taxa, '-'))"
					+ " order by codemprestimo separator ';') from Emprestimos");
			rs.next();
			assertEquals("1|1|2024-03-04 10:15:00|2024-03-18 00:00:00|0.00|1|0.5;2|3|2024-03-05 16:40:30|-|2.50|0|0.25;3|2|2024-03-06 12:00:00|-|0.00|-|-", rs.getString(1));
			rs = st.executeQuery("select count(*), group_concat(titulo order by codobra) from Obras");
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals("Dom Casmurro,Memorias Postumas de Bras Cubas,Iracema", rs.getString(2));
		}
	}

	@Test
	public void convertToMysqlType() throws Exception {
		// TIMESTAMP(6) maps to plain timestamp and FLOAT to float, whatever the length.
		assertEquals("timestamp", AbstractMigrationTool.convertToMysqlType("c", 0, "TIMESTAMP(6)", 11));
		assertEquals("float", AbstractMigrationTool.convertToMysqlType("c", 0, "FLOAT", 8));
		// For NUMBER the scale decides: 2 gives DECIMAL(10, 2), and 0 gives BIGINT with the same
		// length.
		assertEquals("DECIMAL(10, 2)", AbstractMigrationTool.convertToMysqlType("c", 2, "NUMBER", 10));
		assertEquals("BIGINT(10)", AbstractMigrationTool.convertToMysqlType("c", 0, "NUMBER", 10));
		// VARCHAR2 stays varchar up to length 999, and 1000 turns into text.
		assertEquals("varchar(999)", AbstractMigrationTool.convertToMysqlType("c", 0, "VARCHAR2", 999));
		assertEquals("text", AbstractMigrationTool.convertToMysqlType("c", 0, "VARCHAR2", 1000));
		assertEquals("text", AbstractMigrationTool.convertToMysqlType("c", 0, "LONGSTR", 10));
		assertEquals("blob", AbstractMigrationTool.convertToMysqlType("c", 0, "CLOB", 0));
		assertEquals("blob", AbstractMigrationTool.convertToMysqlType("c", 0, "BLOB", 0));
		assertEquals("datetime", AbstractMigrationTool.convertToMysqlType("c", 0, "DATE", 7));
		try {
			AbstractMigrationTool.convertToMysqlType("c", 0, "XMLTYPE", 0);
			fail();
		} catch (SQLException e) {
			// An unsupported type raises SQLException naming the type, its length and the field.
			assertEquals("FORMATO NAO SUPORTADO PARA CONVERSAO: XMLTYPE (0) | Field: c ", e.getMessage());
		}
	}
}
