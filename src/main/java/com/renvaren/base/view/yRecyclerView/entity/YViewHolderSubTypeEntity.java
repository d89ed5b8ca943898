/*
 * Base for items shown by YViewHolderSubType. The returned key must match one of the keys from
 * getLayoutGroup.
 */
package com.renvaren.base.view.yRecyclerView.entity;

import com.renvaren.base.entity.BaseItemData;

public abstract class YViewHolderSubTypeEntity extends BaseItemData {

    /**
     * 类型
     */
    public abstract Object getYViewHolderSubType();
}
