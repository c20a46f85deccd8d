/*
 * A named statistics result item with value-based equality, so duplicates collapse when items are
 * collected into hash-based sets.
 */
package com.jaltelio.SimLawCase.Recommender.domain;

import java.util.Objects;

/**
 * 统计结果项：名称和值（数量、格式化的数值、列表或 StatLevelRetBDU）
 */
public class StatRetBDU {
    private String itemName;
    private Object itemValue;

    public StatRetBDU() {
        super();
    }

    public StatRetBDU(String itemName, Object itemValue) {
        super();
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Object getItemValue() {
        return itemValue;
    }

    public void setItemValue(Object itemValue) {
        this.itemValue = itemValue;
    }

    /**
     * 同名同值的结果项相同（理由、风险提示以集合去重）
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof check makes null return false and lets subclass instances compare equal
        // to this class.
        if (!(o instanceof StatRetBDU)) {
            return false;
        }
        StatRetBDU other = (StatRetBDU) o;
        // Objects.equals compares arrays by identity, so two items holding equal-content arrays
        // are still unequal.
        return Objects.equals(itemName, other.itemName) && Objects.equals(itemValue, other.itemValue);
    }

    @Override
    public int hashCode() {
        // The hash matches equals by using the same two fields. Changing itemValue after the item
        // is in a hash set makes it unfindable there.
        return Objects.hash(itemName, itemValue);
    }

    @Override
    public String toString() {
        return "[itemName=" + itemName + ",itemValue=" + itemValue + "]";
    }
}
