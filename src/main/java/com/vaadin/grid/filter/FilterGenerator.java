package com.vaadin.grid.filter;

import com.vaadin.data.Container;

/**
 * The filter generator should return a {@link com.vaadin.data.Container.Filter}
 * that can be added to a {@link com.vaadin.data.Container.Filterable} container
 * in a table. The filter can either depend on the operation or the value which
 * will be entered into the table's filter field.
 */
public interface FilterGenerator {

    /**
     * Generates a filter that be added to the Filterable container in the table
     * based on the operation and value provided.
     * 
     * @param operation
     * @param value
     * @return
     */
    public Container.Filter generateFilter(Object operation, Object value);
}
