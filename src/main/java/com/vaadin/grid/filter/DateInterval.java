package com.vaadin.grid.filter;

import java.io.Serializable;
import java.util.Date;

/**
 * The value of a {@link DateIntervalField}: a start and an end date.
 */
@SuppressWarnings("serial")
public class DateInterval implements Serializable {

    private final Date startDate;
    private final Date endDate;

    public DateInterval(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }
}
