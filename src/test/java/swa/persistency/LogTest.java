/*
 * Checks LogController twice. First, a custom ILogger receives print output, debug output only
 * after setDebug(true), and no line that contains a filter word. Second, with database logging on,
 * insert, update and delete of an entity are written to tb_log, and a class on the blacklist
 * writes nothing. Global logger settings are restored in finally blocks.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import swa.persistency.annotation.Table;
import swa.persistency.annotation.log.LogDescricaoInsert;
import swa.persistency.log.LogController;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class LogTest extends BancoTeste {

	/**
	 * After insert the query runs with :pk set to the new key, and :nome and :preco in the message
	 * are replaced by its columns. The decimal(10,2) column gives 4.50.
	 */
	@Table(value = "tb_produto", generator = "gen_tb_produto")
	@LogDescricaoInsert(query = "select nome, preco from tb_produto where id_produto = :pk", message = "Cadastrado :nome por :preco")
	public static class ProdutoComLog extends Produto {
	}

	@Table(value = "tb_produto", generator = "gen_tb_produto")
	public static class ProdutoSemLog extends Produto {
	}

	@Test
	public void loggerDoChamadorRecebePrintDebugEFiltros() {
		LogController log = LogController.getInstance();
		Registro registro = new Registro();
		log.setILogger(registro);
		// Any line that contains segredo is dropped.
		log.setFilters(new ArrayList<String>(List.of("segredo")));
		try {
			log.print("ola");
			// Ignored while debug is off.
			log.debug("sem debug");
			log.setDebug(true);
			log.debug("com debug");
			log.print("um segredo");
		} finally {
			// Puts the shared LogController back for the other tests.
			log.setDebug(false);
			log.setFilters(new ArrayList<String>());
			log.setILogger(null);
		}
		assertEquals(List.of("ola", "com debug"), registro.linhas);
	}

	List<String> logs() throws Exception {
		List<String> linhas = new ArrayList<String>();
		Transaction trx = DataModulo.newTransaction();
		try {
			ResultSet rs = trx.executeQuery("select operacao, entidade, descricao, id_usuario, id_registro from tb_log order by id_log");
			while (rs.next()) {
				linhas.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getInt(4) + "|" + rs.getInt(5));
			}
			return linhas;
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	public void gravaInsertUpdateEDeleteNaTbLog() throws Exception {
		criarProdutos();
		executar("delete from tb_log");
		ObjectManager om = new ObjectManagerImpl();
		// Turned off again in finally.
		LogController.getInstance().setGravarLogsDoSistemaNaBase(true);
		// The blacklisted class writes no tb_log row, so only the three ProdutoComLog rows are
		// expected.
		LogController.getInstance().addBlackListDatabaseLog(ProdutoSemLog.class);
		try {
			ProdutoComLog p = new ProdutoComLog();
			p.setNome("Leite");
			p.setPreco(4.5);
			om.insert(p, USUARIO);
			om.update(p, USUARIO);
			om.delete(p, USUARIO);
			om.insert(new ProdutoSemLog(), USUARIO);
		} finally {
			LogController.getInstance().setGravarLogsDoSistemaNaBase(false);
		}
		String entidade = ProdutoComLog.class.getName();
		// Update and delete use default messages with the simple class name and primary key 1. The
		// 7 is the user id of USUARIO.
		assertEquals(List.of("INSERT|" + entidade + "|Cadastrado Leite por 4.50|7|1",
				"UPDATE|" + entidade + "|Alteração de registro da classe ProdutoComLog com a chave primária 1|7|1",
				"DELETE|" + entidade + "|Remoção de registro da classe ProdutoComLog com a chave primária 1|7|1"), logs());
	}
}
