/*
 * Fieldless event bus message; its type alone signals that data should be reloaded.
 */
package com.telvonix.eventbus;

public class RefreshDataEvent {

}
