/*
 * A named value that reports which map key holds its name.
 */
package com.telvonix.model;

public interface Attribute {

	String getNameKey();
	String getName();
}
