/*
 * Appender settings holding a file name and a file pattern, both empty until set, on top of the
 * inherited appender fields.
 */
package org.xx.armory.config.log4j2;

public final class RollingFileAppenderSection extends AppenderSection {
    private String fileName = "";
    private String filePattern = "";

    /**
     * Presets the inherited name to rollingFile; a later setName call replaces it.
     */
    public RollingFileAppenderSection() {
        this.setName("rollingFile");
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getFilePattern() {
        return this.filePattern;
    }

    public final void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }
}
