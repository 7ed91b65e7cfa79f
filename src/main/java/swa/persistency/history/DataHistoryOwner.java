package swa.persistency.history;

public interface DataHistoryOwner {
	
	/**
	 * Id and label of an owner, as reported by the implementing class.
	 */
	Integer idOwner();
	String ownerDescription();

}
