/*
 * Carries a list of net-disk files together with a position, an update flag, a parent id and a
 * name. Each value is set and read on its own with no checks; pos defaults to 0 and isUpdate to
 * false until set.
 */
package com.iflytek.gansuyun.models;

import com.iflytek.gansuyun.file.NetDiskFile;

import java.util.List;

public class NetDiskFileInfoListMode {

    private int pos;
    private List<NetDiskFile> listFileInfo;
    private boolean isUpdate;
    private String parentId;
    private String name;


    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Setter name drops the is prefix, the usual bean form for a boolean property.
     */
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public List<NetDiskFile> getListFileInfo() {
        return listFileInfo;
    }

    public void setListFileInfo(List<NetDiskFile> listFileInfo) {
        this.listFileInfo = listFileInfo;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getParentId() {
        return parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

}
