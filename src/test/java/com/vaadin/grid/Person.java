package com.vaadin.grid;

import com.vaadin.data.util.BeanItemContainer;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A sample bean with a property of each type that the filters handle.
 */
public class Person {

    public enum Level {
        LOW, MEDIUM, HIGH
    }

    private final String name;
    private final Integer age;
    private final Date born;
    private final Boolean active;
    private final Level level;

    /**
     * Creates the i-th sample person: "Ann i" for even i, "Bob i" for odd i,
     * aged 20 + i, born i days after 2000-01-01, active for every fourth and
     * with the levels in turn.
     */
    public Person(int i) {
        name = (i % 2 == 0 ? "Ann " : "Bob ") + i;
        age = 20 + i;
        // GregorianCalendar counts months from 0, so 0 is January. Days past 31 roll over into
        // February.
        born = new GregorianCalendar(2000, 0, 1 + i).getTime();
        // Ten of the forty are active: i = 0, 4, ..., 36.
        active = i % 4 == 0;
        // Levels repeat LOW, MEDIUM, HIGH, so LOW is every i divisible by 3.
        level = Level.values()[i % 3];
    }

    /**
     * Fills a table with sample people, in the columns name, age, born,
     * active and level.
     */
    public static PagedTable fill(PagedTable table, int count) {
        BeanItemContainer<Person> container = new BeanItemContainer<Person>(
                Person.class);
        for (int i = 0; i < count; i++) {
            container.addBean(new Person(i));
        }
        table.setContainerDataSource(container);
        // This order fixes the order of the default filters and of the exported columns.
        table.setVisibleColumns("name", "age", "born", "active", "level");
        return table;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public Date getBorn() {
        return born;
    }

    public Boolean getActive() {
        return active;
    }

    public Level getLevel() {
        return level;
    }
}
