/*
 * Value object for one browser entry, built once and read through getters. The size and date
 * passed to the constructor are not stored, so they cannot be read back.
 */
package com.dorsazo.showtoptools;

/**
 * One row of the USB browser: a name, its path and a FileUtils TYPE_ code. The two trailing
 * strings of the constructor are not shown by this app; every caller passes "".
 */
public class FileEntity {
    private String fileName;
    private String filePath;
    private int fileType;

    public FileEntity(String fileName, String filePath, int fileType, String size, String date) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }
}
