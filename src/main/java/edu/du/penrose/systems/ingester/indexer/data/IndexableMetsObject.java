package edu.du.penrose.systems.ingester.indexer.data;

import edu.du.penrose.systems.kepi.xmlDataTypes.MetsHandler;

import org.jdom.Document;

/**
 * 
 * A METS document together with the unique ID it is indexed under.
 *
 */
public class IndexableMetsObject extends MetsHandler {
	
	/**
	 * uniqueID must not be null. It is trimmed, so getUniqueID never returns surrounding
	 * whitespace.
	 */
	public IndexableMetsObject(Document MetsXML , String uniqueID) throws Exception {
		super(MetsXML);
		pid = uniqueID.trim();
	}
	
	final String NO_PID = "-1";
	/**
	 * Field initializers run after super() but before the constructor body, so the trimmed ID
	 * always replaces NO_PID.
	 */
	private String pid = NO_PID;
	
	@Override
	public String toString(){
		return "Indexable object with unique ID:" + pid;
	}
	
	public String getUniqueID() {
		return pid;
	}
}
