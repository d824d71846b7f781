/*
 * Callbacks from MapBaseFragment: createReady once its view exists, locationResult for each
 * location success or failure, and clickItem when the shown place is tapped.
 */
package com.zalmevel.maplocation.selectlocation;

import com.zalmevel.maplocation.selectlocation.entity.AddressDetail;
import com.zalmevel.maplocation.selectlocation.entity.LocationResult;

/**
 * Events of an address-picking map screen.
 */
public interface ISelectAdrListener {

    void createReady();

    void locationResult(LocationResult result);

    void clickItem(AddressDetail addressDetail);
}
