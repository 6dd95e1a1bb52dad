package com.vaadin.grid.filter;

import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;

import java.io.Serializable;

public class FilterItem implements Serializable {

    private HorizontalLayout layout = new HorizontalLayout();
    private ComboBox filters;
    private ComboBox operations;
    private Field filterField;
    private Field secondField;

    public FilterItem(HorizontalLayout layout, ComboBox filters, ComboBox operations, Field filterField) {
        this.layout = layout;
        this.filters = filters;
        this.operations = operations;
        this.filterField = filterField;
    }

    /**
     * @return the layout
     */
    public HorizontalLayout getLayout() {
        return layout;
    }

    /**
     * @param layout
     *            the layout to set
     */
    public void setLayout(HorizontalLayout layout) {
        this.layout = layout;
    }

    /**
     * @return the filters
     */
    public ComboBox getFilters() {
        return filters;
    }

    /**
     * @param filters
     *            the filters to set
     */
    public void setFilters(ComboBox filters) {
        this.filters = filters;
    }

    /**
     * @return the operations
     */
    public ComboBox getOperations() {
        return operations;
    }

    /**
     * @param operations
     *            the operations to set
     */
    public void setOperations(ComboBox operations) {
        this.operations = operations;
    }

    /**
     * @return the filterField
     */
    public Field getFilterField() {
        return filterField;
    }

    /**
     * @param filterField
     *            the filterField to set
     */
    public void setFilterField(Field filterField) {
        this.filterField = filterField;
    }

    /**
     * @return the secondField
     */
    public Field getSecondField() {
        return secondField;
    }

    /**
     * @param secondField
     *            the secondField to set
     */
    public void setSecondField(Field secondField) {
        this.secondField = secondField;
    }

}
