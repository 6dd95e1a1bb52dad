package com.vaadin.grid;

import com.vaadin.data.Container;
import com.vaadin.grid.export.PropertyFormatTable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/**
 * A table that shows its rows a page at a time. A page is
 * {@link #getPageLength()} rows; the controls created by
 * {@link #createControls()} move the table from page to page.
 */
@SuppressWarnings("serial")
public class PagedTable extends PropertyFormatTable {

    /**
     * Creates the paging controls: a previous and a next button and a label
     * "N / M" that shows the current page and the number of pages.
     * 
     * @return The paging controls.
     */
    public Component createControls() {
        final Label pageLabel = new Label(getPageCaption());
        pageLabel.setSizeUndefined();
        Button previousButton = new Button("Previous",
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        setCurrentPageFirstItemIndex((getCurrentPage() - 2)
                                * getPageLength());
                        pageLabel.setValue(getPageCaption());
                    }
                });
        Button nextButton = new Button("Next", new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                setCurrentPageFirstItemIndex(getCurrentPage() * getPageLength());
                pageLabel.setValue(getPageCaption());
            }
        });
        addItemSetChangeListener(new Container.ItemSetChangeListener() {
            @Override
            public void containerItemSetChange(Container.ItemSetChangeEvent event) {
                pageLabel.setValue(getPageCaption());
            }
        });
        previousButton.setStyleName("small");
        nextButton.setStyleName("small");
        HorizontalLayout controls = new HorizontalLayout(previousButton,
                pageLabel, nextButton);
        controls.setSpacing(true);
        controls.setComponentAlignment(pageLabel, Alignment.MIDDLE_CENTER);
        return controls;
    }

    /**
     * Returns the number of the page shown. The table moves the first row of
     * the last page back so that the page is full, so a first visible row
     * inside a page counts for the page after it.
     */
    private int getCurrentPage() {
        int page = (getCurrentPageFirstItemIndex() + getPageLength() - 1)
                / getPageLength() + 1;
        return Math.min(page, getPageCount());
    }

    private int getPageCount() {
        return Math.max(1, (size() + getPageLength() - 1) / getPageLength());
    }

    private String getPageCaption() {
        return getCurrentPage() + " / " + getPageCount();
    }
}
