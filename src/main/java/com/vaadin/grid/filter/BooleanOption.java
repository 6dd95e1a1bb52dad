/*
 * Two-constant enum giving each constant a name-based identifier and a separate display label.
 */
package com.vaadin.grid.filter;

public enum BooleanOption {

    YES("Yes"), NO("No");

    private final String name;

    /**
     * Yields "YES", whereas getName yields "Yes".
     */
    public String getId() {
        return name();
    }

    BooleanOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
