package com.vaadin.grid.export;

import com.vaadin.server.ThemeResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Export implements Serializable {

    private String caption = "Export";

    private List<Object> exportProperties = new ArrayList<Object>();

    private Parameter excelParameter;
    private Parameter csvParameter;
    private String fileName = "Export";

    public Export(String caption) {
        this.caption = caption;
        this.excelParameter = new Parameter();
        excelParameter.setFileName(fileName);
        this.csvParameter = new Parameter();
        csvParameter.setCaption("csv");
        csvParameter.setFileName(fileName);
        csvParameter.setFileExtension(".csv");
        csvParameter.setThemeResource(new ThemeResource("../runo/icons/16/document-txt.png"));
    }

    /**
     * Get the name that will be used for all export files. ie.
     * export.csv,export.xls, etc.
     * 
     * @return
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Set the name that will be used for all export files. ie.
     * export.csv,export.xls, etc.
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.csvParameter.setFileName(fileName);
        this.excelParameter.setFileName(fileName);
    }

    /**
     * @return the csvParameter
     */
    public Parameter getCsvParameter() {
        return csvParameter;
    }

    /**
     * @param csvParameter
     *            the csvParameter to set
     */
    public void setCsvParameter(Parameter csvParameter) {
        this.csvParameter = csvParameter;
    }

    /**
     * @return the excelParameter
     */
    public Parameter getExcelParameter() {
        return excelParameter;
    }

    /**
     * @param excelParameter
     *            the excelParameter to set
     */
    public void setExcelParameter(Parameter excelParameter) {
        this.excelParameter = excelParameter;
    }

    /**
     * Get the caption for the export button.
     * 
     * @return
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Set the caption for the export button.
     * 
     * @param caption
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Get the properties that will be used to export the table e.g. if the
     * export properties contain "name" and "email" the export columns are Name
     * and Email with the associated values.
     * 
     * @return the exportProperties
     */
    public List<Object> getExportProperties() {
        return exportProperties;
    }

    /**
     * Add all the properties that will be used to export the table e.g. if the
     * export properties contain "name" and "email" the export columns are Name
     * and Email with the associated values.
     * 
     * @param exportProperties
     */
    public void addAllProperties(List<Object> exportProperties) {
        this.exportProperties.addAll(exportProperties);
    }

    /**
     * Add a property that will be used to export the table e.g. if the export
     * properties contain "name" and "email" the export columns are Name and
     * Email with the associated values.
     * 
     * @param exportProperty
     */
    public void addProperty(Object exportProperty) {
        this.exportProperties.add(exportProperty);
    }
}
