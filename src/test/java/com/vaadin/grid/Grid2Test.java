/*
 * Tests of the grid that drive it only through its public calls and the Vaadin components it
 * builds, over a table of 40 sample people. Each test builds a grid and attaches it to a UI whose
 * session lock is held by the test thread, then looks up buttons, selects and fields by type and
 * caption. It sets values, clicks buttons and checks the table's size, the filter rows, the tabs,
 * the page label or the bytes of a download. The expected counts follow from the people's data:
 * name "Ann i" or "Bob i", age 20 + i, born on day i, active when i % 4 == 0, and level i % 3.
 */
package com.vaadin.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.filter.Between;
import com.vaadin.data.util.filter.Compare;
import com.vaadin.grid.export.Export;
import com.vaadin.grid.filter.BooleanField;
import com.vaadin.grid.filter.DateInterval;
import com.vaadin.grid.filter.DateIntervalField;
import com.vaadin.grid.filter.Filter;
import com.vaadin.grid.filter.FilterGenerator;
import com.vaadin.grid.filter.FilterItem;
import com.vaadin.grid.filter.Filters;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.vaadin.hene.popupbutton.PopupButton;

public class Grid2Test {

    /**
     * The operations the default filter of a text-like column is expected to offer, in this order;
     * the name column and the enum level column both get this list.
     */
    private static final List<Operation> TEXT = Arrays.asList(
            Operation.CONTAINS, Operation.STARTS_WITH, Operation.LIKE,
            Operation.EQUAL, Operation.NOT_EQUAL);

    @Test
    public void defaultFiltersFollowTheColumnTypes() {
        PagedTable table = Person.fill(new PagedTable(), 40);
        // a generated column has no type in the container, and no filter
        table.addGeneratedColumn("tag", new Table.ColumnGenerator() {
            @Override
            public Object generateCell(Table source, Object itemId,
                    Object columnId) {
                return "tag";
            }
        });
        // The grid is attached first because some filter state is only checked on a grid that is
        // part of a UI.
        Grid2 grid = grid(new Grid2(table));
        // Five filters, not six: the generated "tag" column gets none, while each of the five
        // container columns gets one, in visible column order.
        List<Filter> filters = grid.createDefaultFilters().getFilters();
        assertEquals(5, filters.size());
        assertEquals(TEXT, filters.get(0).getOperations());
        assertEquals(Arrays.asList(Operation.EQUAL, Operation.NOT_EQUAL,
                Operation.BETWEEN, Operation.GREATER, Operation.LESS,
                Operation.GREATER_OR_EQUAL, Operation.LESS_OR_EQUAL), filters
                .get(1).getOperations());
        assertEquals(Arrays.asList(Operation.BETWEEN, Operation.EQUAL,
                Operation.NOT_EQUAL, Operation.GREATER, Operation.LESS,
                Operation.GREATER_OR_EQUAL, Operation.LESS_OR_EQUAL), filters
                .get(2).getOperations());
        assertEquals(Arrays.asList(Operation.EQUAL, Operation.NOT_EQUAL),
                filters.get(3).getOperations());
        assertEquals(TEXT, filters.get(4).getOperations());

        // Two filter rows at the start, one for each of the first two filters, name and age.
        assertEquals(2, grid.getFilterItems().size());
        assertEquals("name", row(grid, 0).getFilters().getValue());
        assertEquals("age", row(grid, 1).getFilters().getValue());
        assertEquals(Arrays.asList("name", "age", "born", "active", "level"),
                row(grid, 1).getFilters().getItemIds());
        // With no column header set, the caption of each filter is the property id itself.
        assertEquals("born", row(grid, 0).getFilters().getItemCaption("born"));
        assertEquals(Operation.CONTAINS.getId(), row(grid, 0).getOperations()
                .getValue());
        assertEquals("Contains", row(grid, 0).getOperations().getItemCaption(
                Operation.CONTAINS.getId()));
    }

    @Test
    public void applyFiltersOfEachType() {
        Grid2 grid = grid(new PagedTable());
        FilterItem name = row(grid, 0);
        FilterItem age = row(grid, 1);
        // 20 matches for "ann" among "Ann 0" to "Ann 38" shows that CONTAINS ignores case;
        // STARTS_WITH "bob" likewise gives the 20 odd people.
        assertEquals(20, apply(grid, name, Operation.CONTAINS, "ann"));
        assertEquals(20, apply(grid, name, Operation.STARTS_WITH, "bob"));
        // LIKE with a trailing % matches "Ann 10", "Ann 12", "Ann 14", "Ann 16" and "Ann 18", so
        // 5.
        assertEquals(5, apply(grid, name, Operation.LIKE, "Ann 1%"));
        assertEquals(1, apply(grid, name, Operation.EQUAL, "Bob 3"));
        // The name row still holds CONTAINS "" while the age row is used, and the 40 below shows
        // that an empty text matches every row.
        assertEquals(39, apply(grid, name, Operation.NOT_EQUAL, "Bob 3"));
        assertEquals(40, apply(grid, name, Operation.CONTAINS, ""));

        // Ages run from 20 to 59, so GREATER 50 leaves 51 to 59, 9 rows, and LESS 25 leaves 20 to
        // 24, 5 rows.
        assertEquals(9, apply(grid, age, Operation.GREATER, "50"));
        assertEquals(5, apply(grid, age, Operation.LESS, "25"));
        // rows combine: Ann 0, Ann 2, Ann 4
        assertEquals(3, apply(grid, name, Operation.CONTAINS, "ann"));
        // an age that is no number is left out, and Apply shows an error
        assertEquals(20, apply(grid, age, Operation.GREATER, "old"));
        // The bad number "old" leaves the age filter out, so only the name filter counts (20), and
        // the error is set on the Apply button itself.
        assertNotNull(find(grid, Button.class, "Apply").getComponentError());
        // The name text is cleared so that only the age BETWEEN 25 and 29 applies: ages 25, 26,
        // 27, 28 and 29, 5 rows, so both bounds are inclusive.
        name.getFilterField().setValue("");
        age.getSecondField().setValue("29");
        assertEquals(5, apply(grid, age, Operation.BETWEEN, "25"));
        age.getFilterField().setValue("");

        // Switching the first row to "born" gives it a date field; BETWEEN day 2 and day 4 then
        // keeps days 2, 3 and 4, 3 rows, while the age row, left with an empty value, adds no
        // condition.
        name.getFilters().setValue("born");
        name.getSecondField().setValue(day(4));
        assertEquals(3, apply(grid, name, Operation.BETWEEN, day(2)));
        // a between filter with its second bound cleared is not applied
        name.getSecondField().setValue(null);
        click(grid, "Apply");
        assertEquals(40, grid.getTable().size());
        // EQUAL on a date matches exactly one birth date, since each person is born on a different
        // day.
        assertEquals(1, apply(grid, name, Operation.EQUAL, day(2)));

        name.getFilters().setValue("level");
        // Level LOW is i % 3 == 0 for i in 0 to 39: 0, 3, …, 39, which is 14 people.
        assertEquals(14, apply(grid, name, Operation.EQUAL, Person.Level.LOW));
        // the boolean field says "Yes" until it is changed: 0, 12, 24, 36
        age.getFilters().setValue("active");
        click(grid, "Apply");
        // The level LOW row still applies, so active people with level LOW are those with i % 12
        // == 0; NOT_EQUAL leaves the 14 LOW people less those 4, 10 rows.
        assertEquals(4, grid.getTable().size());
        age.getOperations().setValue(Operation.NOT_EQUAL.getId());
        click(grid, "Apply");
        assertEquals(10, grid.getTable().size());
    }

    @Test
    public void filterRowsAreAddedRemovedAndChanged() {
        Grid2 grid = grid(new PagedTable());
        // The first row has no Remove button, while the row added below has one.
        assertNull(find(row(grid, 0).getLayout(), Button.class, "Remove"));
        click(grid, "Add");
        // A newly added row starts on the first filter, "name".
        assertEquals(3, grid.getFilterItems().size());
        FilterItem added = row(grid, 2);
        assertEquals("name", added.getFilters().getValue());

        added.getFilters().setValue("born");
        HorizontalLayout layout = added.getLayout();
        // A date filter puts a DateField third in the row layout and selects BETWEEN first, so the
        // second bound field is shown fourth.
        assertTrue(layout.getComponent(2) instanceof DateField);
        assertEquals(Operation.BETWEEN.getId(), added.getOperations().getValue());
        assertEquals(added.getSecondField(), layout.getComponent(3));
        added.getOperations().setValue(Operation.LESS.getId());
        // Choosing an operation other than BETWEEN takes the second field out of the layout, and
        // choosing BETWEEN again puts it back, as the age row shows below.
        assertEquals(-1, layout.getComponentIndex(added.getSecondField()));

        FilterItem age = row(grid, 1);
        age.getOperations().setValue(Operation.BETWEEN.getId());
        assertEquals(age.getSecondField(), age.getLayout().getComponent(3));
        age.getOperations().setValue(Operation.EQUAL.getId());
        assertEquals(-1, age.getLayout().getComponentIndex(
                age.getSecondField()));

        // Removing a row drops it from the grid's filter items, back to the two rows there were
        // before.
        find(layout, Button.class, "Remove").click();
        assertEquals(2, grid.getFilterItems().size());
        assertFalse(grid.getFilterItems().contains(added));
    }

    @Test
    public void resetBringsBackTheInitialRows() {
        Grid2 grid = grid(new PagedTable());
        // Only "Ann 2" equals this name; the added third row, also on the name filter, then keeps
        // just the rows that also contain "2", which is still "Ann 2".
        assertEquals(1, apply(grid, row(grid, 0), Operation.EQUAL, "Ann 2"));
        click(grid, "Add");
        // a second row on the same property narrows the first
        assertEquals(1, apply(grid, row(grid, 2), Operation.CONTAINS, "2"));
        // Reset restores all 40 rows, the two starting rows and an empty filter text.
        click(grid, "Reset");
        assertEquals(40, grid.getTable().size());
        assertEquals(2, grid.getFilterItems().size());
        assertEquals("", row(grid, 0).getFilterField().getValue());
    }

    @Test
    public void filterGeneratorIsAskedFirst() {
        Grid2 grid = grid(new PagedTable());
        final List<Object> asked = new ArrayList<Object>();
        grid.setFilterGenerator(new FilterGenerator() {
            @Override
            public Container.Filter generateFilter(Object propertyId,
                    Object value) {
                asked.add(propertyId);
                asked.add(value);
                // The generator returns a filter only for "old", ages over 55: 56 to 59, 4 rows;
                // for "Bob 1" it returns null and the grid's own EQUAL filter gives the 1 row.
                return "old".equals(value) ? new Compare.Greater("age", 55)
                        : null;
            }
        });
        assertEquals(4, apply(grid, row(grid, 0), Operation.EQUAL, "old"));
        assertEquals(1, apply(grid, row(grid, 0), Operation.EQUAL, "Bob 1"));
        // Each Apply asks the generator once with the property id and the entered value, and only
        // for the row that has a value.
        assertEquals(Arrays.asList("name", "old", "name", "Bob 1"), asked);
    }

    @Test
    public void callersFiltersWithTheirOwnFields() {
        Filters filters = new Filters("Search");
        DateIntervalField interval = new DateIntervalField("From", "To");
        // A filter with a caller-supplied field: the DateIntervalField becomes the value field of
        // the row that uses this filter.
        filters.addFilter(new Filter("born", Arrays
                .asList(Operation.BETWEEN), interval, true));
        Filter active = new Filter("active", Arrays.asList(Operation.EQUAL),
                true);
        active.setUseRadioButtons(true);
        filters.addFilter(active);
        // Each filter added to the Filters gets a row of its own, so row 0 is born and row 1 is
        // active.
        Grid2 grid = grid(new Grid2(Person.fill(new PagedTable(), 40), filters));
        grid.setFilterGenerator(new FilterGenerator() {
            @Override
            public Container.Filter generateFilter(Object propertyId,
                    Object value) {
                if (value instanceof DateInterval) {
                    DateInterval dates = (DateInterval) value;
                    return new Between(propertyId, dates.getStartDate(),
                            dates.getEndDate());
                }
                return null;
            }
        });
        assertEquals("Search", tabs(grid).getTab(0).getCaption());
        assertEquals("active", filters.getFilters().get(1).getCaption());
        // The row shows the exact field instance the filter was given.
        assertEquals(interval, row(grid, 0).getFilterField());
        // The interval field's first child is a layout holding the start and end date fields in
        // that order.
        HorizontalLayout dates = (HorizontalLayout) interval.iterator().next();
        ((DateField) dates.getComponent(0)).setValue(day(0));
        ((DateField) dates.getComponent(1)).setValue(day(9));

        BooleanField yesNo = (BooleanField) row(grid, 1).getFilterField();
        find(yesNo, OptionGroup.class, null).setValue("NO");
        // days 0 to 9, less the active 0, 4 and 8
        click(grid, "Apply");
        // The generator turns the DateInterval into an inclusive Between on days 0 to 9; answering
        // NO to active removes 0, 4 and 8, which leaves 7 rows.
        assertEquals(7, grid.getTable().size());
    }

    @Test
    public void exportWritesTheChosenColumnsOfTheFilteredRows()
            throws IOException {
        // The table formats the age as "N years", which checks that the export writes the table's
        // formatted values, not the raw ones.
        PagedTable table = new PagedTable() {
            @Override
            protected String formatPropertyValue(Object rowId, Object colId,
                    Property<?> property) {
                if ("age".equals(colId)) {
                    return property.getValue() + " years";
                }
                return super.formatPropertyValue(rowId, colId, property);
            }
        };
        Grid2 grid = grid(table);
        // A header with a comma and quotes tests the CSV quoting below: the field is wrapped in
        // quotes and each inner quote is doubled.
        table.setColumnHeader("name", "Name, \"first\"");
        // Ages over 57 leave person 38 (Ann, level HIGH) and person 39 (Bob, level LOW).
        apply(grid, row(grid, 1), Operation.GREATER, "57");
        // A set has no order, so the column order in the files comes from the table's visible
        // columns.
        find(grid, TwinColSelect.class, null).setValue(
                new HashSet<Object>(Arrays.asList("level", "age", "name")));
        Button xls = find(grid, Button.class, "xsl");
        Button csv = find(grid, Button.class, "csv");
        PopupButton popup = find(grid, PopupButton.class, null);
        find(popup, Button.class, "Export").click();

        // in the order of the visible columns, as the table shows them
        assertEquals("\"Name, \"\"first\"\"\",age,level\r\n"
                + "Ann 38,58 years,High\r\nBob 39,59 years,Low\r\n",
                new String(download(csv, "Export.csv"), "UTF-8"));
        // The download only exists after the Export click, which attaches a file downloader to
        // each format button; CSV rows end with CR LF.
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(
                download(xls, "Export.xls")));
        Sheet sheet = workbook.getSheetAt(0);
        // getLastRowNum is zero-based, so 2 means a header row and two data rows.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals("Name, \"first\"", sheet.getRow(0).getCell(0)
                .getStringCellValue());
        assertEquals("59 years", sheet.getRow(2).getCell(1)
                .getStringCellValue());
        workbook.close();

        // A second Export click leaves neither format button with a downloader attached.
        find(popup, Button.class, "Export").click();
        assertTrue(xls.getExtensions().isEmpty());
        assertTrue(csv.getExtensions().isEmpty());
    }

    @Test
    public void exportSettings() throws IOException {
        Grid2 grid = grid(new PagedTable());
        Export export = new Export("Download");
        export.setFileName("people");
        // A null CSV parameter removes the CSV button, while XLS remains.
        export.setCsvParameter(null);
        export.addProperty("name");
        export.addProperty("age");
        grid.setExport(export);
        TwinColSelect chooser = find(grid, TwinColSelect.class, null);
        // The column chooser offers only the properties added to the Export, in the order they
        // were added.
        assertEquals(Arrays.asList("name", "age"), chooser.getItemIds());
        assertNull(find(grid, Button.class, "csv"));
        Button xls = find(grid, Button.class, "xsl");
        // The popup button takes its caption from the Export, and the file name gets the format's
        // extension.
        find(grid, Button.class, "Download").click();
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(
                download(xls, "people.xls")));
        Sheet sheet = workbook.getSheetAt(0);
        // 40 data rows after the header, each with the two chosen columns; row 40 is person 39,
        // aged 59, and numbers come out as text cells.
        assertEquals(40, sheet.getLastRowNum());
        assertEquals(2, sheet.getRow(0).getLastCellNum());
        assertEquals("age", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals("59", sheet.getRow(40).getCell(1).getStringCellValue());
        workbook.close();
    }

    @Test
    public void pagingMovesByAPage() {
        Grid2 grid = grid(new PagedTable());
        PagedTable table = (PagedTable) grid.getTable();
        Label label = find(grid, Label.class, null);
        // 40 rows in pages of 15 make 3 pages.
        assertEquals("1 / 3", label.getValue());
        click(grid, "Next");
        assertEquals(15, table.getCurrentPageFirstItemIndex());
        assertEquals("2 / 3", label.getValue());
        click(grid, "Next");
        click(grid, "Next");
        // From page 2, Next asks for index 30, but a full last page starts at 40 - 15 = 25, so
        // page 3 starts at 25; a further Next keeps it there.
        assertEquals(25, table.getCurrentPageFirstItemIndex());
        assertEquals("3 / 3", label.getValue());
        click(grid, "Previous");
        // Previous from page 3 goes to (3 - 2) × 15 = 15.
        assertEquals(15, table.getCurrentPageFirstItemIndex());
        apply(grid, row(grid, 1), Operation.LESS, "50");
        // Ages below 50 leave 30 rows, 2 pages; index 15 gives (15 + 14) / 15 + 1 = 2.
        assertEquals("2 / 2", label.getValue());
        click(grid, "Previous");
        click(grid, "Previous");
        // A second Previous from page 1 asks for index -15, and the table stays at 0.
        assertEquals(0, table.getCurrentPageFirstItemIndex());
        assertEquals("1 / 2", label.getValue());
    }

    @Test
    public void panelSettingsTakeEffectOnRefresh() {
        Grid2 grid = grid(new PagedTable());
        TabSheet tabs = tabs(grid);
        // By default there are three tabs, with the one captioned "-" selected.
        assertEquals(3, tabs.getComponentCount());
        assertEquals("-", tabs.getTab(tabs.getSelectedTab()).getCaption());
        grid.setCollapsed(false);
        grid.setFiltersVisible(false);
        // The test checks the tabs only after resetFilters, which rebuilds them from the settings
        // changed above.
        grid.resetFilters();
        assertEquals(2, tabs.getComponentCount());
        // With filters hidden and the panel not collapsed, two tabs remain and Export is selected.
        assertEquals("Export", tabs.getTab(tabs.getSelectedTab()).getCaption());
        grid.setExportEnabled(false);
        grid.resetFilters();
        // With export also turned off, no tab is left.
        assertEquals(0, tabs.getComponentCount());
    }

    /**
     * Builds a grid over 40 sample people and attaches it to a UI whose
     * session is locked by this thread.
     */
    private static Grid2 grid(PagedTable table) {
        return grid(new Grid2(Person.fill(table, 40)));
    }

    private static Grid2 grid(Grid2 grid) {
        // Vaadin expects the session lock to be held by the calling thread when attached
        // components change, so the test thread locks it here and the session hands out this same
        // lock.
        final ReentrantLock lock = new ReentrantLock();
        lock.lock();
        UI ui = new UI() {
            @Override
            protected void init(VaadinRequest request) {
            }
        };
        // The session has no service, so it is used only to give the UI a lock.
        ui.setSession(new VaadinSession(null) {
            @Override
            public Lock getLockInstance() {
                return lock;
            }
        });
        // Setting the grid as the UI's content attaches it, and from then on component changes are
        // checked against the session lock.
        ui.setContent(grid);
        return grid;
    }

    private static FilterItem row(Grid2 grid, int index) {
        // The filter items are copied into a list to pick a row by position, in the collection's
        // iteration order.
        return new ArrayList<FilterItem>(grid.getFilterItems()).get(index);
    }

    private static TabSheet tabs(Grid2 grid) {
        return find(grid, TabSheet.class, null);
    }

    /**
     * Sets the operation and the value of a filter row, presses Apply and
     * returns the number of rows left in the table.
     */
    private static int apply(Grid2 grid, FilterItem row, Operation operation,
            Object value) {
        // The operation is set before the value, since changing the operation can change which
        // fields the row shows.
        row.getOperations().setValue(operation.getId());
        row.getFilterField().setValue(value);
        click(grid, "Apply");
        return grid.getTable().size();
    }

    private static void click(Grid2 grid, String caption) {
        find(grid, Button.class, caption).click();
    }

    /**
     * Person i is born i days after 2000-01-01, so day(i) is the birth date of person i.
     */
    private static Date day(int i) {
        return new Person(i).getBorn();
    }

    /**
     * Returns the first component of the type and caption (any caption if
     * null) under the root, depth first.
     */
    private static <T extends Component> T find(Component root, Class<T> type,
            String caption) {
        // The root itself is checked before its children, so the search is depth first in
        // pre-order.
        if (type.isInstance(root)
                && (caption == null || caption.equals(root.getCaption()))) {
            return type.cast(root);
        }
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                T found = find(child, type, caption);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match, which the tests use to check that a component is absent.
        return null;
    }

    /**
     * Returns the file that the download attached to the button serves.
     */
    private static byte[] download(Button button, String fileName)
            throws IOException {
        // The first extension of the button is taken to be the file downloader that the export
        // attached.
        FileDownloader downloader = (FileDownloader) button.getExtensions()
                .iterator().next();
        StreamResource resource = (StreamResource) downloader
                .getFileDownloadResource();
        assertEquals(fileName, resource.getFilename());
        InputStream in = resource.getStreamSource().getStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The stream is read in 4096-byte chunks until read returns -1 at its end.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
