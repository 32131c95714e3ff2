/*
 * Single-method contract for loading the previous screen, answering with a boolean.
 */
package com.telvonix.callback;

public interface NavigationController {
	boolean loadPrevious();
}
