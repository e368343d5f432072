/*
 * Mutable holder for one case need: id, name, area, a time kept as text, and a price. It has only
 * getters and setters, so nothing here checks or formats the values.
 */
package com.dralalia.quickanswerlawyer.bean;

public class CaseNeeds {
    private String id;
    private String name;
    private String area;
    private String time;
    /**
     * A double, so it reads 0 when it was never set and can carry binary rounding on money
     * amounts.
     */
    private double price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
