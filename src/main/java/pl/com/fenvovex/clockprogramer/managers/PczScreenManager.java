/*
 * Navigation contract the host activity must implement for PczBaseFragment, extending
 * ScreenManager with close requests, astronomy search navigation and switching NFC writing on or
 * off.
 */
package pl.com.fenvovex.clockprogramer.managers;

import pl.melraro.managers.fragmentsswapper.PopParams;
import pl.melraro.managers.fragmentsswapper.ScreenManager;
import pl.melraro.managers.fragmentsswapper.SwapParams;

public interface PczScreenManager extends ScreenManager {
    void onCloseRequested(PopParams params);
    void onAstronomySearch(SwapParams swapParams, boolean showList);
    void onSetWriteNfc(boolean onOff);

}
