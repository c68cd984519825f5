/*
 * Stops the held BDPlatformService whenever it is called, ignoring the result code, message and
 * extra, so any outcome ends the service.
 */
package app.account.auth;

import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.ICallback;

/**
 * 带一个stopService回调的ICallback
 */
public class ServiceStopCallback implements ICallback<Void> {
    public final BDPlatformService service;

    public ServiceStopCallback(BDPlatformService service) {
        this.service = service;
    }

    @Override
    public void onCallback(int resultCode, String resultMsg, Void extra) {
        service.stopSelf();
    }
}
