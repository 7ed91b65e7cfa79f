/*
 * Tests Transaction objects from DataModulo against table tb_trx, which is recreated before each
 * test. The first test checks that rollback discards rows and after-commit callbacks, that commit
 * keeps the row and runs its callback only when the connection closes, and that a locked query
 * reads the committed row. The second test checks that, with formatting turned on, executed SQL
 * reaches the installed logger in multi-line form.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import swa.persistency.log.LogController;
import swa.persistency.log.formatter.query.Formatter;

public class TransacaoTest extends BancoTeste {

	@Before
	public void criarTabela() throws Exception {
		executar("drop table if exists tb_trx", "create table tb_trx (id int primary key, nome varchar(20))");
	}

	/**
	 * Counts rows through a separate new transaction, so it sees only data the test transactions
	 * have committed. The connection closes in finally even if the query fails.
	 */
	int linhas() throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try {
			ResultSet rs = trx.executeQuery("select count(*) n from tb_trx");
			rs.next();
			return rs.getInt("n");
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	public void rollbackDesfazCommitGuardaECallbackSoAposCommit() throws Exception {
		List<String> chamadas = new ArrayList<String>();
		Transaction trx = DataModulo.newTransaction();
		trx.startTransaction();
		trx.execute("insert into tb_trx values (1, 'um')");
		trx.addAfterCommitEvent(() -> chamadas.add("rollback"));
		// After rollback the callback registered above is dropped and never runs.
		trx.rollbackTransaction();
		trx.closeConnection();
		assertEquals(0, linhas());

		trx = DataModulo.newTransaction();
		trx.startTransaction();
		trx.execute("insert into tb_trx values (1, 'um')");
		trx.addAfterCommitEvent(() -> chamadas.add("commit"));
		trx.commitTransaction();
		// The callback has not run at commit time. It runs at closeConnection, which the next
		// assert checks.
		assertTrue(chamadas.isEmpty());
		trx.closeConnection();
		// The list holds only "commit", which proves that the rollback-side callback never fired.
		assertEquals(List.of("commit"), chamadas);
		assertEquals(1, linhas());

		trx = DataModulo.newTransaction();
		// No startTransaction is called before this locked read; it still sees the row committed
		// above.
		ResultSet rs = trx.executeQueryWithLock("select nome from tb_trx where id = 1");
		assertTrue(rs.next());
		assertEquals("um", rs.getString("nome"));
		trx.closeConnection();
	}

	@Test
	public void sqlFormatadoNoLogDoChamador() throws Exception {
		Registro registro = new Registro();
		// The logger and formatter flag are both reset in finally, so other tests do not log
		// formatted SQL.
		LogController.getInstance().setILogger(registro);
		MARIADB.formatter = true;
		String sql = "select id from tb_trx where id = 1 and nome = 'a and b'";
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.executeQuery(sql);
		} finally {
			trx.closeConnection();
			MARIADB.formatter = false;
			LogController.getInstance().setILogger(null);
		}
		String formatado = new Formatter(sql).format();
		// Line breaks come before from, where and the indented and. The "and" inside the quoted
		// literal 'a and b' is left as it is.
		assertEquals("select id\nfrom tb_trx\nwhere id = 1\n    and nome = 'a and b'", formatado);
		// The logged line is the prefix "executeQuery+ - " followed by the formatted SQL.
		assertTrue(registro.linhas.contains("executeQuery+ - " + formatado));
	}
}
