/*
 * Lets a page fetch the current DeviceModel through one getter.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public interface PageInterface {

    DeviceModel getDeviceModel();
}
