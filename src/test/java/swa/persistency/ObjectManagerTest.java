/*
 * Runs ObjectManagerImpl end to end against the test database. Each test starts from criarProdutos
 * and a new manager in om. It writes beans through insert, list insert, bulkInsert or clone, then
 * reads them back through findById, findByOthersFields, paging, grouping, date-range and raw-query
 * searches. The checks cover generated keys, round-tripped values and row counts. The nested Item
 * bean shows a read that joins a second table through QueryDefault and fills a Lookup property
 * from it.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.ErrorCodesDefs;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ObjectManagerTest extends BancoTeste {

	/**
	 * Keys for Item come from generator gen_tb_item. The QueryDefault join puts tb_categoria under
	 * alias c, which is the alias the Lookup on getCategoria reads from.
	 */
	@Table(value = "tb_item", generator = "gen_tb_item")
	@QueryDefault(alias = "i", from = "tb_item i left join tb_categoria c on (c.id_categoria = i.id_categoria)", where = " 1=1 ", allowToFindWithoutUserWhere = false)
	public static class Item extends Base {
		private Integer idItem, idCategoria; private String categoria;

		@Field(value = "id_item", isPrimaryKey = true)
		public Integer getIdItem() { return idItem; }
		public void setIdItem(Integer idItem) { this.idItem = idItem; }
		@Field(value = "id_categoria")
		public Integer getIdCategoria() { return idCategoria; }
		public void setIdCategoria(Integer idCategoria) { this.idCategoria = idCategoria; }
		/**
		 * categoria is not a column of tb_item; it is read as column nome of the joined alias c.
		 * The test gets it back as the category name.
		 */
		@Lookup(alias = "categoria", column = "nome", columnAlias = "c")
		public String getCategoria() { return categoria; }
		public void setCategoria(String categoria) { this.categoria = categoria; }
	}

	ObjectManager om;

	@Before
	public void criarTabela() throws Exception {
		// The product table is rebuilt before the manager is created; the assertions on ids 1 and
		// 2 depend on each test starting from this fresh state.
		criarProdutos();
		om = new ObjectManagerImpl();
	}

	@Test
	public void gravaLeAtualizaContaEApaga() throws Exception {
		Produto arroz = produto("Arroz", 10.5), feijao = produto("Feijao", 7.25);
		// insert writes the generated key back into the bean it was given: arroz gets 1 and feijao
		// gets 2.
		om.insert(arroz, USUARIO);
		om.insert(feijao, USUARIO);
		assertEquals(Integer.valueOf(1), arroz.getIdProduto());
		assertEquals(Integer.valueOf(2), feijao.getIdProduto());

		Produto filtro = new Produto();
		// Only nome is set, and to a partial value; the single match shows that String filters are
		// not compared exactly.
		filtro.setNome("Feij");
		ArrayList<?> achados = om.findByOthersFields(filtro, USUARIO);
		assertEquals(1, achados.size());
		Produto lido = (Produto) achados.get(0);
		assertEquals(Integer.valueOf(2), lido.getIdProduto());
		assertEquals("Feijao", lido.getNome());
		// These values were set by the produto helper; comparing them checks that Date and
		// Timestamp columns come back without shifting.
		assertEquals(Date.valueOf("2026-12-01"), lido.getCadastro());
		assertEquals(Timestamp.valueOf("2026-12-02 10:30:00"), lido.getVenda());
		assertEquals(Double.valueOf(7.25), lido.getPreco());
		assertEquals(Boolean.TRUE, lido.getAtivo());
		// insert is expected to fill the audit columns: the creator id 7 and a non-null creation
		// timestamp.
		assertEquals(Integer.valueOf(7), lido.getId_usuario_criacao());
		assertNotNull(lido.getData_criacao());

		lido.setPreco(9.5);
		lido.setAtivo(false);
		om.update(lido, USUARIO);
		// The bean is read again by key, so the asserts see what update stored rather than the
		// in-memory values.
		Produto relido = om.findById(Produto.class, 2, USUARIO);
		assertEquals(Double.valueOf(9.5), relido.getPreco());
		assertEquals(Boolean.FALSE, relido.getAtivo());

		assertEquals(Integer.valueOf(2), om.countNumberRowsQuery("select * from tb_produto", USUARIO));
		om.delete(arroz, USUARIO);
		assertEquals(Integer.valueOf(1), om.countNumberRowsQuery("select * from tb_produto", USUARIO));
		// findById returns null for a deleted key instead of throwing.
		assertNull(om.findById(Produto.class, 1, USUARIO));
	}

	@SuppressWarnings("unchecked")
	ArrayList<Produto> todos() throws Exception {
		// An empty Produto filters on nothing, so every row comes back. The fourth argument is the
		// ordering column, as the paging test relies on, so list positions follow insertion order.
		return om.findByOthersFields(new Produto(), USUARIO, null, "id_produto", null);
	}

	@Test
	public void atualizaEApagaListas() throws Exception {
		ArrayList<Produto> lista = new ArrayList<Produto>();
		lista.add(produto("A", 1));
		lista.add(produto("B", 2));
		// The list insert fills each bean's key, and updateAll and deleteAll need those keys.
		om.insert(lista, USUARIO);
		lista.forEach(p -> p.setPreco(5.0));
		om.updateAll(lista, USUARIO);
		// Index 1 is product B in id order; its price shows the update reached every element.
		assertEquals(Double.valueOf(5.0), todos().get(1).getPreco());
		om.deleteAll(lista, USUARIO);
		assertTrue(todos().isEmpty());
	}

	@Test
	public void consultaComQueryDefaultELookup() throws Exception {
		// Deleting the gen_tb_item row from tb_generators lets the item key generator start again
		// from a clean state.
		executar("drop table if exists tb_item", "drop table if exists tb_categoria",
				"create table tb_categoria (id_categoria int primary key, nome varchar(50))",
				"create table tb_item (id_item int primary key, id_categoria int, " + AUDITORIA + ")",
				"insert into tb_categoria values (4, 'Graos')", "delete from tb_generators where gen = 'gen_tb_item'");
		try {
			om.findByPrimaryKey(new Item(), USUARIO);
			fail();
		} catch (GenericException e) {
			// The message is compared word for word, so any change to its text breaks this test.
			assertEquals("A entidade '" + Item.class.getName() + "' não um atributo definido para o findByPrimaryKey.", e.getMessage());
		}
		Item item = new Item();
		item.setIdCategoria(4);
		// insert draws idItem from gen_tb_item. The filter below carries only that key, and the
		// category "Graos" coming back proves that the join to category 4 ran.
		om.insert(item, USUARIO);
		Item filtro = new Item();
		filtro.setIdItem(item.getIdItem());
		assertEquals("Graos", om.findByPrimaryKey(filtro, USUARIO).getCategoria());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void paginaAgrupaEFiltraDatas() throws Exception {
		for (String nome : new String[] { "A", "A", "B", "C" }) {
			Produto p = produto(nome, 1);
			p.setCadastro(Date.valueOf("2026-11-0" + (todos().size() + 1)));
			om.insert(p, USUARIO);
		}
		// Limit 2 and offset 1 over id order skip id 1 and return ids 2 and 3.
		ArrayList<Produto> pagina = om.findByOthersFieldsWithPagination(new Produto(), USUARIO, null, "id_produto", 2, 1);
		assertEquals(Integer.valueOf(2), pagina.get(0).getIdProduto());
		assertEquals(Integer.valueOf(3), pagina.get(1).getIdProduto());
		// Grouping by nome gives A, B, C. Offset 1 skips A, so the page holds B and C.
		ArrayList<Produto> grupos = om.findByOthersFieldsGroupedWithPagination(new Produto(), USUARIO, null, "nome", 2, 1, "nome");
		assertEquals("B", grupos.get(0).getNome());
		assertEquals("C", grupos.get(1).getNome());
		// The range from 11-02 to 11-03 returns both products whose dates equal the bounds, so
		// both ends are inclusive.
		ArrayList<Produto> datas = om.findByOthersFieldsDatas(new Produto(), Date.valueOf("2026-11-02"), Date.valueOf("2026-11-03"), "cadastro", USUARIO);
		assertEquals(2, datas.size());
		try {
			om.searchByQuery("select * from tb_produto where sleep(5)", Produto.class, USUARIO);
			fail();
		} catch (GenericException e) {
			// searchByQuery is expected to reject this query. It reports the failure as a
			// GenericException, and assertSame checks that the error code is the SQL_ERROR
			// instance itself.
			assertSame(ErrorCodesDefs.SQL_ERROR, e.getErrorCode());
		}
		assertEquals(4, om.searchByQuery("select * from tb_produto", Produto.class, USUARIO).size());
	}

	@Test
	public void bulkInsertBulkSelectEClone() throws Exception {
		om.insert(produto("Primeiro", 1), USUARIO);
		ArrayList<Produto> lote = new ArrayList<Produto>();
		for (int i = 0; i < 5; i++) {
			lote.add(produto("Lote" + i, i));
		}
		new ObjectManagerImpl().bulkInsert(lote, null, 2, USUARIO);
		// The batch is expected to start at 3, not 2, after the single insert took 1; the five
		// beans get consecutive keys from 3 to 7.
		assertEquals(Integer.valueOf(3), lote.get(0).getIdProduto());
		assertEquals(Integer.valueOf(7), lote.get(4).getIdProduto());
		Produto depois = produto("Depois", 1);
		om.insert(depois, USUARIO);
		// 1 single row, 5 batch rows and "Depois" (key 8) make 7.
		assertEquals(7, todos().size());

		// Only Lote1 and Lote2 are passed as filters, and exactly those two rows come back, Lote1
		// first.
		ArrayList<Produto> achados = new ObjectManagerImpl().bulkSelect(new ArrayList<Produto>(lote.subList(1, 3)), null, null, USUARIO);
		assertEquals("Lote1", achados.get(0).getNome());
		assertEquals(2, achados.size());
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// The extra clause names a column that does not exist, so bulkSelect fails inside the
			// open transaction.
			new ObjectManagerImpl().bulkSelect(lote, " and coluna_inexistente = 1", trx, USUARIO);
			fail();
		} catch (GenericException e) {
			// The count runs on the same transaction after the failure and still returns 7, so a
			// failed bulkSelect leaves that connection usable.
			assertEquals(7, om.countNumberRowsQuery("select * from tb_produto", USUARIO, trx).intValue());
		} finally {
			// The transaction is closed in finally whether bulkSelect threw or not.
			trx.closeConnection();
		}

		// The original "Depois" has key 8, so the clone must carry a different key, and the table
		// grows to 8 rows.
		Produto copia = (Produto) om.clone(depois, USUARIO);
		assertNotEquals(Integer.valueOf(8), copia.getIdProduto());
		assertEquals(8, todos().size());
	}
}
