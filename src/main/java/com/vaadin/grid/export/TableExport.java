package com.vaadin.grid.export;

import com.vaadin.data.Property;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The export of a table to a file: a header row of the column headers, then a
 * row for each item of the table's container as it is filtered now, a cell for
 * each chosen property. The subclasses write the rows in their file format.
 */
@SuppressWarnings("serial")
public abstract class TableExport implements Serializable {

    private final Table table;
    private final String mimeType;
    private String exportFileName;
    private List<Object> propIds = new ArrayList<Object>();

    protected TableExport(Table table, String mimeType) {
        this.table = table;
        this.mimeType = mimeType;
    }

    /**
     * Set the name of the downloaded file, e.g. export.csv.
     * 
     * @param exportFileName
     */
    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    /**
     * Set the properties that are exported. They are written in the order of
     * the table's visible columns, followed by those that are not visible.
     * 
     * @param propIds
     */
    public void setPropIds(List<Object> propIds) {
        this.propIds = propIds;
    }

    /**
     * Writes the export file of the table as it is now.
     * 
     * @return the file as a resource that can be downloaded
     */
    public Resource init() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(getRows(), out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final byte[] file = out.toByteArray();
        StreamResource resource = new StreamResource(
                new StreamResource.StreamSource() {
                    @Override
                    public InputStream getStream() {
                        return new ByteArrayInputStream(file);
                    }
                }, exportFileName);
        resource.setMIMEType(mimeType);
        return resource;
    }

    /**
     * Writes the rows, the header first, in the file format of the export.
     * 
     * @param rows
     *            the cell values of each row
     * @param out
     *            the stream the file is written to
     * @throws IOException
     */
    protected abstract void write(List<List<String>> rows, OutputStream out)
            throws IOException;

    private List<List<String>> getRows() {
        List<Object> columns = new ArrayList<Object>();
        for (Object propertyId : table.getVisibleColumns()) {
            if (propIds.contains(propertyId)) {
                columns.add(propertyId);
            }
        }
        for (Object propertyId : propIds) {
            if (!columns.contains(propertyId)) {
                columns.add(propertyId);
            }
        }
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> header = new ArrayList<String>();
        for (Object propertyId : columns) {
            header.add(table.getColumnHeader(propertyId));
        }
        rows.add(header);
        for (Object itemId : table.getItemIds()) {
            List<String> row = new ArrayList<String>();
            for (Object propertyId : columns) {
                row.add(getCellValue(itemId, propertyId));
            }
            rows.add(row);
        }
        return rows;
    }

    private String getCellValue(Object itemId, Object propertyId) {
        Property property;
        Table.ColumnGenerator generator = table.getColumnGenerator(propertyId);
        if (generator instanceof ExportableColumnGenerator) {
            property = ((ExportableColumnGenerator) generator)
                    .getGeneratedProperty(itemId, propertyId);
        } else {
            property = table.getContainerProperty(itemId, propertyId);
        }
        if (table instanceof ExportableFormattedProperty) {
            return ((ExportableFormattedProperty) table)
                    .getFormattedPropertyValue(itemId, propertyId, property);
        }
        Object value = property == null ? null : property.getValue();
        return value == null ? "" : value.toString();
    }
}
