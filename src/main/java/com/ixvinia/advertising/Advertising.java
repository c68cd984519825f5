/*
 * Contract each ad network adapter implements, so TrxqAdvertising can initialise it, attach an
 * activity, and forward load and show requests.
 */
package com.ixvinia.advertising;

import android.app.Activity;
import android.app.Application;

public interface Advertising {
    String getFlag();

    void Init(Application app);

    void onCreate(Activity activity);

    void LoadAd(String type, String id, String name, String jsonValue);

    void ShowAd(String type, String id, String name,String jsonValue);
}
