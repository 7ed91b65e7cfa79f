/*
 * Checks that an entity with historyModes UPDATE and DELETE writes a tb_data_history row for each
 * of those operations. Each row holds the event name, the description, the referenced id and the
 * bean as JSON, with dates in the two Gson converter formats.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import swa.persistency.annotation.Table;
import swa.persistency.annotation.history.DataHistoryType;
import swa.persistency.history.DataHistory;
import swa.persistency.history.IHistory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class HistoricoTest extends BancoTeste {

	/**
	 * Insert is not among the modes, so insert, update and delete leave two history rows.
	 */
	@Table(value = "tb_produto", generator = "gen_tb_produto", historyModes = { DataHistoryType.UPDATE, DataHistoryType.DELETE })
	public static class ProdutoComHistorico extends Produto implements IHistory {
		public Integer historicoIdOwner() { return 1; }
		public Integer historicoIdReferencia() { return getIdProduto(); }
		public String historicoTipoReferencia() { return "PRODUTO_HISTORICO"; }
		// The description is built from the current name, so the delete row shows the updated
		// name.
		public String historicoDescricao(DataHistoryType type) { return type + " de " + getNome(); }
	}

	@Test
	@SuppressWarnings("unchecked")
	public void updateEDeleteGravamOBeanEmJson() throws Exception {
		criarProdutos();
		// Rows from earlier runs are removed because tb_data_history is not recreated between
		// tests.
		executar("delete from tb_data_history where tipo_referencia = 'PRODUTO_HISTORICO'");
		ObjectManager om = new ObjectManagerImpl();
		ProdutoComHistorico p = new ProdutoComHistorico();
		p.setNome("Arroz");
		p.setCadastro(java.sql.Date.valueOf("2026-12-01"));
		p.setVenda(java.sql.Timestamp.valueOf("2026-12-02 10:30:00"));
		om.insert(p, USUARIO);
		p.setNome("Arroz integral");
		om.update(p, USUARIO);
		om.delete(p, USUARIO);

		DataHistory filtro = new DataHistory();
		filtro.setTipoReferencia("PRODUTO_HISTORICO");
		// Ordered by id_data_history, so the update row comes before the delete row.
		ArrayList<DataHistory> historico = om.findByOthersFields(filtro, USUARIO, null, "id_data_history", null);
		assertEquals(2, historico.size());
		assertEquals("UPDATE", historico.get(0).getEvento());
		assertEquals("DELETE de Arroz integral", historico.get(1).getDescricao());
		assertEquals(p.getIdProduto(), historico.get(1).getIdReferencia());
		String json = historico.get(0).getDataObject();
		assertTrue(json, json.contains("\"nome\": \"Arroz integral\""));
		// The date is stored with the date part only, and the timestamp below with no zone.
		assertTrue(json, json.contains("\"cadastro\": \"2026-12-01\""));
		assertTrue(json, json.contains("\"venda\": \"2026-12-02 10:30:00\""));
	}
}
