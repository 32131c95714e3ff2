/*
 * Supplies the section title under which a given item is grouped.
 */
package com.telvonix.adapter;

public interface Sectionizer<T> {
    String getSectionTitleForItem(T instance);
}
