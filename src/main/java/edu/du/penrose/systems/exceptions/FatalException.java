/*
 * Checked exception whose message carries the whole cause; it wraps no underlying exception.
 */
package edu.du.penrose.systems.exceptions;

/**
 * An error that ends the current operation as a whole, such as a batch or a split.
 */
public class FatalException extends Exception {

	public FatalException(String message) {
		super(message);
	}
}
