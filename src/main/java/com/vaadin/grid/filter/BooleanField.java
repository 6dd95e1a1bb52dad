/*
 * Shows a yes/no choice as radio buttons or as a combo box, picked once by the constructor flag,
 * and reports the selection as a Boolean by comparing the selected id with the YES option's id.
 */
package com.vaadin.grid.filter;

import com.vaadin.grid.CollectionContainer;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.OptionGroup;

public class BooleanField extends CustomField {

    @Override
    protected Component initContent() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);

        // Item ids come from each option's "id" property, and captions come from its "name"
        // property.
        CollectionContainer container = CollectionContainer.fromBeans(BooleanOption.values(), "id");

        // Only the chosen widget is created and the other stays null, so getValue branches on the
        // same flag.
        if (radioButtonUsed) {
            booleanGroup = new OptionGroup(null, container);
            booleanGroup.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
            booleanGroup.setItemCaptionPropertyId("name");
            booleanGroup.setInvalidAllowed(false);
            // With null selection disallowed and YES preselected, the field starts out as true.
            booleanGroup.setNullSelectionAllowed(false);
            booleanGroup.select(BooleanOption.YES.getId());
            booleanGroup.setImmediate(true);

            layout.addComponent(booleanGroup);
        } else {
            booleanCombo = new ComboBox(null, container);
            booleanCombo.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
            booleanCombo.setItemCaptionPropertyId("name");
            booleanCombo.setInvalidAllowed(false);
            booleanCombo.setNullSelectionAllowed(false);
            booleanCombo.select(BooleanOption.YES.getId());
            booleanCombo.setImmediate(true);

            layout.addComponent(booleanCombo);
        }
        return layout;
    }

    private OptionGroup booleanGroup;
    private ComboBox booleanCombo;
    private boolean radioButtonUsed;

    public BooleanField(boolean radioButtonUsed) {
        this.radioButtonUsed = radioButtonUsed;
    }

    @Override
    public Boolean getValue() {
        // Reads the widget built in initContent, which must therefore have run first.
        if (isRadioButtonUsed()) {
            // The selected id is compared as text, and any selection other than the YES id yields
            // false.
            String value = String.valueOf(booleanGroup.getValue());
            return value.equals(BooleanOption.YES.getId());
        }

        String value = String.valueOf(booleanCombo.getValue());
        return value.equals(BooleanOption.YES.getId());
    }

    public boolean isRadioButtonUsed() {
        return radioButtonUsed;
    }

    @Override
    public Class<?> getType() {
        return Boolean.class;
    }
}
