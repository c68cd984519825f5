/*
 * A TextView used as a dial-code picker. setListData picks a default country from the device
 * locale, falling back to the first list entry. It shows "name（+code）", stores "+code", and makes
 * a click open a CountryListDialog backed by BdpLoginSpinnerAdapter. Picking an entry with a
 * non-empty dialCode updates the text and code and dismisses the dialog. The dialog is cached in
 * the dialog field and cleared on dismiss, so the next click builds a new one.
 */
package com.baidu.platformsdk.widget;

import app.account.model.CountryInfo;
import app.res.SdkHelper;
import platform.util.MessageUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class BdpLoginSpinner extends TextView {
    private static final String TAG = "MySpinner";
    private Context context;
    private ArrayList<CountryInfo> listData = new ArrayList<>();
    private Map<String, CountryInfo> countryMap = null;
    /**
     * Stays "+86" until setListData finds a country.
     */
    private String countryCode = "+86";
    private BdpLoginSpinnerAdapter adapter;
    private  Dialog dialog;
    private BdpLoginSpinner instance;
    private LinearLayout linearLayout;


    public void setListData(ArrayList<CountryInfo> listData,Map<String, CountryInfo> countryMap){
        this.listData = listData;

        // The adapter shares the listData reference, so the dialog shows exactly this list.
        adapter = new BdpLoginSpinnerAdapter(context, listData);

        String country = Locale.getDefault().getCountry();
        // With a null map the method stops after the toast: text and code keep their previous
        // values and no click listener is set, so the dialog cannot open.
        if (countryMap == null) {
            MessageUtil.showToast(context, "Country Code xml parse error!");
            return;
        }
        // 若没有找到相应国家，使用列表中的第一项
        CountryInfo countryInfo = null;

        String message = "Default Country: " + country;
        // The key is the locale's country code, for example "US".
        countryInfo = countryMap.get(country);
        if (countryInfo == null)
            countryInfo = listData.get(0);

        this.setText(countryInfo.name +"（+" + countryInfo.dialCode + "）");
        // For example, dialCode "44" stores "+44", which getCountryCode returns.
        setCountryCode( "+"+countryInfo.dialCode);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(v);
            }
        });
    }

    public void showDialog( View view) {
        if (dialog == null) {
            // The style is looked up by name at runtime; the dialog is created only on the first
            // click after each dismiss.
            dialog = new CountryListDialog(context,context.getResources().getIdentifier("bdp_dialog_style_fullscreen_no_ani",
                    "style", context.getPackageName()));
        }
        dialog.show();
    }

    public BdpLoginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.instance=this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    public  class CountryListDialog extends Dialog {
        private ListView listView;
        private  Context context;

        public CountryListDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }
        @Override
        public void dismiss() {
            super.dismiss();
            // Clearing the outer cache makes showDialog build a fresh dialog next time, while the
            // adapter instance is reused.
            dialog = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(SdkHelper.getLayoutId(BdpLoginSpinner.this.context,"bdp_spinner_dialog"));
            listView = (ListView) findViewById(SdkHelper.getViewId(BdpLoginSpinner.this.context, "login_lv_pop"));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with an empty dialCode cannot be selected; the adapter draws them bold
                    // on a tinted background.
                    if (!TextUtils.isEmpty(listData.get(position).dialCode)) {
                        // instance is this spinner, so the chosen row's text and code replace the
                        // current ones.
                        instance.setText(listData.get(position).name +"（+" + listData.get(position).dialCode + "）");
                        setCountryCode( "+"+listData.get(position).dialCode);
                        dialog.dismiss();
                    }
                }
            });

        }

        @Override
        public void show() {
            super.show();
            Window dialogWindow = this.getWindow();

            DisplayMetrics displayMetrics =  this.context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // The width is fixed at 320dp, and the height is 90% of the screen height; for
            // example, a 2000px-tall screen gives 1800px. Both are applied after super.show.
            lp.width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,320,getResources().getDisplayMetrics());
            lp.height = (int)(displayMetrics.heightPixels *0.9);

            dialogWindow.setAttributes(lp);
        }
    }
}
