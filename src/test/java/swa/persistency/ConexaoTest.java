/*
 * Points the global connection at MySQL, MariaDB and PostgreSQL in turn, checking that each opens
 * a transaction whose JDBC connection comes from that driver and answers a query. On PostgreSQL it
 * also checks that an entity with isSequence takes its id from a database sequence, and runs an
 * update and a field filter with a quote in the value. The @After always goes back to MariaDB
 * because the connection is global.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ConexaoTest extends BancoTeste {

	/**
	 * With isSequence the generator names a database sequence and not a tb_generators row.
	 */
	@Table(value = "tb_cliente", generator = "seq_cliente", isSequence = true)
	public static class Cliente extends Base {
		private Integer idCliente; private String nome;

		@Field(value = "id_cliente", isPrimaryKey = true)
		public Integer getIdCliente() { return idCliente; }
		public void setIdCliente(Integer idCliente) { this.idCliente = idCliente; }
		@Field
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
	}

	@After
	public void voltarParaMariaDB() throws Exception {
		conectar(MARIADB);
	}

	void consulta(IConnection conexao, String pacoteDoDriver) throws Exception {
		conectar(conexao);
		Transaction trx = DataModulo.newTransaction();
		try {
			// The class name of the JDBC connection shows which driver was actually used.
			assertTrue(trx.getConnection().getClass().getName().startsWith(pacoteDoDriver));
			// A trivial query, 41 + 1 read back as 42, that all three databases accept.
			ResultSet rs = trx.executeQuery("select 41 + 1 as resposta");
			assertTrue(rs.next());
			assertEquals(42, rs.getInt("resposta"));
		} finally {
			trx.closeConnection();
		}
	}

	@Test
	public void cadaTipoAbreTransacaoQueConsulta() throws Exception {
		consulta(MYSQL, "com.mysql");
		consulta(MARIADB, "org.mariadb");
		consulta(POSTGRESQL, "org.postgresql");
	}

	@Test
	public void postgresqlUsaASequenceDaTabela() throws Exception {
		conectar(POSTGRESQL);
		// The sequence starts at 10, so the first insert must get id 10.
		executar("drop table if exists tb_cliente", "drop sequence if exists seq_cliente", "create sequence seq_cliente start 10",
				"create table tb_cliente (id_cliente int primary key, nome varchar(50), " + AUDITORIA + ")");
		ObjectManager om = new ObjectManagerImpl();
		Cliente cliente = new Cliente();
		cliente.setNome("Maria");
		om.insert(cliente, USUARIO);
		assertEquals(Integer.valueOf(10), cliente.getIdCliente());
		assertEquals("Maria", om.findById(Cliente.class, 10, USUARIO).getNome());
		// The apostrophe checks that values are quoted correctly in the update and in the filter.
		cliente.setNome("O'Brien");
		om.update(cliente, USUARIO);
		Cliente filtro = new Cliente();
		filtro.setNome("O'Br");
		// Matching one row with the partial value O'Br shows that text filters are not exact
		// matches.
		assertEquals(1, om.findByOthersFields(filtro, USUARIO).size());
	}
}
