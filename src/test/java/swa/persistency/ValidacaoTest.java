/*
 * Checks that validation annotations and runtime rules stop inserts, updates and deletes of Conta
 * with their own messages. Each rule pairs a query fragment with a message whose :name
 * placeholders are filled from the bean. The write is refused when the fragment matches a row. The
 * test also checks that refused writes change nothing and that a write breaking no rule goes
 * through.
 */
package swa.persistency;

import static org.junit.Assert.*;

import org.junit.Test;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.engine.ValidateDBSingleton;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class ValidacaoTest extends BancoTeste {

	/**
	 * Each item is a table plus condition. A match refuses the write, and :name placeholders take
	 * the bean's values, so saldo -5 gives "Saldo da conta A negativo: -5". :pk stands for the
	 * primary key, as the tb_lancamento check shows.
	 */
	@Table(value = "tb_conta", generator = "gen_tb_conta")
	@ValidateInsert(itens = @ValidateItem(query = "tb_conta where nome = ':nome'", message = "Conta :nome ja existe"))
	@ValidateUpdate(itens = @ValidateItem(query = "dual where :saldo < 0", message = "Saldo da conta :nome negativo: :saldo"))
	@ValidateDelete(itens = @ValidateItem(query = "tb_lancamento where id_conta = :pk", message = "Conta :nome possui lancamentos"))
	public static class Conta extends Base {
		private Integer idConta; private String nome; private Integer saldo;

		@Field(value = "id_conta", isPrimaryKey = true)
		public Integer getIdConta() { return idConta; }
		public void setIdConta(Integer idConta) { this.idConta = idConta; }
		@Field
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
		@Field
		public Integer getSaldo() { return saldo; }
		public void setSaldo(Integer saldo) { this.saldo = saldo; }
	}

	@Table(value = "tb_conta", generator = "gen_tb_conta")
	@ValidateInsert(itens = @ValidateItem(query = "dual where ':apelidoCompleto' = ''", message = "Conta :apelido sem apelido completo"))
	public static class ContaComApelido extends Conta {
		String apelido = "Ana", apelidoCompleto = "";
	}

	ObjectManager om;

	Conta conta(String nome) throws Exception {
		Conta c = new Conta();
		c.setNome(nome);
		c.setSaldo(10);
		// insert fills idConta from gen_tb_conta; saldo 10 keeps the update rule quiet.
		om.insert(c, USUARIO);
		return c;
	}

	/**
	 * escreve wraps the checked exception in a RuntimeException, so the validation message is read
	 * from getCause.
	 */
	void falha(String mensagem, Runnable escrita) {
		try {
			escrita.run();
			fail();
		} catch (RuntimeException e) {
			assertEquals(mensagem, e.getCause().getMessage());
		}
	}

	/**
	 * Wraps the checked exceptions so each write fits in a Runnable for falha.
	 */
	void escreve(String operacao, Conta c) {
		try {
			if (operacao.equals("insert")) om.insert(c, USUARIO);
			if (operacao.equals("update")) om.update(c, USUARIO);
			if (operacao.equals("delete")) om.delete(c, USUARIO);
		} catch (GenericException | java.rmi.RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void cadaValidacaoBarraAEscritaComSuaMensagem() throws Exception {
		// Deleting the generator row makes conta numbering start afresh after the table is
		// recreated.
		executar("drop table if exists tb_conta", "drop table if exists tb_lancamento",
				"create table tb_conta (id_conta int primary key, nome varchar(20), saldo int, " + AUDITORIA + ")",
				"create table tb_lancamento (id_conta int)", "delete from tb_generators where gen = 'gen_tb_conta'");
		om = new ObjectManagerImpl();
		Conta a = conta("A"), livre = conta("Livre"), bloqueada = conta("Bloqueada");
		// Gives account A a lancamento, which the ValidateDelete rule looks for by key.
		executar("insert into tb_lancamento values (" + a.getIdConta() + ")");
		// Adds a delete rule at run time, keyed by class name, on top of the annotations.
		ValidateDBSingleton.getInstance().addDeleteValidation(Conta.class.getName(), "dual where ':nome' = 'Bloqueada'", "Conta :nome bloqueada");

		Conta repetida = new Conta();
		repetida.setNome("A");
		// The name A is already stored, so the insert rule matches even though this bean has no
		// key yet.
		falha("Conta A ja existe", () -> escreve("insert", repetida));
		falha("Conta Ana sem apelido completo", () -> escreve("insert", new ContaComApelido()));
		a.setSaldo(-5);
		falha("Saldo da conta A negativo: -5", () -> escreve("update", a));
		// The refused update left the stored saldo at 10, not -5.
		assertEquals(Integer.valueOf(10), om.findById(Conta.class, a.getIdConta(), USUARIO).getSaldo());
		falha("Conta A possui lancamentos", () -> escreve("delete", a));
		falha("Conta Bloqueada bloqueada", () -> escreve("delete", bloqueada));
		// The runtime rule alone blocks this delete, so the row is still there.
		assertNotNull(om.findById(Conta.class, bloqueada.getIdConta(), USUARIO));

		// Saldo 0 is not below 0, and "Livre" has no lancamento and is not named Bloqueada, so
		// both writes pass.
		livre.setSaldo(0);
		escreve("update", livre);
		escreve("delete", livre);
		assertNull(om.findById(Conta.class, livre.getIdConta(), USUARIO));
	}
}
