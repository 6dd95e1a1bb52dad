package com.vaadin.grid.export;

import com.vaadin.data.Property;
import com.vaadin.ui.Table;

public class PropertyFormatTable extends Table implements ExportableFormattedProperty {

    private static final long serialVersionUID = 3155836832984769425L;

    /**
     * Return the formatted value of a cell in the table.
     * 
     * @param rowId
     *            ID of the Item in the Container that belongs to the row
     * @param colId
     *            ID of the Property that represents columns
     * @param property
     *            Property specified by rowId and colId
     * 
     * @return the specified property as formatted string
     */
    @Override
    public String getFormattedPropertyValue(Object rowId, Object colId, Property property) {
        return formatPropertyValue(rowId, colId, property);
    }

}
