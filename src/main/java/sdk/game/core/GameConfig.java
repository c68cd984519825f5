/*
 * Mutable holder for the game's init settings, filled field by field by the caller; Mode pairs
 * each run mode with an int code.
 */
package sdk.game.core;

/**
 * 游戏初始化时给的配置（应用 id 与 key、模式、广告开关、横竖屏）
 */
public class GameConfig {
    public enum Mode {
        ONLINE(0),
        SINGLE(1);

        /**
         * ONLINE carries 0 and SINGLE carries 1; callers read the number from this field.
         */
        public final int code;

        private Mode(int code) {
            this.code = code;
        }
    }
    public String appKey;
    public Mode mode;
    /**
     * GameSdk.isLandscape decides from this field. FloatWindowFetcher sends it as
     * orientation.
     */
    public int orientation = 0; // 不为0时 isLandscape() 返回 true
    public boolean adsEnabled;
    public String appId;
}
