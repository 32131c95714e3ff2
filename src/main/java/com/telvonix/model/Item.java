/*
 * Contract for objects exposing a readable and writable integer id and name.
 */
package com.telvonix.model;

public interface Item {

    int getId();

    void setId(int id);

    String getName();

    void setName(String name);

}
