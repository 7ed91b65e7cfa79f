/*
 * Checks the tb_generators row of tb_produto. The first insert creates the row, and getGen returns
 * the current value and advances it. After the row is set back behind existing ids, an insert
 * fails on the duplicate key and the generator is brought back in line, so the next insert works.
 * updateGen on an entity whose table does not exist raises a GenericException that names the
 * generator.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.Test;

import swa.persistency.annotation.Table;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class GeneratorTest extends BancoTeste {

	@Table(value = "tb_sem_tabela", generator = "gen_tb_sem_tabela")
	public static class SemTabela extends Produto {
	}

	/**
	 * Returns the stored value, or 0 when the row does not exist.
	 */
	int valor() throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try {
			ResultSet rs = trx.executeQuery("select valor from tb_generators where gen = 'gen_tb_produto'");
			return rs.next() ? rs.getInt("valor") : 0;
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	public void criaOGeneratorAvancaESeRessincronizaAposChaveDuplicada() throws Exception {
		criarProdutos();
		ObjectManager om = new ObjectManagerImpl();
		assertEquals(0, valor());
		om.insert(produto("A", 1), USUARIO);
		// The first insert took id 1 and left 2 stored as the next value.
		assertEquals(2, valor());
		// getGen returns 2 and moves the stored value to 3.
		assertEquals(2, QueryFactory.getGenerator().getGen("gen_tb_produto"));
		assertEquals(3, valor());

		// Setting the value to 1 makes the next insert reuse id 1, which already exists.
		executar("update tb_generators set valor = 1 where gen = 'gen_tb_produto'");
		try {
			om.insert(produto("B", 1), USUARIO);
			fail();
		} catch (GenericException e) {
			assertTrue(e.getMessage().contains("Duplicate entry '1'"));
		}
		// After the failure the value is 2 again, one past the highest id, and product C gets id
		// 2.
		assertEquals(2, valor());
		Produto c = produto("C", 1);
		om.insert(c, USUARIO);
		assertEquals(Integer.valueOf(2), c.getIdProduto());

		Transaction trx = DataModulo.newTransaction();
		try {
			// The transaction is started before updateGen runs in it.
			trx.startTransaction();
			QueryFactory.getGenerator().updateGen(SemTabela.class, trx);
			fail();
		} catch (GenericException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro atualizando o generator gen_tb_sem_tabela: "));
		} finally {
			trx.closeConnection();
		}
	}
}
