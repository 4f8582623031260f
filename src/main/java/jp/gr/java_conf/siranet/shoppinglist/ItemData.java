/*
 * Holds one list entry. The constructor sets every field once, and only the done flag changes
 * later, through setIsDone, which ItemAdapter calls when a row is marked. The editor builds a
 * fresh instance on save instead of changing the one it received.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import java.io.Serializable;

/**
 * One entry of the shopping list, passed between the screens as an extra and stored by Gson.
 * value1 and value2 are kept as given and carried through an edit unchanged.
 */
public class ItemData implements Serializable {
    private String name;
    private String unit;
    /**
     * The count is an int, so a stored entry without a count comes back from Gson as 0, and so do
     * value1 and value2.
     */
    private int count;
    private int value1;
    private int value2;
    private String memo;
    // Entries saved before the done flag existed come back from Gson with null.
    private Boolean isDone;

    /**
     * isDone is a Boolean and may be null. Readers such as ItemAdapter.isDone count null as not
     * done.
     */
    public ItemData(String name, String unit, int count, int value1, int value2, String memo, Boolean isDone) {
        this.name = name;
        this.unit = unit;
        this.count = count;
        this.value1 = value1;
        this.value2 = value2;
        this.memo = memo;
        this.isDone = isDone;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public int getCount() {
        return count;
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public String getMemo() {
        return memo;
    }

    public Boolean getIsDone() {
        return isDone;
    }

    public void setIsDone(Boolean isDone) {
        this.isDone = isDone;
    }
}
