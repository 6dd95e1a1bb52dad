package com.vaadin.grid.export;

import com.vaadin.data.Property;
import com.vaadin.ui.Table;

public interface ExportableColumnGenerator extends Table.ColumnGenerator {

    /**
     * Get a {@link Property} that represents column in the row identified by
     * {@code itemId}.
     * 
     * @param itemId
     *            item id of the row in the table
     * @param columnId
     *            id of the column in the row
     * 
     * @return
     */
    public Property getGeneratedProperty(Object itemId, Object columnId);

    /**
     * Get the expected type the generator returns.
     * 
     * @return
     */
    public Class<?> getType();

}
