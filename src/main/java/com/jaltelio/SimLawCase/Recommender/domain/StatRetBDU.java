package com.jaltelio.SimLawCase.Recommender.domain;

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

    @Override
    public String toString() {
        return "[itemName=" + itemName + ",itemValue=" + itemValue + "]";
    }
}
