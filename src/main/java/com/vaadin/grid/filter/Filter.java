package com.vaadin.grid.filter;

import com.vaadin.grid.Operation;
import com.vaadin.ui.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Filter implements Serializable {

    private Object propertyId;
    private String caption;
    private List<Operation> operations = new ArrayList<Operation>();
    private Field filterField;
    private boolean initial;

    private boolean useRadioButtons;

    public Filter(Object propertyId, List<Operation> operations) {
        this.propertyId = propertyId;
        this.operations.addAll(operations);
    }

    public Filter(Object propertyId, List<Operation> operations, Field filterField) {
        this(propertyId, operations);
        this.operations = operations;
        this.filterField = filterField;
    }

    public Filter(Object propertyId, List<Operation> operations, Field filterField, boolean initial) {
        this(propertyId, operations, filterField);
        this.initial = initial;
    }

    public Filter(Object propertyId, List<Operation> operations, boolean initial) {
        this(propertyId, operations);
        this.initial = initial;
    }

    /**
     * @return the operations
     */
    public List<Operation> getOperations() {
        return operations;
    }

    /**
     * @param operations
     *            the operations to set
     */
    public void setOperations(List<Operation> operations) {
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
     * @return the useRadioButtons
     */
    public boolean isUseRadioButtons() {
        return useRadioButtons;
    }

    /**
     * @param useRadioButtons
     *            the useRadioButtons to set
     */
    public void setUseRadioButtons(boolean useRadioButtons) {
        this.useRadioButtons = useRadioButtons;
    }

    /**
     * @return the initial
     */
    public boolean isInitial() {
        return initial;
    }

    /**
     * @param initial
     *            the initial to set
     */
    public void setInitial(boolean initial) {
        this.initial = initial;
    }

    /**
     * @return the propertyId
     */
    public Object getPropertyId() {
        return propertyId;
    }

    /**
     * @param propertyId
     *            the propertyId to set
     */
    public void setPropertyId(Object propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption
     *            the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

}
