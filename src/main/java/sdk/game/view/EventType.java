package sdk.game.view;

public enum EventType {
    ET_BackToLastView, // 返回上一页
    ET_LoadFailedByNetwork, // 网络连接异常
    ET_LoadFailedByNeedLogin, // 需要登录
    ET_LoadFailedByTimeOut, // 请求超时
    /**
     * Covers load failures not matched by the three specific causes.
     */
    ET_LoadFailedByOther;
}
