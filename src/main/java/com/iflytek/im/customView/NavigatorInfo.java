/*
 * Plain holder for one navigation entry: string, icon and background resource ids, a target class
 * and an optional Bundle of arguments, read and replaced through getters and setters.
 */
package com.iflytek.im.customView;

import android.os.Bundle;

public class NavigatorInfo {
    private int mIconId;
    private int mBgId;
    private int mNameId;
    private Class<?> mClazz;
    /**
     * Stays null unless the five-argument constructor or setArgs supplies a bundle.
     */
    private Bundle mArgs = null;

    public NavigatorInfo(int nameId, int iconId, int bgId, Class<?> cls) {
        this.mNameId = nameId;
        this.mIconId = iconId;
        this.mBgId = bgId;
        this.mClazz = cls;
    }

    public NavigatorInfo(int nameId, int iconId, int bgId, Class<?> cls, Bundle args) {
        this.mNameId = nameId;
        this.mIconId = iconId;
        this.mBgId = bgId;
        this.mClazz = cls;
        this.mArgs = args;
    }

    /**
     * The background id is left at 0 here.
     */
    public NavigatorInfo(int nameId, int iconId, Class<?> cls) {
        this.mNameId = nameId;
        this.mIconId = iconId;
        this.mClazz = cls;
    }

    /**
     * Only the icon and the class are set; the name and background ids stay 0.
     */
    public NavigatorInfo(int iconId, Class<?> cls) {
        this.mIconId = iconId;
        this.mClazz = cls;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public void setArgs(Bundle args) {
        this.mArgs = args;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public int getBgId() {
        return mBgId;
    }

    public void setBgId(int bgId) {
        this.mBgId = bgId;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setNameId(int nameId) {
        this.mNameId = nameId;
    }

    public Class<?> getClazz() {
        return mClazz;
    }

    public void setClazz(Class<?> cls) {
        this.mClazz = cls;
    }

}
