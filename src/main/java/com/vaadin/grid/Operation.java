/*
 * Lists the comparison operators a filter can offer, pairing each constant name, returned by
 * getId, with a readable label returned by getName.
 */
package com.vaadin.grid;

public enum Operation {
    EQUAL("Equal"),
    NOT_EQUAL("Not equal"),
    STARTS_WITH("Starts with"),
    CONTAINS("Contains"),
    BETWEEN("Between"),
    LIKE("Like"),
    GREATER("Greater"),
    LESS("Less"),
    GREATER_OR_EQUAL("Greater or equal"),
    LESS_OR_EQUAL("Less or equal");

    private final String name;

    public String getId() {
        return name();
    }

    Operation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
