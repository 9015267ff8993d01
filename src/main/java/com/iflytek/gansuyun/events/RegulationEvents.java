/*
 * Holds an int type code plus an optional payload and catalog type string, exposed through getters
 * only; unlike the sibling event classes it stands alone rather than extending BaseEvents.
 */
package com.iflytek.gansuyun.events;

public class RegulationEvents {
    private int    type;
    private Object object;
    private String catalogType;

    public RegulationEvents(int type) {
        this.type = type;
    }

    public RegulationEvents(int type, Object object) {
        this(type);
        this.object = object;
    }

    /**
     * Chains through the shorter constructors, so any field not passed stays null.
     */
    public RegulationEvents(int type, Object object, String catalogType) {
        this(type, object);
        this.catalogType = catalogType;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public String getCatalogType() {
        return catalogType;
    }
}
