/*
 * Writes the header row and the item rows that TableExport hands over as UTF-8 comma-separated
 * lines, each ending in CRLF. Only fields that need it are quoted.
 */
package com.vaadin.grid.export;

import com.vaadin.ui.Table;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Exports a table to UTF-8 comma-separated text (.csv).
 */
@SuppressWarnings("serial")
public class CsvExport extends TableExport {

    public CsvExport(Table table) {
        super(table, "text/csv");
    }

    @Override
    protected void write(List<List<String>> rows, OutputStream out)
            throws IOException {
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        for (List<String> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                if (i > 0) {
                    writer.write(',');
                }
                writer.write(quote(row.get(i)));
            }
            writer.write("\r\n");
        }
        // Flushing pushes the buffered characters into out. Neither the writer nor out is closed
        // here, so the caller keeps control of the stream.
        writer.flush();
    }

    /**
     * Quotes a field that holds a comma, a quote or a line break.
     */
    private static String quote(String field) {
        // (?s) lets . match line breaks, so a field with a newline still matches. For example,
        // a,"b" becomes "a,""b""".
        if (field.matches("(?s).*[,\"\r\n].*")) {
            return '"' + field.replace("\"", "\"\"") + '"';
        }
        return field;
    }
}
