/*
 * Writes the rows into a single sheet of a new binary .xls workbook, with one sheet row per list
 * row and each cell holding a string value. The workbook is then serialized to the stream.
 */
package com.vaadin.grid.export;

import com.vaadin.ui.Table;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Exports a table to an Excel (.xls) workbook.
 */
@SuppressWarnings("serial")
public class ExcelExport extends TableExport {

    public ExcelExport(Table table) {
        super(table, "application/vnd.ms-excel");
    }

    @Override
    protected void write(List<List<String>> rows, OutputStream out)
            throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        try {
            Sheet sheet = workbook.createSheet();
            // The sheet row index equals the list index, so the header lands in row 0.
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r);
                List<String> cells = rows.get(r);
                for (int c = 0; c < cells.size(); c++) {
                    row.createCell(c).setCellValue(cells.get(c));
                }
            }
            workbook.write(out);
        } finally {
            // Closing in finally releases the workbook even if writing fails. The out stream is
            // not closed here.
            workbook.close();
        }
    }
}
