/*
 * A checked exception with an optional message and no state beyond what Exception holds.
 */
package com.jalrorel.game.tg;

public class ValidationException 
	extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ValidationException() {
		super();
	}
	
	public ValidationException(String message) {
		super(message);
	}
}
