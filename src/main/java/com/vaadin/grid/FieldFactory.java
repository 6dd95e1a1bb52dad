/*
 * Builds the input component used to edit or filter a value of a given bean property type.
 * createField tests the type in order: boolean, null, enum, Date, and then anything else, and each
 * test hands off to a small creator method.
 */
package com.vaadin.grid;

import com.vaadin.grid.filter.BooleanField;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.TextField;

import java.util.Date;
import java.util.EnumSet;

public class FieldFactory {

    /**
     * Creates a field based on given type.
     *  @param type field bean object type
     * @param useRadioButtons create radio buttons for boolean fields
     */
    Field createField(Class type, boolean useRadioButtons) {
        Field field;
        if (type == boolean.class || type == Boolean.class) {
            field = createBooleanField(useRadioButtons);
        } else if (type == null) {
            // A null type gets a text field, and testing for null before isEnum keeps the enum
            // check from being called on null.
            field = createTextField();
        } else if (type.isEnum()) {
            field = createEnumField(type);
        } else if (Date.class.isAssignableFrom(type)) {
            // Subclasses of Date, such as java.sql.Timestamp, also match through isAssignableFrom.
            field = createDateField();
        } else {
            field = createTextField();
        }
        // Every branch's field is stretched to its container's full width.
        field.setWidth("100%");
        return field;
    }

    AbstractField createTextField() {
        return new TextField();
    }

    AbstractField createEnumField(Class type) {
        ComboBox enumSelect = new ComboBox();
        // EnumSet.allOf yields the constants in declaration order, and each constant itself
        // becomes the item id, with its toString as the caption.
        for (Object option : EnumSet.allOf(type)) {
            enumSelect.addItem(option);
            enumSelect.setItemCaption(option, option.toString());
        }
        return enumSelect;
    }

    Field createBooleanField(boolean radioButtonUsed) {
        return new BooleanField(radioButtonUsed);
    }

    AbstractField createDateField() {
        return new DateField();
    }
}
