/*
 * Builds the register-by-phone view for a parent page. The constructor inflates the layout with
 * the parent's context and attaches this object as the click handler of the register button, whose
 * onClick does nothing. The boolean and callback arguments are not kept.
 */
package account.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.ui.base.PageController;
import app.res.SdkHelper;

public class RegPhoneController implements View.OnClickListener {
    public View view;
    public Context context;
    public Button regButton;
    public PageController parent;

    public RegPhoneController(PageController parent, boolean accountInfo, ControllerCallback callback) {
        this.parent = parent;
        initView();
    }

    /**
     * Must run after parent is assigned, since the context comes from it.
     */
    public final void initView() {
        this.context = this.parent.getContext();
        this.view = LayoutInflater.from(this.context).inflate(SdkHelper.resolveResourceId(this.context, "bdp_view_controller_account_visitor_bind_bd_regphone", "layout"), null);
        this.regButton = (Button) this.view.findViewById(SdkHelper.resolveResourceId(this.context, "btnReg", "id"));
        this.regButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }
}
