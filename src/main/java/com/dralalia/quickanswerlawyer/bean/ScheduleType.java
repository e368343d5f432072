package com.dralalia.quickanswerlawyer.bean;

/**
 * One selectable schedule type: an id and a name, plus a selected flag.
 */
public class ScheduleType {
    private String id;
    private String name;
    /**
     * Starts false, so a new type stays unselected until setSelected(true) is called.
     */
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
