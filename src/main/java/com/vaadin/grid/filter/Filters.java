package com.vaadin.grid.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filters offered in the filter panel of a grid, with the captions of the
 * panel and its buttons.
 */
@SuppressWarnings("serial")
public class Filters implements Serializable {

    private String caption = "Filters";

    private List<Filter> filters = new ArrayList<Filter>();

    private String applyCaption = "Apply";
    private String addCaption = "Add";
    private String resetCaption = "Reset";
    private String removeCaption = "Remove";

    public Filters(String caption) {
        this.caption = caption;
    }

    /**
     * Get the caption of the filter panel.
     * 
     * @return
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Get the filters in the order they were added.
     * 
     * @return the filters
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Add a filter that can be chosen in the filter rows.
     * 
     * @param filter
     */
    public void addFilter(Filter filter) {
        this.filters.add(filter);
    }

    /**
     * @return the caption of the button that applies the filters
     */
    public String getApplyCaption() {
        return applyCaption;
    }

    /**
     * @return the caption of the button that adds a filter row
     */
    public String getAddCaption() {
        return addCaption;
    }

    /**
     * @return the caption of the button that resets the filters
     */
    public String getResetCaption() {
        return resetCaption;
    }

    /**
     * @return the caption of the button that removes a filter row
     */
    public String getRemoveCaption() {
        return removeCaption;
    }
}
