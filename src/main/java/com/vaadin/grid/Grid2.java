package com.vaadin.grid;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.filter.Between;
import com.vaadin.data.util.filter.Compare;
import com.vaadin.data.util.filter.Like;
import com.vaadin.data.util.filter.Not;
import com.vaadin.data.util.filter.SimpleStringFilter;
import com.vaadin.grid.export.CsvExport;
import com.vaadin.grid.export.ExcelExport;
import com.vaadin.grid.export.Export;
import com.vaadin.grid.export.ExportProperty;
import com.vaadin.grid.export.Parameter;
import com.vaadin.grid.filter.Filter;
import com.vaadin.grid.filter.FilterGenerator;
import com.vaadin.grid.filter.FilterItem;
import com.vaadin.grid.filter.Filters;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.Resource;
import com.vaadin.server.UserError;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.vaadin.hene.popupbutton.PopupButton;

/**
 * A Grid2 is a special layout attached to a Table to add filtering and export
 * functionality.
 * <p>
 * The filter and export panels are shown as tabs above the table. An
 * additional empty tab is selected while the panel is collapsed.
 * </p>
 * <p>
 * Each filter can be also set to be "initial", which means it is shown when
 * the filters are initialized. Further filter rows can be added with the add
 * button of the filter panel.
 * </p>
 * <p>
 * The class includes getters and setters for required class members.
 * </p>
 */
public class Grid2 extends CustomComponent {
    private boolean filtersVisible = true;
    private boolean exportEnabled = true;
    private boolean collapsed = true; // the filter panel is collapsed by
                                      // default
    private Map<Object, Container.Filter> tableFilters = new HashMap<Object, Container.Filter>();
    private FilterGenerator filterGenerator;
    private FieldFactory fieldFactory;
    private Filters filters = new Filters("Filters");
    private Export export = new Export("Export");
    private PagedTable table;
    /**
     * Insertion order is the display order of the filter rows.
     */
    private Map<String, FilterItem> filterLayouts = new LinkedHashMap<String, FilterItem>();
    private static Map primitiveWrapperMap = new HashMap();

    static {
        primitiveWrapperMap.put(Boolean.TYPE, Boolean.class);
        primitiveWrapperMap.put(Byte.TYPE, Byte.class);
        primitiveWrapperMap.put(Character.TYPE, Character.class);
        primitiveWrapperMap.put(Short.TYPE, Short.class);
        primitiveWrapperMap.put(Integer.TYPE, Integer.class);
        primitiveWrapperMap.put(Long.TYPE, Long.class);
        primitiveWrapperMap.put(Double.TYPE, Double.class);
        primitiveWrapperMap.put(Float.TYPE, Float.class);
    }

    /**
     * A constructor for the <code>Grid2</code> class. The default
     * <code>Filters</code> object (see {@link #createDefaultFilters()}) is used
     * for given <code>Table</code>.
     * 
     * @param table
     *            The <code>Table</code> object underlying the grid.
     */
    public Grid2(PagedTable table) {
        // initTable must run before setFilters. It sets the table that createDefaultFilters reads
        // and the composition root that refreshFilterContent casts and reads.
        initTable(table);
        setFilters(createDefaultFilters());
    }

    /**
     * A constructor for the <code>Grid2</code> class. The constructor
     * defines a user-defined <code>Filters</code> object.
     * 
     * @param table
     *            The <code>Table</code> object underlying the grid.
     * @param filters
     *            A user-defined <code>Filters</code> object to be used.
     */
    public Grid2(PagedTable table, Filters filters) {
        initTable(table);
        setFilters(filters);
    }

    private void initTable(PagedTable table) {
        this.fieldFactory = createFieldFactory();
        this.table = table;
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.setSpacing(true);
        verticalLayout.setSizeFull();
        TabSheet tabSheet = new TabSheet();
        tabSheet.setStyleName("bar");
        if (isFiltersVisible()) {
            // No filter rows exist yet at this point. This tab is replaced when setFilters
            // rebuilds the tabs.
            tabSheet.addTab(createFiltersLayout(), filters.getCaption());
        }
        if (isExportEnabled()) {
            VerticalLayout exportLayout = createExportLayout();
            tabSheet.addTab(exportLayout, export.getCaption());
        }
        // empty tab that is selected while the panel is collapsed
        if (isExportEnabled() || isFiltersVisible()) {
            tabSheet.addTab(new VerticalLayout(), "-");
            verticalLayout.addComponent(tabSheet);
        }
        
        verticalLayout.addComponent(table);
        verticalLayout.addComponent(table.createControls());

        setCompositionRoot(verticalLayout);
    }

    /**
     * Builds a default <code>Filters</code> object for the bound
     * <code>Table</code>.
     * <p>
     * In the default <code>Filters</code> object, all the visible fields of the
     * bound <code>Table</code> object are given as filters. The
     * {@link Operation}s of each of the filters are dependent of the property
     * type. Namely:
     * <ul>
     * <li>For {@link java.util.Date}, the operations are
     * {@link Operation#BETWEEN}, {@link Operation#EQUAL},
     * {@link Operation#NOT_EQUAL}, {@link Operation#GREATER},
     * {@link Operation#LESS}, {@link Operation#GREATER_OR_EQUAL}, and
     * {@link Operation#LESS_OR_EQUAL}.</li>
     * <li>For {@link java.lang.Number}, the operations are {@link Operation#EQUAL}, {@link Operation#NOT_EQUAL},
     * {@link Operation#BETWEEN}, {@link Operation#GREATER},
     * {@link Operation#LESS}, {@link Operation#GREATER_OR_EQUAL}, and
     * {@link Operation#LESS_OR_EQUAL}.</li>
     * <li>For {@link java.lang.Boolean}, the operations are {@link Operation#EQUAL} {@link Operation#NOT_EQUAL}.</li>
     * <li>For <code>String</code> and enum types, the operations are
     * {@link Operation#CONTAINS}, {@link Operation#STARTS_WITH},
     * {@link Operation#LIKE} {@link Operation#EQUAL}, {@link Operation#NOT_EQUAL}.</li>
     * </ul>
     * </p>
     * <p>
     * By default, the <code>Filters</code> object has a filter on the first and
     * second fields of the <code>Table</code> object. Other filters can be
     * easily added by calling {@link Filters#addFilter} method.
     * </p>
     * 
     * @return A default <code>Filters</code> object.
     * 
     */
    public Filters createDefaultFilters() {
        Filters defaultFilters = new Filters("Filters");
        Collection<?> visibleColumns = Arrays.asList(table
                .getVisibleColumns());
        int initialFilterCount = 2;
        int i = 0;
        for (Object propertyId : visibleColumns) {
            Class<?> type = getContainerDataSource().getType(propertyId);
            // A generated column has no type and gets no filter, but it still advances i, so it
            // uses up one of the two initial slots. With columns gen, name, age, only name is
            // initial.
            if (type == null) { // a generated column: no filter
                i++;
                continue;
            }
            if (type.isPrimitive()) {
                // isAssignableFrom is false between a primitive and its wrapper, so an int column
                // is turned into Integer first to reach the Number branch.
                type = primitiveToWrapper(type);
            }
            // Only the visible columns at positions 0 and 1 yield initial filters. A column of a
            // type none of the branches handle also advances i without adding a filter.
            boolean initial = i < initialFilterCount;
            if (Date.class.isAssignableFrom(type)) {
                defaultFilters.addFilter(new Filter(propertyId, Arrays.asList(
                        Operation.BETWEEN, Operation.EQUAL, Operation.NOT_EQUAL,
                        Operation.GREATER, Operation.LESS,
                        Operation.GREATER_OR_EQUAL, Operation.LESS_OR_EQUAL), initial));
            }
            if (Number.class.isAssignableFrom(type)) {
                defaultFilters.addFilter(new Filter(propertyId, Arrays.asList(
                        Operation.EQUAL, Operation.NOT_EQUAL,
                        Operation.BETWEEN, Operation.GREATER, Operation.LESS,
                        Operation.GREATER_OR_EQUAL, Operation.LESS_OR_EQUAL), initial));
            }
            if (Boolean.class.isAssignableFrom(type)) {
                Filter filter = new Filter(propertyId, Arrays.asList(
                        Operation.EQUAL, Operation.NOT_EQUAL), initial);
                // Only initial Boolean filters use radio buttons.
                filter.setUseRadioButtons(initial);
                defaultFilters.addFilter(filter);
            }
            if (String.class == type) {
                defaultFilters.addFilter(new Filter(propertyId, Arrays.asList(
                        Operation.CONTAINS, Operation.STARTS_WITH,
                        Operation.LIKE, Operation.EQUAL, Operation.NOT_EQUAL),
                        initial));
            }
            if (Enum.class.isAssignableFrom(type)) {
                defaultFilters.addFilter(new Filter(propertyId, Arrays.asList(
                        Operation.CONTAINS, Operation.STARTS_WITH,
                        Operation.LIKE, Operation.EQUAL, Operation.NOT_EQUAL),
                        initial));
            }
            i++;
        }
        return defaultFilters;
    }

    public static Class primitiveToWrapper(Class cls) {
        Class convertedClass = cls;
        // Null and non-primitive classes are returned unchanged. A primitive missing from the
        // table, such as void, yields null.
        if (cls != null && cls.isPrimitive()) {
            convertedClass = (Class) primitiveWrapperMap.get(cls);
        }
        return convertedClass;
    }

    /**
     * Checks if the filter panel is initially collapsed.
     * 
     * @return If set {@code true} the filter panel is initially collapsed,
     *         otherwise the filters are open. The default is {@code true}.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Used to define if the filter panel is initially collapsed.
     * 
     * @param collapsed
     *            {@code true} if the filter panel should be collapsed,
     *            otherwise {@code false}.
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Creates and returns the built-in <tt>FieldFactory</tt>.
     * 
     * @return A built-in field factory.
     */
    FieldFactory createFieldFactory() {
        return new FieldFactory();
    }

    /**
     * Set <code>Filters</code> for the grid. Filters without a caption get
     * the column header of their property.
     * 
     * @param filters
     *            The <code>Filters</code> object to be set.
     */
    public void setFilters(Filters filters) {
        // The applied container filters and existing rows belong to the old Filters, so they are
        // cleared before the swap.
        clearFilterData();
        this.filters = filters;
        if (isFiltersVisible()) {
            List<Filter> filterList = filters.getFilters();
            for (Filter filter : filterList) {
                String filterCaption = filter.getCaption();
                // A filter without a caption takes its column header, which is what the property
                // box shows.
                if (filterCaption == null) {
                    filter.setCaption(table.getColumnHeader(filter
                            .getPropertyId()));
                }
            }
        }
        initializeFilters();
        refreshFilterContent();
    }

    /**
     * Returns the <code>Export</code> of this {@code Grid2} object. Use the
     * <code>Export</code> getters to access current parameter settings that can
     * be modified.
     * 
     * @see Export
     * 
     * @return An <code>Export</code> object.
     */
    public Export getExport() {
        return export;
    }

    /**
     * Set <code>Export</code> for the grid. Use the <code>Export</code>
     * setters to modify existing settings.
     * 
     * @see Export
     * 
     * @param export
     *            The <code>Export</code> object to be set.
     */
    public void setExport(Export export) {
        // Changing the export also removes the applied filters and rebuilds the filter rows in
        // their initial state.
        clearFilterData();
        this.export = export;
        initializeFilters();
        refreshFilterContent();
    }

    /**
     * Returns the table the grid is attached to.
     * 
     * @return The <code>Table</code> attached to the grid.
     */
    public Table getTable() {
        return table;
    }

    /**
     * Sets the visibility of the filters panel.
     * 
     * @param filtersVisible
     *            the visibility (<code>True</code> or <code>False</code>) of
     *            the filters panel.
     */
    public void setFiltersVisible(boolean filtersVisible) {
        this.filtersVisible = filtersVisible;
        if (!filtersVisible) {
            // Dropping the Filters object keeps isFiltersVisible false until setFilters is called
            // again. The layout changes only on the next refresh.
            filters = null;
        }
    }

    /**
     * Checks if filters are visible.
     * 
     * @return <code>True</code> if filters are visible, otherwise
     *         <code>False</code>.
     */
    public boolean isFiltersVisible() {
        return filtersVisible && filters != null;
    }

    /**
     * Checks if export is enabled.
     * 
     * @return <code>True</code> if export is enabled, otherwise
     *         <code>False</code>.
     */
    public boolean isExportEnabled() {
        return exportEnabled && export != null;
    }

    /**
     * Sets the visibility of the export panel.
     * 
     * @param exportEnabled
     *            the visibility (<code>True</code> or <code>False</code>) of
     *            the export panel.
     */
    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
        if (!exportEnabled) {
            // Export stays null and its tab absent until setExport is called. No refresh happens
            // here.
            export = null;
        }
    }

    /**
     * Sets the filter generator used by this grid2.
     * 
     * @see FilterGenerator
     * 
     * @param filterGenerator
     *            The <code>FilterGenerator</code> object to be set.
     */
    public void setFilterGenerator(FilterGenerator filterGenerator) {
        this.filterGenerator = filterGenerator;
    }

    /**
     * Resets the filters.
     */
    public void resetFilters() {
        // Removes the filters the grid applied, recreates the initial rows and rebuilds the tabs.
        clearFilterData();
        initializeFilters();
        refreshFilterContent();
    }

    /**
     * Generates a container filter for the given filter item. If a
     * {@link FilterGenerator} is set, it is tried first.
     * 
     * @param filterItem
     *            The filter item.
     * @return The generated container filter, or {@code null} if the filter
     *         field has no value.
     * 
     * @see FilterGenerator#generateFilter(Object, Object)
     */
    protected Container.Filter generateFilter(FilterItem filterItem) {
        Object propertyId = filterItem.getFilters().getValue();
        removeFilter(propertyId);
        ComboBox operations = filterItem.getOperations();
        Object itemId = operations.getValue();
        // The bean is fetched through the item because the combo value is only the operation id.
        Operation operation = ((Operation) ((BeanItem) operations
                .getItem(itemId)).getBean());
        Object value = filterItem.getFilterField().getValue();
        Field secondField = filterItem.getSecondField();
        Object secondValue = null;
        // The second value is read only while Between is selected, so a value left over from an
        // earlier Between choice is ignored.
        if (secondField != null && isBetween(filterItem)) {
            secondValue = secondField.getValue();
        }
        // A null or empty value means no filter for this row. A FilterGenerator is asked first and
        // receives only the property id and value, not the operation. If it returns null, the
        // built-in operations are used.
        if (value != null && !value.equals("")) {
            if (filterGenerator != null) {
                Container.Filter newFilter = filterGenerator.generateFilter(
                        propertyId, value);
                if (newFilter != null) {
                    return newFilter;
                }
            }
            return createOperation(propertyId, operation, value, secondValue);
        } else {
            return null;
        }
    }

    protected Container.Filter createOperation(Object propertyId,
            Operation operation, Object value, Object secondValue) {
        if (operation != null) {
            Class<?> type = getContainerDataSource().getType(propertyId);
            
            // Text input is converted to the column's numeric type so that Compare and Between
            // compare numbers, not strings. A bad number throws NumberFormatException, which Apply
            // reports. Other types keep the String.
            if (value instanceof String) {
                value = parseByType(value, type);
            }
            switch (operation) {
            case EQUAL:
                return new Compare.Equal(propertyId, value);
            case NOT_EQUAL:
                return new Not(new Compare.Equal(propertyId, value));
            case STARTS_WITH:
                return new SimpleStringFilter(propertyId,
                        String.valueOf(value), true, true);
            case CONTAINS:
                return new SimpleStringFilter(propertyId,
                        String.valueOf(value), true, false);
            case BETWEEN:
                if (secondValue instanceof String) {
                    secondValue = parseByType(secondValue, type);
                }
                // secondValue stays null if the second field is empty. Both bounds must be
                // Comparable.
                return new Between(propertyId, (Comparable) value,
                        (Comparable) secondValue);
            case LIKE:
                // Like takes a String property id, hence the concatenation.
                return new Like(propertyId + "", String.valueOf(value));
            case GREATER:
                return new Compare.Greater(propertyId, value);
            case LESS:
                return new Compare.Less(propertyId, value);
            case GREATER_OR_EQUAL:
                return new Compare.GreaterOrEqual(propertyId, value);
            case LESS_OR_EQUAL:
                return new Compare.LessOrEqual(propertyId, value);
            default:
                break;
            }
        }
        // A null operation, or one without a case above, falls back to a case-insensitive contains
        // match on the value's string form.
        return new SimpleStringFilter(propertyId, String.valueOf(value), true,
                false);
    }

    protected Object parseByType(Object value, Class<?> type) {
    	String str = (String)value;
    	// Both wrapper and primitive classes are checked because the container may report either.
    	// Types not listed, such as Date or Boolean, return the value unchanged.
    	if (type == Long.class || type == long.class) {
            value = Long.parseLong(str);
        } else if (type == Integer.class || type == int.class) {
            value = Integer.parseInt(str);
        } else if (type == Short.class || type == short.class) {
            value = Short.parseShort(str);
        } else if (type == Float.class || type == float.class) {
            value = Float.parseFloat(str);
        } else if (type == Double.class || type == double.class) {
            value = Double.parseDouble(str);
        } else if (type == Byte.class || type == byte.class) {
            value = Byte.parseByte(str);
        }
        return value;
    }

    /**
     * Clears all filter data for this grid2 table.
     */
    protected void clearFilterData() {
        if (tableFilters != null) {
            // Only filters recorded in tableFilters are removed from the container. Entries are
            // added by setFilter, which Apply reaches only for a Filterable container.
            for (Object propertyId : tableFilters.keySet()) {
                ((Container.Filterable) getContainerDataSource())
                        .removeContainerFilter(tableFilters.get(propertyId));
            }
            tableFilters.clear();
        }
        // Filter rows are dropped even when no filters were applied. Callers rebuild them with
        // initializeFilters.
        filterLayouts.clear();
    }

    /**
     * Returns a collection of filter layout items.
     * 
     * @return A collection of <code>FilterItem</code> objects.
     */
    public Collection<FilterItem> getFilterItems() {
        return filterLayouts.values();
    }

    /**
     * Initializes the filter items.
     */
    protected void initializeFilters() {
        if (isFiltersVisible()) {
            List<Filter> filterList = filters.getFilters();
            int initialCount = 0;
            for (Filter filter : filterList) {
                // Each initial filter gets its own row. Only the first row gets no remove button,
                // so at least one row always stays.
                if (filter.isInitial()) {
                    // Rows are keyed by a random id that the row's listeners capture, so a row can
                    // be found and removed without relying on its position.
                    String id = UUID.randomUUID().toString();
                    FilterItem filterItem = createFilterItem(filter,
                            initialCount == 0, id);
                    initialCount++;
                    filterLayouts.put(id, filterItem);
                }
            }
            // If no filter is marked initial, a single row with the first filter is shown. An
            // empty filter list yields no rows.
            if (initialCount == 0 && !filterList.isEmpty()) {
                String id = UUID.randomUUID().toString();
                FilterItem filterItem = createFilterItem(filterList.get(0),
                        true, id);
                filterLayouts.put(id, filterItem);
            }
        }
    }

    /**
     * Refreshes the filter content, including filters and/or export elements,
     * if they are set visible or not.
     */
    protected void refreshFilterContent() {
        VerticalLayout mainLayout = (VerticalLayout) getCompositionRoot();
        // The first child is a TabSheet only if initTable created one, that is, if filters or
        // export were enabled at construction. Otherwise it is the table and nothing is rebuilt.
        Component component = mainLayout.getComponent(0);
        if (component instanceof TabSheet) {
            TabSheet tabSheet = (TabSheet) component;
            tabSheet.setStyleName("bar");
            // The tabs are rebuilt from scratch, so changes to filterLayouts, filters or export
            // show up only through this method.
            tabSheet.removeAllComponents();
            if (isFiltersVisible()) {
                tabSheet.addTab(createFiltersLayout(), filters.getCaption());
            }
            if (isExportEnabled()) {
                VerticalLayout exportLayout = createExportLayout();
                tabSheet.addTab(exportLayout, export.getCaption());
            }
            // empty tab, selected while the panel is collapsed
            if (isExportEnabled() || isFiltersVisible()) {
                TabSheet.Tab tab = tabSheet.addTab(new VerticalLayout(),
                        "-");
                // Selecting the empty tab is what shows the panel as collapsed. When collapsed is
                // false, a content tab stays selected.
                if (collapsed) {
                    tabSheet.setSelectedTab(tab);
                }
            }
        }
    }

    /**
     * Creates the export panel that includes a multiselect control for
     * choosing the exported properties and a popup button with the download
     * buttons. The export resources are generated when the popup is opened.
     * 
     * @return The export layout.
     */
    protected VerticalLayout createExportLayout() {
        VerticalLayout exportLayout = new VerticalLayout();
        exportLayout.setMargin(true);

        // property select
        List<ExportProperty> exportProperties = getExportProperties();
        CollectionContainer container = CollectionContainer.fromBeans(
                exportProperties, "id");
        final TwinColSelect twinColSelect = new TwinColSelect(null,
                container);
        twinColSelect.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        twinColSelect.setItemCaptionPropertyId("caption");
        twinColSelect.setImmediate(true);
        exportLayout.addComponent(twinColSelect);

        // export panel
        final VerticalLayout popupLayout = new VerticalLayout();
        // All offered properties start selected.
        twinColSelect.setValue(new HashSet<Object>(container.getItemIds()));
        
        // excel export
        final Parameter excelParameter = export.getExcelParameter();
        final ExcelExport excelExport = new ExcelExport(table);        
        final Button excelButton = new Button();
        // A null parameter leaves the button out of the popup and skips that export.
        if (excelParameter != null) {
            excelButton.setCaption(excelParameter.getCaption());
            // The file name is the name plus the extension; for example, "report" and ".xls" give
            // "report.xls".
            excelExport.setExportFileName(excelParameter.getFileName()
                    + excelParameter.getFileExtension());
            excelButton.setStyleName("link");
            excelButton.setIcon(excelParameter.getThemeResource());
            popupLayout.addComponent(excelButton);
        }

        // csv export
        final Parameter csvParameter = export.getCsvParameter();
        final CsvExport csvExport = new CsvExport(table);
        final Button csvButton = new Button();
        if (csvParameter != null) {
            csvButton.setCaption(csvParameter.getCaption());
            csvExport.setExportFileName(csvParameter.getFileName()
                    + csvParameter.getFileExtension());
            csvButton.setStyleName("link");
            csvButton.setIcon(csvParameter.getThemeResource());
            popupLayout.addComponent(csvButton);
        }

        // panel
        PopupButton popupButton = new PopupButton(export.getCaption());
        final List<FileDownloader> downloaders = new ArrayList<FileDownloader>();
        popupButton.addPopupVisibilityListener(new PopupButton.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupButton.PopupVisibilityEvent event) {
                // Export resources are built when the popup opens, so they use the properties
                // selected at that moment.
                if (event.isPopupVisible()) {
                    // export the currently selected properties
                    if (excelParameter != null) {
                        excelExport.setPropIds(new LinkedList<Object> ((Set<Object>)twinColSelect.getValue()));
                        Resource excelFile = excelExport.init();
                        FileDownloader fileDownload = new FileDownloader(
                                excelFile);
                        fileDownload.extend(excelButton);
                        downloaders.add(fileDownload);
                    }
                    if (csvParameter != null) {
                        csvExport.setPropIds(new LinkedList<Object> ((Set<Object>)twinColSelect.getValue()));
                        Resource csvResource = csvExport.init();
                        FileDownloader fileDownload = new FileDownloader(csvResource);
                        fileDownload.extend(csvButton);
                        downloaders.add(fileDownload);
                    }
                } else if (!downloaders.isEmpty()) {
                    for (FileDownloader downloader : downloaders) {
                        downloader.remove();
                    }
                    downloaders.clear();
                }
            }
        });

        popupButton.setStyleName("small");
        popupButton.setContent(popupLayout);
        exportLayout.addComponent(popupButton);
        exportLayout.setComponentAlignment(popupButton, Alignment.MIDDLE_RIGHT);
        return exportLayout;
    }

    List<ExportProperty> getExportProperties() {
        List<Object> exportProperties = export.getExportProperties();
        List<ExportProperty> properties = new ArrayList<ExportProperty>();
        // An empty export property list means all visible columns in table order. In both cases
        // the column header is the caption.
        if (exportProperties.isEmpty()) {
            Object[] propertyIds = table.getVisibleColumns();
            for (Object propertyId : propertyIds) {
                properties.add(new ExportProperty(propertyId, table
                        .getColumnHeader(propertyId)));
            }
        } else {
            for (Object propertyId : exportProperties) {
                properties.add(new ExportProperty(propertyId, table
                        .getColumnHeader(propertyId)));
            }
        }
        return properties;
    }

    /**
     * Creates the filter panel.
     * <p>
     * The <code>Table</code> object attached to the grid is filtered using
     * parameters set in this panel, which contains the defined filters and the
     * following buttons:
     * <ul>
     * <li>"Apply": filter the table.</li>
     * <li>"Add": add another filter row.</li>
     * <li>"Reset": reset filters to the initial state.</li>
     * </ul>
     * </p>
     * 
     * @return A filter layout plus the buttons.
     */
    protected VerticalLayout createFiltersLayout() {
        VerticalLayout layout = new VerticalLayout();
        layout.setMargin(true);
        for (FilterItem filterItem : filterLayouts.values()) {
            layout.addComponent(filterItem.getLayout());
        }

        HorizontalLayout buttonLayout = new HorizontalLayout();
        Button applyButton = new Button(filters.getApplyCaption(),
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        if (!(getContainerDataSource() instanceof Container.Filterable))
                            return;
                        event.getButton().setComponentError(null);
                        // All container filters are removed, not only the ones this grid added,
                        // and every row is then regenerated from its current fields.
                        tableFilters.clear();
                        ((Container.Filterable) getContainerDataSource())
                                .removeAllContainerFilters();
                        for (FilterItem filterItem : filterLayouts.values()) {
                            Container.Filter newFilter;
                            try {
                                newFilter = generateFilter(filterItem);
                            } catch (NumberFormatException e) {
                                event.getButton().setComponentError(
                                        new UserError(e.getMessage()));
                                continue;
                            }
                            Field secondField = filterItem.getSecondField();
                            boolean isBetween = isBetween(filterItem);
                            // A row is applied only if it produced a filter and its value field is
                            // valid. For Between, the second field must be valid too, which fails
                            // while the pair is only half filled.
                            if (newFilter != null
                                    && filterItem.getFilterField().isValid()) {
                                if (!isBetween || secondField == null
                                        || secondField.isValid()) {
                                    // The row itself is the key, so two rows on the same property
                                    // both stay active and an item must pass both.
                                    setFilter(newFilter, filterItem);
                                }
                            }
                        }
                        // Repaints the table so the new filtering is shown.
                        table.markAsDirty();
                    }
                });

        Button addButton = new Button(filters.getAddCaption(),
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        String id = UUID.randomUUID().toString();
                        // New rows always start with the first configured filter, so the filter
                        // list must not be empty.
                        filterLayouts.put(id, createFilterItem(
                                filters.getFilters().get(0), false, id));
                        // Clearing collapsed keeps the panel open after the rebuild, so the new
                        // row is visible.
                        setCollapsed(false);
                        refreshFilterContent();
                    }
                });
        addButton.setStyleName("small");
        buttonLayout.addComponent(addButton);

        applyButton.setStyleName("small");
        buttonLayout.addComponent(applyButton);
        Button resetButton = new Button(filters.getResetCaption(),
                new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        resetFilters();
                    }
                });

        resetButton.setStyleName("small");
        buttonLayout.addComponent(resetButton);
        layout.addComponent(buttonLayout);
        layout.setComponentAlignment(buttonLayout, Alignment.BOTTOM_RIGHT);
        return layout;
    }

    private boolean isBetween(FilterItem filterItem) {
        // The box's value is the operation id, not the Operation bean, because its container is
        // keyed by "id".
        return filterItem.getOperations().getValue()
                .equals(Operation.BETWEEN.getId());
    }

    /**
     * Creates a <code>FilterItem</code> using a <code>ComboBox</code> for
     * choosing the filter and an operation <code>ComboBox</code> generated by
     * {@link #getOperationsComboBox(List)}.
     * <p>
     * The filter field of the item is created using
     * {@link #createFilterField(Filter)}; the first <code>Operation</code> of
     * the filter is selected.
     * </p>
     * 
     * @param filter
     *            The filter selected initially.
     * @param isFirst
     *            Checks if the filter field is the first filter field in the
     *            filter layout.
     * @return A filter item created from the provided <code>Filter</code> item
     *         and other defined elements.
     * 
     * @see Filter
     */
    protected FilterItem createFilterItem(final Filter filter,
            boolean isFirst, final String id) {
        final HorizontalLayout fLayout = new HorizontalLayout();
        fLayout.setSpacing(true);
        CollectionContainer container = CollectionContainer.fromBeans(
                filters.getFilters(), "propertyId");
        final ComboBox filtersComboBox = new ComboBox(null, container);
        filtersComboBox.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        filtersComboBox.setItemCaptionPropertyId("caption");
        filtersComboBox.setInvalidAllowed(false);
        filtersComboBox.setNullSelectionAllowed(false);
        filtersComboBox.select(filter.getPropertyId());
        filtersComboBox.setImmediate(true);
        fLayout.addComponent(filtersComboBox);
        final ComboBox operations = getOperationsComboBox(filter
                .getOperations());
        fLayout.addComponent(operations);
        final Field filterField = createFilterField(filter);
        fLayout.addComponent(filterField);
        final FilterItem filterItem = new FilterItem(fLayout, filtersComboBox,
                operations, filterField);
        filterField
                .addValueChangeListener(createFilterFieldChangeListener(filterItem));
        if (filter.getOperations().contains(Operation.BETWEEN)) {
            Field secondField = createNewFilterField(filter);
            secondField
                    .addValueChangeListener(createSecondFilterFieldChangeListener(filterItem));
            filterItem.setSecondField(secondField);
            // The second field is shown at once only when Between is the first operation, because
            // the first operation is the one selected initially. Otherwise operationValueChanged
            // adds it when Between is picked.
            if (filter.getOperations().indexOf(Operation.BETWEEN) == 0) {
                filterItem.getLayout().addComponent(filterItem.getSecondField());
            }
        }
        operations.addValueChangeListener(createOperationsListener(filterItem));
        filtersComboBox
                .addValueChangeListener(new Property.ValueChangeListener() {
                    // These track the components currently in the row, so later changes replace
                    // those rather than the original ones.
                    private Component currentField = filterField;
                    private ComboBox currentOperations = operations;

                    public void valueChange(Property.ValueChangeEvent event) {
                        Object propertyId = event.getProperty().getValue();
                        Filter selectedFilter = ((BeanItem<Filter>) filtersComboBox
                                .getItem(propertyId)).getBean();
                        Field newComponent = createFilterField(selectedFilter);
                        newComponent
                                .addValueChangeListener(createFilterFieldChangeListener(filterItem));
                        fLayout.replaceComponent(currentField, newComponent);
                        currentField = newComponent;
                        FilterItem item = filterLayouts.get(id);
                        item.setFilterField(newComponent);
                        // The old second field is removed and a new one is built for the new
                        // property's type, even if the new filter has no Between.
                        // operationValueChanged below shows it only while Between is selected.
                        Field secondField = item.getSecondField();
                        if (secondField != null) {
                            item.getLayout().removeComponent(secondField);
                        }
                        Field newSecondField = createNewFilterField(selectedFilter);
                        newSecondField
                                .addValueChangeListener(createSecondFilterFieldChangeListener(filterItem));
                        item.setSecondField(newSecondField);
                        ComboBox newOperations = getOperationsComboBox(selectedFilter
                                .getOperations());
                        fLayout.replaceComponent(currentOperations,
                                newOperations);
                        item.setOperations(newOperations);
                        // shows the second field for the Between operation
                        newOperations
                                .addValueChangeListener(createOperationsListener(filterItem));
                        operationValueChanged( // adds and removes second
                                // field after field reset
                                newOperations.getValue(), filterItem);
                        currentOperations = newOperations;
                    }
                });

        if (!isFirst) {
            Button removeButton = new Button(filters.getRemoveCaption(),
                    new Button.ClickListener() {
                        @Override
                        public void buttonClick(Button.ClickEvent event) {
                            filterLayouts.remove(id);
                            refreshFilterContent();
                        }
                    });
            removeButton.setStyleName("small");
            fLayout.addComponent(removeButton);
        }
        return filterItem;
    }

    protected Property.ValueChangeListener createFilterFieldChangeListener(
            final FilterItem filterItem) {
        return new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Field field = (Field) ((Field.ValueChangeEvent) event)
                        .getComponent();

                Object fieldValue = field.getValue();
                filterItem.getFilterField().setErrorHandler(null);
                Field secondField = filterItem.getSecondField();
                if (secondField != null) {
                    secondField.setErrorHandler(null);
                    // Each field of a Between pair becomes required only while the other holds a
                    // value and it does not. For example, 5 in the first field with an empty
                    // second field marks the second as required, so the row fails validation on
                    // Apply and is skipped. When both are empty or both are filled, neither is
                    // required.
                    secondField.setRequired(fieldValue != null
                            && secondField.getValue() == null);
                    field.setRequired(fieldValue == null
                            && secondField.getValue() != null);
                }
            }
        };
    }

    protected Property.ValueChangeListener createSecondFilterFieldChangeListener(
            final FilterItem filterItem) {
        return new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Field field = (Field) ((Field.ValueChangeEvent) event)
                        .getComponent();
                Object fieldValue = field.getValue();
                Field filterField = filterItem.getFilterField();
                filterField.setErrorHandler(null);
                field.setErrorHandler(null);
                // This mirrors the first-field listener: a value here with an empty first field
                // makes the first field required, and clearing this field while the first is
                // filled makes this one required.
                filterField.setRequired(fieldValue != null
                        && filterField.getValue() == null);
                field.setRequired(fieldValue == null
                        && filterField.getValue() != null);
            }
        };
    }

    protected Property.ValueChangeListener createOperationsListener(
            final FilterItem filterItem) {
        return new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                ComboBox field = (ComboBox) ((Field.ValueChangeEvent) event)
                        .getComponent();
                Object fieldValue = field.getValue();
                operationValueChanged(fieldValue, filterItem);
            }
        };
    }

    private void operationValueChanged(Object fieldValue, FilterItem filterItem) {
        filterItem.getFilterField().setErrorHandler(null);
        Field secondField = filterItem.getSecondField();
        if (Operation.BETWEEN.getId().equals(fieldValue) && secondField != null) {
            secondField.setErrorHandler(null);
            // Index 3 puts the second field right after the property box (0), the operation box
            // (1) and the first value field (2), ahead of a remove button at the end of the row.
            filterItem.getLayout().addComponent(secondField, 3);
        } else if (secondField != null) {
            filterItem.getLayout().removeComponent(secondField);
        }
    }

    /**
     * Returns the field set on the filter, or creates a new filter field for
     * the type of the filter's property.
     * 
     * @param filter
     *            The selected filter item.
     * @return The field used to enter the filter value.
     * 
     * @see #createNewFilterField(Filter)
     */
    protected Field createFilterField(Filter filter) {
        // A field set on the Filter is returned as is, not as a new instance.
        Field filterField = filter.getFilterField();
        if (filterField != null) {
            return filterField;
        }
        return createNewFilterField(filter);
    }

    protected Field createNewFilterField(Filter filter) {
        Container dataSource = getContainerDataSource();
        Field filterField;
        // A property that is not in the container gets an untyped field without radio buttons.
        if (table.getContainerPropertyIds().contains(filter.getPropertyId())) {
            filterField = fieldFactory.createField(dataSource
                    .getType(filter.getPropertyId()), filter.isUseRadioButtons());
        } else {
            filterField = fieldFactory.createField(null, false);
        }
        return filterField;
    }

    /**
     * Generates an operations <code>ComboBox</code> that is placed within
     * <code>FilterItem</code> objects.
     * <p>
     * All the values of the provided {@link Operation} list are put as
     * selectable options of the operations field, captioned by their name.
     * The first operation is selected.
     * </p>
     * 
     * @param operationList
     *            A list of provided operations that are specific for the
     *            selected filter.
     * @return The <code>ComboBox</code> including all the provided operations
     *         as selectable items.
     */
    protected ComboBox getOperationsComboBox(List<Operation> operationList) {
        CollectionContainer container = CollectionContainer.fromBeans(
                operationList, "id");
        ComboBox operations = new ComboBox(null, container);
        operations.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        operations.setItemCaptionPropertyId("name");
        operations.setInvalidAllowed(false);
        operations.setNullSelectionAllowed(false);
        // The first operation is preselected and null selection is off, so the box always holds a
        // value. operationList must not be empty. Item ids are operation ids, which isBetween
        // compares against.
        operations.select(operationList.get(0).getId());
        operations.setImmediate(true);
        return operations;
    }

    /**
     * Removes a filter for the given <code>Container.Filterable</code>
     * <code>Table</code> object from the defined property id.
     * 
     * @param propertyId
     *            Property id (or filter row) the filter is added for.
     */
    protected void removeFilter(Object propertyId) {
        // Only a filter recorded under this key is removed; an unknown key does nothing.
        Container.Filter filter = tableFilters.get(propertyId);
        if (filter != null) {
            ((Container.Filterable) getContainerDataSource())
                    .removeContainerFilter(filter);
            tableFilters.remove(propertyId);
        }
    }

    /**
     * Adds a filter to the <code>Filterable</code> container of the table for
     * the specified property Id.
     * 
     * @param filter
     *            A filter to be added.
     * @param propertyId
     *            Property Id (or filter row) for which the filter is added.
     */
    protected void setFilter(Container.Filter filter, Object propertyId) {
        ((Container.Filterable) getContainerDataSource())
                .addContainerFilter(filter);
        // The key is whatever the caller passes. Apply passes the filter row, not a property id.
        tableFilters.put(propertyId, filter);
    }

    /**
     * Returns container data source of the custom component.
     * 
     * @return The <code>Container</code> object of the custom component.
     */
    protected Container getContainerDataSource() {
        return table.getContainerDataSource();
    }
}
