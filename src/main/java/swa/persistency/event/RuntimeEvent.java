/*
 * Holds one event registration made at run time: the entity class, the moment given by the
 * EventType, and the DAOEvent class to run then. EventoTest uses this path to register
 * BEFORE_UPDATE and AFTER_DELETE handlers for Tarefa.
 */
package swa.persistency.event;

import swa.persistency.Entity;

/**
 * Evento de DAO adicionado em tempo de execução (EventDBSingleton.addEvent)
 */
public class RuntimeEvent {

	private Class<? extends Entity> entityClass;
	private EventType eventType;
	private Class<? extends DAOEvent> clazzEvent;

	public Class<? extends Entity> getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(Class<? extends Entity> entityClass) {
		this.entityClass = entityClass;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public Class<? extends DAOEvent> getClazzEvent() {
		return clazzEvent;
	}

	public void setClazzEvent(Class<? extends DAOEvent> clazzEvent) {
		this.clazzEvent = clazzEvent;
	}
}
