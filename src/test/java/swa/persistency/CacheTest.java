/*
 * Checks findByCache. The first read comes from the database and is marked new in the cache, and a
 * second read is served from the cache even after the row changed directly. The db.disableCache
 * property bypasses the cache, an update drops the cached entry, and an object whose
 * getIdCacheObject turns null after loading causes a GenericException.
 */
package swa.persistency;

import static org.junit.Assert.*;

import org.junit.Test;

import swa.persistency.annotation.Table;
import swa.persistency.cache.ICacheObject;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class CacheTest extends BancoTeste {

	@Table(value = "tb_produto", generator = "gen_tb_produto")
	public static class ProdutoEmCache extends Produto implements ICacheObject {
		public Integer getIdCacheObject() { return getIdProduto(); }
	}

	/** o objeto lido da base volta sem id de cache */
	@Table(value = "tb_produto", generator = "gen_tb_produto")
	public static class ProdutoSemIdLido extends ProdutoEmCache {
		/**
		 * Returns the id only while nome is null, that is, for the key object before it is read.
		 * Once the row fills nome it returns null, which raises the expected error.
		 */
		public Integer getIdCacheObject() { return getNome() == null ? getIdProduto() : null; }
	}

	ProdutoEmCache chave(int id) {
		ProdutoEmCache p = new ProdutoEmCache();
		p.setIdProduto(id);
		return p;
	}

	@Test
	public void leUmaVezServeDoCacheEAtualizacaoDescarta() throws Exception {
		criarProdutos();
		ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
		ProdutoEmCache p = new ProdutoEmCache();
		p.setNome("Cafe");
		om.insert(p, USUARIO);

		ProdutoEmCache primeiro = om.findByCache(chave(p.getIdProduto()), USUARIO);
		assertTrue(primeiro.isNewObjectInCache());
		// Changes the row without going through the manager, so the cache keeps the old name.
		executar("update tb_produto set nome = 'Mudado por fora'");
		ProdutoEmCache segundo = om.findByCache(chave(p.getIdProduto()), USUARIO);
		assertFalse(segundo.isNewObjectInCache());
		assertEquals("Cafe", segundo.getNome());

		// Cleared in finally so that later reads use the cache again.
		System.setProperty("db.disableCache", "1");
		try {
			assertEquals("Mudado por fora", om.findByCache(chave(p.getIdProduto()), USUARIO).getNome());
		} finally {
			System.clearProperty("db.disableCache");
		}

		segundo.setNome("Cafe forte");
		// After the update the next read comes from the database again, which shows the entry was
		// discarded.
		om.update(segundo, USUARIO);
		ProdutoEmCache terceiro = om.findByCache(chave(p.getIdProduto()), USUARIO);
		assertTrue(terceiro.isNewObjectInCache());
		assertEquals("Cafe forte", terceiro.getNome());

		ProdutoSemIdLido semId = new ProdutoSemIdLido();
		semId.setIdProduto(p.getIdProduto());
		try {
			om.findByCache(semId, USUARIO);
			fail();
		} catch (GenericException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("não possui o método getIdCacheObject com valor"));
		}
	}
}
