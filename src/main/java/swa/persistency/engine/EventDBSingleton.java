/*
 * Registry of event classes per entity class and event type. addEvent records one such triple.
 * findEvents filters the records in registration order and, on every call, returns a new instance
 * of each matching event class.
 */
package swa.persistency.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import swa.persistency.Entity;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.EventType;
import swa.persistency.event.RuntimeEvent;

public class EventDBSingleton {

	private static EventDBSingleton instance;
	
	private List<RuntimeEvent> events = new ArrayList<RuntimeEvent>();
	
	private EventDBSingleton() {	
	}
	
	public synchronized static EventDBSingleton getInstance() {
		
		if (instance == null ) {
			instance = new EventDBSingleton();
		}
		
		return instance;
	}
	
	
	public void addEvent(Class<? extends Entity> clazz,EventType eventType,Class<? extends DAOEvent> clazzEvent) {
		
		RuntimeEvent re = new RuntimeEvent();
		re.setClazzEvent(clazzEvent);
		re.setEventType(eventType);
		re.setEntityClass(clazz);
		
		events.add( re );
	}
	
	public List<DAOEvent> findEvents(Class<? extends Entity> clazz,EventType eventType) {
	
		List<DAOEvent> ret = new ArrayList<DAOEvent>();
		// A pairing registered twice matches twice, so two separate instances are returned.
		List<RuntimeEvent> matches =  events.stream().filter(re -> re.getEntityClass().equals(clazz) )
												     .filter(re -> re.getEventType().equals(eventType))
												     .collect(Collectors.toList());
		
		if (matches != null) {
			for ( RuntimeEvent re : matches ) {
				try {
					// newInstance needs an accessible no-argument constructor; any failure is
					// rethrown as RuntimeException, so one bad registration fails the whole
					// lookup.
					ret.add( re.getClazzEvent().newInstance() );
				} catch ( Exception e ) {
					e.printStackTrace();
					throw new RuntimeException("Erro ao instanciar o evento " + re.getClazzEvent().getName(), e);
				}
			}
		}
		
		return ret;
	}
	 
	
}
