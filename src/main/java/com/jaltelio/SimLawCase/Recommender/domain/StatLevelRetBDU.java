package com.jaltelio.SimLawCase.Recommender.domain;

import java.util.List;

/**
 * 分层统计结果项：名称、数量和下一层（StatLevelRetBDU 或 StatRetBDU 的列表）
 */
public class StatLevelRetBDU {
    /**
     * This is one node of a count tree: a name, a count and an optional list of children.
     */
    private String itemName;
    private long itemCount;
    /**
     * The wildcard lets the children be either StatLevelRetBDU or StatRetBDU lists. It stays null
     * until setChild is called, including after either constructor.
     */
    private List<?> child;

    public StatLevelRetBDU() {
        super();
    }

    public StatLevelRetBDU(String itemName, long itemCount) {
        super();
        this.itemName = itemName;
        this.itemCount = itemCount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemCount() {
        return itemCount;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    public List<?> getChild() {
        return child;
    }

    public void setChild(List<?> child) {
        this.child = child;
    }
}
