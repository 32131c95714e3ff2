package com.telvonix.view;

/**
 * all iList custom controls will implement this interface
 */
public interface IListWidget {
}
