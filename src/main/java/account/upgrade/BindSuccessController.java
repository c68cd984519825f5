/*
 * Shows the page that confirms a finished phone bind. createView inflates the layout, reads the
 * phone number and area code from savedState and finds the two views. onViewCreated then fills in
 * the phone text and wires the confirm button. The button calls host.destroy() instead of popping
 * only this page.
 */
package account.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.base.PageController;
import app.ui.base.PageStack;
import app.res.SdkHelper;

public class BindSuccessController extends PageController {

    /**
     * Set to this in createView and read by the click listener inside onViewCreated.
     */
    public BindSuccessController controller;
    public Button confirmButton;
    public String phoneAreaCode;
    public String phoneNumber;
    public TextView phoneText;

    public BindSuccessController(PageStack pageStack) {
        super(pageStack);
    }

    @Override
    public View createView(Activity activity) {
        controller = this;
        View view = LayoutInflater.from(activity).inflate(SdkHelper.resolveResourceId(getContext(), "bdp_view_controller_code_bind_success", "layout"), null);
        // savedState must be non-null here. A missing phoneNum or phoneAreaCode key gives null,
        // which the text below shows as "null".
        Bundle bundle = this.savedState;
        phoneNumber = bundle.getString("phoneNum");
        phoneAreaCode = bundle.getString("phoneAreaCode");
        phoneText = (TextView) view.findViewById(SdkHelper.resolveResourceId(getContext(), "tv_phone", "id"));
        confirmButton = (Button) view.findViewById(SdkHelper.resolveResourceId(getContext(), "btn_confirm", "id"));
        return view;
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        // Example: area code "+1" and number "5550100" display as "+1 5550100".
        phoneText.setText(phoneAreaCode + " " + phoneNumber);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.host.destroy();
            }
        });
    }
}
