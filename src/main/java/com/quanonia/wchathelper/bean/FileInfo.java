/*
 * Pairs a file path with a modified time, both fixed at construction because only getters are
 * provided.
 */
package com.quanonia.wchathelper.bean;

public class FileInfo {
    private String path;
    private long modifiedTime;

    public FileInfo(String path, long modifiedTime){
        this.path = path;
        this.modifiedTime = modifiedTime;
    }

    public String getPath(){
        return this.path;
    }

    public long getModifiedTime(){
        return this.modifiedTime;
    }
}
