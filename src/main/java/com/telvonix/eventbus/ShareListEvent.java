/*
 * Fieldless event bus message; posting an instance is the whole signal.
 */
package com.telvonix.eventbus;

public class ShareListEvent {
}
