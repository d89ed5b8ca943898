package com.renvaren.base.popup.select;

import com.renvaren.base.entity.BaseItemData;

/**
 * 单选弹窗回调
 */
public interface SelectOnePopupCallBack {
    /**
     * @param data 选中的项；取消（取消按钮、点外部、返回键）时为 null
     */
    void CallBack(BaseItemData data);
}
