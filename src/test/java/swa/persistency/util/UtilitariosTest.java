/*
 * Tests a set of persistence utilities: change detection between objects, the singleton dynamic
 * cache, JSON and View output over a live query, DynaBean lookup, value converters, SQL exception
 * notification and SQL validation. Two of the tests use process-wide singletons,
 * DynamicCacheController and NotificationSQLExceptionController, whose state persists between
 * tests in the same JVM. Because of that, a test restores or namespaces what it changes.
 */
package swa.persistency.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Test;

import swa.persistency.BancoTeste;
import swa.persistency.DataModulo;
import swa.persistency.LookupDyna;
import swa.persistency.ObjectManagerTest.Item;
import swa.persistency.Transaction;
import swa.persistency.annotation.converters.DoubleConverter;
import swa.persistency.annotation.converters.MapConverter;
import swa.persistency.cache.dynamic.CacheException;
import swa.persistency.cache.dynamic.DynamicCacheController;
import swa.persistency.exceptions.NotificationSQLExceptionController;
import swa.persistency.view.View;

public class UtilitariosTest extends BancoTeste {

	@Test
	public void objectComparatorDetectaMudancasIgnorandoCamposMarcados() throws Exception {
		// Both products are built with identical values, so the first comparison must report no
		// changes.
		Produto a = produto("Arroz", 1), b = produto("Arroz", 1);
		ObjectComparator comparador = new ObjectComparator();
		assertFalse(comparador.objectContainsChanges(a, b));
		// The comparator ignores a difference in this field, so the result stays false.
		b.setId_usuario_alteracao(99);
		assertFalse(comparador.objectContainsChanges(a, b));
		b.setPreco(2.0);
		assertTrue(comparador.objectContainsChanges(a, b));
		// Comparing against null counts as a change.
		assertTrue(comparador.objectContainsChanges(a, null));
	}

	@Test
	public void dynamicCacheController() throws Exception {
		DynamicCacheController caches = DynamicCacheController.getInstance();
		// The name "teste" is registered once on the singleton, so creating it again with the same
		// name throws, as checked below.
		caches.createCache("teste", 10, TimeUnit.MINUTES, 1);
		caches.putToCache("teste", "chave", "valor");
		assertEquals("valor", caches.getFromCache("teste", "chave"));
		assertTrue(caches.isCached("teste", "chave"));
		assertFalse(caches.isCached("teste", "outra"));
		try {
			caches.createCache("teste", 10, TimeUnit.MINUTES, 1);
			fail();
		} catch (CacheException e) {
			assertEquals("Já existe uma árvore de cache para a chave [teste]", e.getMessage());
		}
		try {
			// An unknown cache name throws CacheException rather than returning null.
			caches.getFromCache("desconhecido", "chave");
			fail();
		} catch (CacheException e) {
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonEViewSobreConsultaReal() throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try {
			// Column labels come out lowercased ("Letra" becomes "letra"). The integer 1 is
			// rendered as the string "1", SQL null becomes JSON null, and the output is indented
			// by two spaces.
			String json = new ResultSetUtil().toJson(trx.executeQuery("select 1 as um, null as nada, 'x' as Letra"));
			assertEquals("[\n  {\n    \"um\": \"1\",\n    \"nada\": null,\n    \"letra\": \"x\"\n  }\n]", json);
			// View pairs a ResultSet handler with a transaction, and executa returns whatever the
			// handler builds from the query.
			View view = new View(rs -> {
				ArrayList<Object> linhas = new ArrayList<Object>();
				while (rs.next()) {
					linhas.add(rs.getString(1));
				}
				return linhas;
			}, trx);
			assertEquals(List.of("a", "b"), view.executa("select 'a' union select 'b'"));
		} finally {
			// Closing in finally releases the connection even when an assertion fails.
			trx.closeConnection();
		}
	}

	@Test
	public void lookupDynaPreencheOLookupDoDynaBean() throws Exception {
		// The bean has a single String property, "c".
		DynaBean linha = new BasicDynaClass("linha", null, new DynaProperty[] { new DynaProperty("c", String.class) }).newInstance();
		linha.set("c", "Graos");
		Item item = new Item();
		// After trata, the item's categoria holds the bean's "c" value.
		new LookupDyna(Item.class).trata(item, linha);
		assertEquals("Graos", item.getCategoria());
	}

	@Test
	public void conversores() {
		DoubleConverter duplo = new DoubleConverter();
		// Long, BigDecimal and Double inputs all become Double, null passes through, and a
		// non-numeric String throws ConversionException.
		assertEquals(2.0, duplo.convert(Double.class, 2L));
		assertEquals(1.5, duplo.convert(Double.class, new BigDecimal("1.5")));
		assertEquals(3.0, duplo.convert(Double.class, 3.0));
		assertNull(duplo.convert(Double.class, null));
		try {
			duplo.convert(Double.class, "x");
			fail();
		} catch (ConversionException e) {
		}
		MapConverter mapa = new MapConverter();
		// Each line is split at its first '=', so "b=x=y" yields key "b" with value "x=y".
		assertEquals(Map.of("a", "1", "b", "x=y"), mapa.convert(Map.class, "a=1\nb=x=y"));
		try {
			// A target type other than Map is refused.
			mapa.convert(String.class, "a=1");
			fail();
		} catch (ConversionException e) {
		}
	}

	@Test
	public void notificacaoDeSQLExceptionVaiParaOChamador() {
		List<Exception> recebidas = new ArrayList<Exception>();
		SQLException erro = new SQLException("falhou");
		NotificationSQLExceptionController controlador = NotificationSQLExceptionController.getInstance();
		// This notification is sent before any listener is set, so the final assertion shows it is
		// not recorded.
		controlador.sendNotification(erro);
		controlador.setNotificationSqlException(recebidas::add);
		controlador.sendNotification(erro);
		// Resetting to null stops the singleton from feeding this list in later tests.
		controlador.setNotificationSqlException(null);
		assertEquals(List.of(erro), recebidas);
	}

	@Test
	public void sqlValidatorRecusaComandosPerigosos() throws Exception {
		// The word sleep inside a quoted literal is accepted.
		SQLValidator.validateSQL("select * from tb_produto where nome like 'sleep%'");
		// The cases include a space before the parenthesis and a doubled space, and the blank
		// string gets its own message.
		for (String sql : new String[] { "select sleep (5)", "select BENCHMARK(1, 1)", "WAITFOR  DELAY '0:0:5'", "select pg_sleep(1)",
				"shutdown", "exec(x)", "xp_cmdshell", "select load_file('/etc/passwd')", " " }) {
			try {
				SQLValidator.validateSQL(sql);
				fail(sql);
			} catch (SQLException e) {
				assertEquals(sql.isBlank() ? "Consulta SQL vazia" : "Consulta SQL contém comandos potencialmente perigosos", e.getMessage());
			}
		}
	}
}
