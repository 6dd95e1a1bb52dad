package com.vaadin.grid.export;

import java.io.Serializable;

/**
 * A property that can be chosen for the export: its id and its caption.
 */
@SuppressWarnings("serial")
public class ExportProperty implements Serializable {

    private final Object id;
    private final String caption;

    public ExportProperty(Object id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    /**
     * @return the id
     */
    public Object getId() {
        return id;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }
}
