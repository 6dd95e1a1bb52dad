package com.vaadin.grid;

import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;

import javax.servlet.annotation.WebServlet;

/**
 * An example host program: a Grid2 over 40 sample people, three pages of 15
 * rows. {@code mvn jetty:run} serves it at http://localhost:8080/.
 */
@SuppressWarnings("serial")
public class ExampleUI extends UI {

    @WebServlet(value = "/*", asyncSupported = true)
    @VaadinServletConfiguration(productionMode = false, ui = ExampleUI.class)
    public static class Servlet extends VaadinServlet {
    }

    @Override
    protected void init(VaadinRequest request) {
        // Forty people at 15 rows a page give three pages, the last starting at row 25.
        setContent(new Grid2(Person.fill(new PagedTable(), 40)));
    }
}
