/*
 * Stand-in (stubs/) do driver JDBC DataDirect do Progress OpenEdge, que nenhum repositorio distribui,
 * e do proprio servidor OpenEdge: aceita jdbc:datadirect:openedge://HOST:PORT;databaseName=NOME e entrega
 * ao H2, numa base em arquivo target/openedge/NOME (HOST e PORT ignorados: a base e' local ao processo).
 * Cada conexao garante o catalogo sysprogress.syscolumns, uma view sobre o INFORMATION_SCHEMA do H2
 * com os nomes de tipo do OpenEdge.
 */
package com.ddtek.jdbc.openedge;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OpenEdgeDriver implements Driver {

	private static final String PREFIXO = "jdbc:datadirect:openedge:";

	static {
		try {
			DriverManager.registerDriver(new OpenEdgeDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// HOST and PORT are ignored here. The real DataDirect driver connects to the OpenEdge
		// server at HOST:PORT.
		String base = url.substring(url.indexOf("databaseName=") + "databaseName=".length()).split(";")[0];
		Connection conn = DriverManager.getConnection("jdbc:h2:file:./target/openedge/" + base + ";DATABASE_TO_UPPER=FALSE", info);
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("create schema if not exists sysprogress");
			stmt.execute("create or replace view sysprogress.syscolumns as select COLUMN_NAME as col, TABLE_NAME as tbl, TABLE_SCHEMA as owner,"
					+ " case DATA_TYPE when 'CHARACTER VARYING' then 'varchar' when 'BOOLEAN' then 'bit' when 'DOUBLE PRECISION' then 'float' else lower(DATA_TYPE) end as coltype,"
					+ " coalesce(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0) as width, coalesce(NUMERIC_SCALE, 0) as scale, ORDINAL_POSITION as id"
					+ " from INFORMATION_SCHEMA.COLUMNS");
		}
		return conn;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIXO);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
