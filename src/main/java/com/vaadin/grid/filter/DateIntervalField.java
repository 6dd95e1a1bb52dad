/*
 * Lets the user pick a start and an end date in two side-by-side date fields and reports both
 * together as one DateInterval.
 */
package com.vaadin.grid.filter;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;

/**
 * Date interval filter field that uses two DateFields.
 */
public class DateIntervalField extends CustomField {

    private DateField startDateField;
    private DateField endDateField;

    @Override
    protected Component initContent() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.addComponent(startDateField);
        layout.addComponent(endDateField);

        return layout;
    }

    public DateIntervalField(String startDateCaption, String endDateCaption) {
        // Both date fields exist from construction, before initContent lays them out, so getValue
        // does not depend on the layout being built.
        startDateField = new DateField(startDateCaption);
        endDateField = new DateField(endDateCaption);
    }

    @Override
    public DateInterval getValue() {
        // Each date is passed on as entered, and an empty date field contributes null.
        return new DateInterval(startDateField.getValue(), endDateField.getValue());
    }

    @Override
    public Class<?> getType() {
        return DateInterval.class;
    }
}
