package swa.persistency;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ObjectManagerTest extends BancoTeste {

	@Table(value = "tb_produto", generator = "gen_tb_produto")
	public static class Produto extends Base {
		private Integer idProduto; private String nome; private Date cadastro; private Timestamp venda; private Double preco; private Boolean ativo;

		@Field(value = "id_produto", isPrimaryKey = true)
		public Integer getIdProduto() { return idProduto; }
		public void setIdProduto(Integer idProduto) { this.idProduto = idProduto; }
		@Field
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
		@Field
		public Date getCadastro() { return cadastro; }
		public void setCadastro(Date cadastro) { this.cadastro = cadastro; }
		@Field
		public Timestamp getVenda() { return venda; }
		public void setVenda(Timestamp venda) { this.venda = venda; }
		@Field
		public Double getPreco() { return preco; }
		public void setPreco(Double preco) { this.preco = preco; }
		@Field
		public Boolean getAtivo() { return ativo; }
		public void setAtivo(Boolean ativo) { this.ativo = ativo; }
	}

	static Produto produto(String nome, double preco) {
		Produto p = new Produto();
		p.setNome(nome);
		p.setCadastro(Date.valueOf("2026-12-01"));
		p.setVenda(Timestamp.valueOf("2026-12-02 10:30:00"));
		p.setPreco(preco);
		p.setAtivo(true);
		return p;
	}

	ObjectManager om;

	@Before
	public void criarTabela() throws Exception {
		executar("drop table if exists tb_produto",
				"create table tb_produto (id_produto int primary key, nome varchar(50), cadastro date, venda datetime, preco decimal(10,2), ativo tinyint(1), " + AUDITORIA + ")",
				"delete from tb_generators where gen = 'gen_tb_produto'");
		om = new ObjectManagerImpl();
	}

	@Test
	public void gravaLeAtualizaContaEApaga() throws Exception {
		Produto arroz = produto("Arroz", 10.5), feijao = produto("Feijao", 7.25);
		om.insert(arroz, USUARIO);
		om.insert(feijao, USUARIO);
		assertEquals(Integer.valueOf(1), arroz.getIdProduto());
		assertEquals(Integer.valueOf(2), feijao.getIdProduto());

		Produto filtro = new Produto();
		filtro.setNome("Feij");
		ArrayList<?> achados = om.findByOthersFields(filtro, USUARIO);
		assertEquals(1, achados.size());
		Produto lido = (Produto) achados.get(0);
		assertEquals(Integer.valueOf(2), lido.getIdProduto());
		assertEquals("Feijao", lido.getNome());
		assertEquals(Date.valueOf("2026-12-01"), lido.getCadastro());
		assertEquals(Timestamp.valueOf("2026-12-02 10:30:00"), lido.getVenda());
		assertEquals(Double.valueOf(7.25), lido.getPreco());
		assertEquals(Boolean.TRUE, lido.getAtivo());
		assertEquals(Integer.valueOf(7), lido.getId_usuario_criacao());
		assertNotNull(lido.getData_criacao());

		lido.setPreco(9.5);
		lido.setAtivo(false);
		om.update(lido, USUARIO);
		Produto relido = om.findById(Produto.class, 2, USUARIO);
		assertEquals(Double.valueOf(9.5), relido.getPreco());
		assertEquals(Boolean.FALSE, relido.getAtivo());

		assertEquals(Integer.valueOf(2), om.countNumberRowsQuery("select * from tb_produto", USUARIO));
		om.delete(arroz, USUARIO);
		assertEquals(Integer.valueOf(1), om.countNumberRowsQuery("select * from tb_produto", USUARIO));
		assertNull(om.findById(Produto.class, 1, USUARIO));
	}
}
