package com.vaadin.grid.filter;

import com.vaadin.data.Container;

/**
 * The filter generator should return a {@link com.vaadin.data.Container.Filter}
 * that can be added to a {@link com.vaadin.data.Container.Filterable} container
 * in a table. The filter can either depend on the property or the value which
 * will be entered into the table's filter field.
 */
public interface FilterGenerator {

    /**
     * Generates a filter that be added to the Filterable container in the table
     * based on the property and value provided.
     * 
     * @param propertyId
     * @param value
     * @return
     */
    public Container.Filter generateFilter(Object propertyId, Object value);
}
