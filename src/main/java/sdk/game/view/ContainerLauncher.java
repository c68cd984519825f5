/*
 * Opens SDK pages inside BDContainerActivity. dispatchIntent must run first: it stamps a fixed
 * callback id on the intent, saves the intent and context, and maps function_code 10001 or 10002
 * to the float or announcement view. openView starts the container activity with sdk_view_id when
 * none is attached, or reuses the attached one. For the float view it then sets an
 * orientation-specific transition animation.
 */
package sdk.game.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import sdk.game.core.GameSdk;
import sdk.game.core.PlatformCallback;
import app.enums.SwitchMapHolder;
import app.res.SdkHelper;

import com.baidu.platform.ui.BDContainerActivity;

/**
 * 管理 SDK所有的View打开/关闭
 */
public final class ContainerLauncher {
    public Context context;
    public Intent intent; // intent，startActivity传来的
    public SwitchMapHolder viewController = new SwitchMapHolder();
    public BDContainerActivity containerActivity;

    /**
     * 打开页面内容
     *
     * @param viewType    页面类型
     */
    public void openView(ViewType viewType, Object data) {
        // intent and context come from dispatchIntent; before that call they are null.
        if (containerActivity == null) {
            intent.putExtra("sdk_view_id", viewType.code); // 默认的根据 view id 处理页面
            Bundle bundle = new Bundle();
            // An empty autologin entry is placed in a Bundle stored under the same key.
            bundle.putSerializable("bdp_autologin_info", null);
            intent.putExtra("bdp_autologin_info", bundle);
            context.startActivity(intent);
        }
        else{
            containerActivity.initView(viewType, null);
        }

        // 打开悬浮窗动画，切换过度动画
        if(context instanceof Activity && viewType == ViewType.VT_FloatView) {
            int orientation = context.getResources().getConfiguration().orientation;
            int enterAnim;
            int exitAnim;
            Activity activity;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity = (Activity) context;
                enterAnim = SdkHelper.resolveResourceId(context, "bd_pop_window_left_in", "anim");
                exitAnim = SdkHelper.resolveResourceId(context, "bd_pop_window_left_out", "anim");
                activity.overridePendingTransition(enterAnim, exitAnim);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity = (Activity) context;
                enterAnim = SdkHelper.resolveResourceId(context, "bd_pop_window_down_in", "anim");
                exitAnim = SdkHelper.resolveResourceId(context, "bd_pop_window_down_out", "anim");
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    /**
     * 记录 intent 与 context，并按 function_code 打开悬浮窗或公告页面
     */
    public void dispatchIntent(Context context, Intent intent, PlatformCallback callback) {
        // 固定的回调 id
        intent.putExtra("sdk_callback_id", -7396041530340802560L);
        // 保存当前 intent 与 context
        this.intent = intent;
        this.context = context;

        // A missing extra reads as 0, which falls outside the range below, so nothing opens.
        int functionCode = intent.getIntExtra("function_code", 0);

        // 悬浮窗与公告
        if (10000 < functionCode && functionCode < 10100) {
            if (functionCode == 10001) {
                // Goes through the singleton's containerManager, not necessarily this object. That
                // is the same launcher only when dispatchIntent was called on GameSdk's instance.
                GameSdk.getInstance().containerManager.openView(ViewType.VT_FloatView, null);
            } else if (functionCode == 10002) {
                GameSdk.getInstance().containerManager.openView(ViewType.VT_AnnounceView, null);
            }
        }
    }
}
