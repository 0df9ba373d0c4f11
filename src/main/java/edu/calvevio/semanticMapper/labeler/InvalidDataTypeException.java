/*
 * Checked exception that carries only a message; ISemanticLabeler.initialize declares it.
 */
package edu.calvevio.semanticMapper.labeler;

public class InvalidDataTypeException extends Exception {
	static final long serialVersionUID = 3456712L; 
	public InvalidDataTypeException(String message) {
		super(message);
	}
}
