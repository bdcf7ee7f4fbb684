package com.solnelor;

/**
 * This is an interface for converting complex object into binary form
 * 
 *
 */
public interface BinaryImp {
	public BinaryBase toBinary();

	/**
	 * Restores this object from a tree such as toBinary returns.
	 */
	public void parseBinary(BinaryBase base) throws Exception;
}
