/*
 * Holds one selectable list item: a display name, a position index, a selection flag and an
 * arbitrary payload. Static helpers turn string arrays into items and back and sort items by name;
 * StringsToItemDatas numbers items by array position, and ItemDatasToStrings reads the names back
 * in the same order.
 */
package com.renvaren.base.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class BaseItemData implements Cloneable, Serializable {
    /**
     * Defaults: no name, index -1 when a constructor omits it, unselected, and no payload.
     */
    private String baseName = null;
    private int baseIndex = -1;
    private boolean baseSelect = false;
    /**
     * Serializing an item also serializes this payload, so it must be serializable or null.
     */
    private Object baseData = null;

    public BaseItemData() {
    }

    public BaseItemData(String baseName, int baseIndex) {
        this.baseName = baseName;
        this.baseIndex = baseIndex;
    }

    public BaseItemData(String baseName, int baseIndex, Object baseData) {
        this.baseName = baseName;
        this.baseIndex = baseIndex;
        this.baseData = baseData;
    }

    public BaseItemData(String baseName, Object baseData) {
        this.baseName = baseName;
        this.baseData = baseData;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public int getBaseIndex() {
        return baseIndex;
    }

    public void setBaseIndex(int baseIndex) {
        this.baseIndex = baseIndex;
    }

    public boolean isBaseSelect() {
        return baseSelect;
    }

    public void setBaseSelect(boolean baseSelect) {
        this.baseSelect = baseSelect;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBaseData() {
        return (T) baseData;
    }

    public void setBaseData(Object baseData) {
        this.baseData = baseData;
    }

    public void changeSelect() {
        baseSelect = !baseSelect;
    }

    /**
     * Names must be non-null, because compare calls methods on them. With alignment, shorter names
     * come first and equal lengths fall back to String.compareTo; e.g. {"b", "aa", "a"} sorts to
     * a, b, aa with alignment and to a, aa, b without. Arrays.sort keeps equal names in their
     * original order.
     */
    public static void sort(BaseItemData[] datas, final boolean alignment) {
        Arrays.sort(datas, new Comparator<BaseItemData>() {
            @Override
            public int compare(BaseItemData data1, BaseItemData data2) {
                if (alignment) {
                    if (data1.getBaseName().length() < data2.getBaseName().length()) {
                        return -1;
                    } else if (data1.getBaseName().length() > data2.getBaseName().length()) {
                        return 1;
                    }
                }
                return data1.getBaseName().compareTo(data2.getBaseName());
            }
        });
    }

    public static void sort(BaseItemData[] datas) {
        sort(datas, false);
    }

    @Override
    public String toString() {
        return "BaseItemData{" +
                "baseName='" + baseName + '\'' +
                ", baseIndex=" + baseIndex +
                ", baseSelect=" + baseSelect +
                ", baseData=" + baseData +
                '}';
    }

    /**
     * Returns null for null input; each item's index is its array position, e.g. {"x", "y"} gives
     * (x, 0) and (y, 1).
     */
    public static BaseItemData[] StringsToItemDatas(String[] strings) {
        if (strings == null) {
            return null;
        }
        BaseItemData[] itemDatas = new BaseItemData[strings.length];
        for (int i = 0; i < strings.length; i++) {
            itemDatas[i] = new BaseItemData(strings[i], i);
        }
        return itemDatas;
    }

    /**
     * Returns null for a null array; a null element throws NullPointerException, while a null name
     * is copied as null.
     */
    public static String[] ItemDatasToStrings(BaseItemData[] itemDatas) {
        if (itemDatas == null) {
            return null;
        }
        String[] strings = new String[itemDatas.length];
        for (int i = 0, len = itemDatas.length; i < len; i++) {
            strings[i] = itemDatas[i].getBaseName();
        }
        return strings;
    }
}
