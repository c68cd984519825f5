/*
 * Collects a six-character verification code through a single EditText and displays it one
 * character per TextView cell. Typed or pasted text is moved from the EditText into the codes list
 * and the EditText is emptied. A delete key press removes the last entry. Every change goes
 * through showCode, which redraws the six cells and then reports to the OnInputListener: onSucess
 * with the joined code once six entries exist, onInput otherwise. The constructors call loadView,
 * which inflates the layout into this view, finds the views and then installs the listeners.
 */
package com.baidu.platformsdk.widget;

import app.res.SdkHelper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 六位手机验证码输入布局
 */
public class PhoneCodeLayout extends RelativeLayout {
    private Context context;

    private TextView tv_code1;
    private TextView tv_code2;
    private TextView tv_code3;
    private TextView tv_code4;
    private TextView tv_code5;
    private TextView tv_code6;
    private EditText et_code;

    private InputMethodManager imm;

    private OnInputListener onInputListener;

    private List<String> codes = new ArrayList<>();

    public PhoneCodeLayout(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public PhoneCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    /**
     * 返回输入的值
     */
    private void callBack() {
        if (onInputListener == null) {
            return;
        }

        // Exactly six entries count as complete. The input paths cap the list at six, so any
        // smaller size reports progress through onInput.
        if (codes.size() == 6) {
            onInputListener.onSucess(getPhoneCode());
        } else {
            onInputListener.onInput();
        }
    }

    private void initEvent() {
        // 输入
        et_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {

                    // 清空,规避同一字数
                    et_code.setText("");

                    if (codes.size() >= 6) {
                        return;
                    }
                    String input = s.toString().trim();
                    if (input.length() >= 6) {
                        // 一次输入多个字符,拆分字符串
                        List<String> chars = Arrays.asList(input.substring(0, 6).split(""));
                        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                        // that later add and remove calls can change. Any entries already in codes
                        // are replaced; for example, pasting 123456789 yields the cells 1 through
                        // 6.
                        codes = new ArrayList<>(chars);

                        // 过滤多输出一个空字符串
                        if (codes != null && codes.size() > 6) {
                            // If split yields a leading empty element, the list has seven entries,
                            // and dropping index 0 leaves the six characters.
                            codes.remove(0);
                        }
                    } else {
                        // Two to five characters at once take one cell each, up to six.
                        for (char c : input.toCharArray()) {
                            // Example: with four entries and the input 789, the 7 and 8 are added
                            // and the 9 is dropped.
                            if (codes.size() < 6) {
                                codes.add(String.valueOf(c));
                            }
                        }
                    }
                    showCode();
                }
            }

        });

        // 删除
        et_code.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (codes == null) {
                    return false;
                }

                // Only the key-down of a delete press, with entries left, removes one entry and
                // consumes the event. Otherwise false lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        return true;
                    }
                }
                return false;
            }

        });

        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                hideSoftInput();
                return true;
            }

        });

    }

    private void initView(View view) {
        tv_code1 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_one"));
        tv_code2 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_two"));
        tv_code3 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_three"));
        tv_code4 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_four"));
        tv_code5 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_five"));
        tv_code6 = (TextView) view.findViewById(SdkHelper.getViewId(context,
                "tv_code_six"));
        et_code = (EditText) view.findViewById(SdkHelper.getViewId(context,
                "et_code"));
        et_code.requestFocus();
        // 禁用长按
        et_code.setLongClickable(false);
    }

    /**
     * 获取输入的code
     */
    public String getPhoneCode() {
        StringBuilder sb = new StringBuilder();
        for (String s : codes) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 加载view
     */
    private void loadView() {
        imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Passing this as the root attaches the inflated layout to this RelativeLayout, so view is
        // this layout and the lookups search its children.
        View view = LayoutInflater.from(context).inflate(
                SdkHelper.getLayoutId(context, "bdp_phone_code_six"), this);

        initView(view);
        // initEvent runs after initView because it attaches listeners to et_code, which initView
        // assigns.
        initEvent();
    }

    public void hideSoftInput() {
        // 隐藏软键盘
        if (imm != null && et_code.isFocused()) {
            imm.hideSoftInputFromWindow(et_code.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    private void showCode() {
        // Cells past the current size show an empty string, so shrinking the list after a delete
        // blanks the trailing cells.
        String one = codes.size() >= 1 ? codes.get(0) : "";
        String two = codes.size() >= 2 ? codes.get(1) : "";
        String three = codes.size() >= 3 ? codes.get(2) : "";
        String four = codes.size() >= 4 ? codes.get(3) : "";
        String five = codes.size() >= 5 ? codes.get(4) : "";
        String six = codes.size() >= 6 ? codes.get(5) : "";
        tv_code1.setText(one);
        tv_code2.setText(two);
        tv_code3.setText(three);
        tv_code4.setText(four);
        tv_code5.setText(five);
        tv_code6.setText(six);
        // callBack runs after the cells are updated, so the listener sees a display that already
        // matches codes.
        callBack();
    }

    public void showEmptyCode() {
        tv_code1.setText("");
        tv_code2.setText("");
        tv_code3.setText("");
        tv_code4.setText("");
        tv_code5.setText("");
        tv_code6.setText("");
        // Clearing et_code re-enters afterTextChanged with empty text, which is ignored. No
        // listener callback is made for the reset.
        codes.clear();
        et_code.setText("");
    }

    public void showSoftInput() {
        // 弹出软件盘
        if (imm != null && et_code != null) {
            et_code.postDelayed(new Runnable() {

                @Override
                public void run() {
                    imm.showSoftInput(et_code, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 1500);
        }
    }

    public interface OnInputListener {
        /**
         * Receives the six-character code joined by getPhoneCode. onInput is called for every
         * other change, including deletions.
         */
        void onSucess(String code);

        void onInput();
    }

}
