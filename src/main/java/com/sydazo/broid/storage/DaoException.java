/*
 * Unchecked exception carrying only a message, for storage access failures.
 */
package com.sydazo.broid.storage;

public class DaoException extends RuntimeException {

	private static final long serialVersionUID = 0x1;

	public DaoException(String msg){
		super(msg);
	}
	
}
