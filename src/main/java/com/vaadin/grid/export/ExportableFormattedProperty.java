/*
 * Single-method contract returning a string for an item's property and its identifiers.
 */
package com.vaadin.grid.export;

import com.vaadin.data.Property;

public interface ExportableFormattedProperty {

    public String getFormattedPropertyValue(Object itemId, Object propertyId,
            Property property);
}
