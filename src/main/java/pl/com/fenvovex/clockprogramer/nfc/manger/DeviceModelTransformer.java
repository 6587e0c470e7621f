/*
 * Converts between the app's DeviceModel and the shared DeviceModel through a Gson round trip. It
 * writes one type to JSON and parses that JSON as the other, so fields are matched by their JSON
 * names.
 */
package pl.com.fenvovex.clockprogramer.nfc.manger;

import com.google.gson.Gson;

import pl.com.fenvovex.clockprogramer.model.DeviceModel;

public class DeviceModelTransformer {

    static DeviceModel fromShared(pl.com.fenvovex.clockprogramer.shared.model.DeviceModel model) {
        final Gson gson = new Gson();
        return gson.fromJson(gson.toJson(model), DeviceModel.class);
    }

    static pl.com.fenvovex.clockprogramer.shared.model.DeviceModel toShared(DeviceModel model) {
        final Gson gson = new Gson();
        return gson.fromJson(gson.toJson(model), pl.com.fenvovex.clockprogramer.shared.model.DeviceModel.class);
    }

}
