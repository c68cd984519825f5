package sdk.game.view;

/**
 * 页面类型，code 作为 sdk_view_id 传给 ContainerActivity
 */
public enum ViewType {
    VT_FloatView(0x134), // 308 悬浮窗界面
    VT_AnnounceView(0x135), // 309 公告界面

    VT_BDUserLoginView(0x65), // 101 登录
    VT_BDUserRegisterView(0x6f), // 111 注册
    VT_BDForgetPswView(0x70), // 112 找回密码
    VT_BDFixPswView(0x71), // 113 修改密码
    VT_BDBindPhoneView(0x72), // 114 绑定手机
    VT_BDUpgradeView(0x76), // 118 升级
    VT_BDBindLoginView(0x77), // 119 绑定登录
    VT_BD91ForgetPsw(0x73), // 115 91找回密码
    VT_BDTYEPLAYERVIEW(0x74), // 116
    VT_BD91FIXPSW(0x75), // 117 91修改密码
    VT_BDExtendView(0x78); // 120 拓展

    private ViewType(int code) {
        this.code = code;
    }

    /**
     * Sent as sdk_view_id. Codes don't follow declaration order, so map by code, never by
     * ordinal().
     */
    public final int code;
}
