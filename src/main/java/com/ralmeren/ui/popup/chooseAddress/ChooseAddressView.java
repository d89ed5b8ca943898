/*
 * Callbacks returning a resolved address to the popup, as plain text or a LocationEntity.
 */
package com.ralmeren.ui.popup.chooseAddress;

import com.elvatra.mvpframework.view.IBaseView;
import com.ralmeren.entity.LocationEntity;

public interface ChooseAddressView extends IBaseView {
    void getAddress(String address);

    void getLocationAddress(LocationEntity entity);
}
