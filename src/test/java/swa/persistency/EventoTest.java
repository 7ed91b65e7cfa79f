/*
 * Checks DAO events: the ones declared with @Events on the entity and the ones added at run time
 * through EventDBSingleton.addEvent. Each runs at its moment, in order, and receives the object
 * and the user. A transaction with setExecutarEvents(false) runs none of them. Both handlers
 * append to the static list ocorridos, whose contents the test compares.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import swa.persistency.annotation.Table;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.EventDBSingleton;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class EventoTest extends BancoTeste {

	static final List<String> ocorridos = new ArrayList<String>();

	public static class Anotado implements DAOEvent {
		public void execute(Object obj, EventType event, IUsuario usuario, Transaction tran, FacadeFactory facadeFactory) {
			// Records the moment, the name the object has at that moment and the user id, which is
			// 7 for USUARIO.
			ocorridos.add(event + ":" + ((Tarefa) obj).getNome() + ":" + usuario.idUsuario());
		}
	}

	public static class EmTempoDeExecucao implements DAOEvent {
		public void execute(Object obj, EventType event, IUsuario usuario, Transaction tran, FacadeFactory facadeFactory) {
			ocorridos.add("runtime " + event);
		}
	}

	@Table(value = "tb_produto", generator = "gen_tb_produto")
	@Events(events = { @Event(eventClass = Anotado.class, eventType = EventType.BEFORE_INSERT),
			@Event(eventClass = Anotado.class, eventType = EventType.AFTER_INSERT),
			@Event(eventClass = Anotado.class, eventType = EventType.AFTER_UPDATE),
			@Event(eventClass = Anotado.class, eventType = EventType.BEFORE_DELETE) })
	public static class Tarefa extends Produto {
	}

	@Test
	public void eventosRodamNoSeuMomentoEPodemSerDesligados() throws Exception {
		criarProdutos();
		// These registrations stay in the singleton after the test. They fill BEFORE_UPDATE and
		// AFTER_DELETE, which the annotations leave out, so the expected list mixes both kinds.
		EventDBSingleton.getInstance().addEvent(Tarefa.class, EventType.BEFORE_UPDATE, EmTempoDeExecucao.class);
		EventDBSingleton.getInstance().addEvent(Tarefa.class, EventType.AFTER_DELETE, EmTempoDeExecucao.class);
		ObjectManager om = new ObjectManagerImpl();
		Tarefa t = new Tarefa();
		t.setNome("T1");
		om.insert(t, USUARIO);
		t.setNome("T2");
		om.update(t, USUARIO);
		om.delete(t, USUARIO);
		// Insert is seen with name T1, and the update and delete events with T2, because the name
		// was changed before update.
		assertEquals(List.of("BEFORE_INSERT:T1:7", "AFTER_INSERT:T1:7", "runtime BEFORE_UPDATE", "AFTER_UPDATE:T2:7",
				"BEFORE_DELETE:T2:7", "runtime AFTER_DELETE"), ocorridos);

		// Cleared so that the second part checks only what the transaction below produces.
		ocorridos.clear();
		Transaction trx = DataModulo.newTransaction();
		// Turns events off for this transaction only, so its insert, update and delete add
		// nothing.
		trx.setExecutarEvents(false);
		trx.insert(t, USUARIO);
		trx.update(t, USUARIO);
		trx.delete(t, USUARIO);
		trx.commitTransaction();
		trx.closeConnection();
		assertTrue(ocorridos.isEmpty());
	}
}
