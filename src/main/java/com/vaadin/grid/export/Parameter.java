package com.vaadin.grid.export;

import com.vaadin.server.ThemeResource;

// NOTE:
// Caption is the text appearing next to the resource icon on the download link.
// File name is the suggested name of the created file in the client browser.
// File extension is for example .xls for excel docs, .csv for CSV files.
public class Parameter {

    private String fileName = "export";

    private String caption = "xsl";

    private ThemeResource themeResource = new ThemeResource("../runo/icons/16/document-xsl.png");

    private String fileExtension = ".xls";

    /**
     * Default constructor
     */
    public Parameter() {

    }

    public Parameter(String caption, String fileName,
            ThemeResource themeResource, String fileExtension) {
        this.caption = caption;
        this.themeResource = themeResource;
        this.fileExtension = fileExtension;
        this.fileName = fileName;
    }

    /**
     * @return the fileExtension
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * @param fileExtension
     *            the fileExtension to set
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption
     *            the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the themeResource
     */
    public ThemeResource getThemeResource() {
        return themeResource;
    }

    /**
     * @param themeResource
     *            the themeResource to set
     */
    public void setThemeResource(ThemeResource themeResource) {
        this.themeResource = themeResource;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
