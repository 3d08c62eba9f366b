/*
 * Holds the numeric ids that AdReporter passes to RemoteLogger.log for load, award, show, error
 * and click records, plus a GameEvent enum of named game events. The id fields are public, static
 * and not final, so any code can reassign them and change the ids sent from then on.
 */
package app.analytics;

public class EventCodes {
    /**
     * AdReporter's adEmpty and adClosed send no record, so no id here belongs to those calls.
     */
    public static int adLoadCode = 2008;
    public static int adAwardCode = 2003;
    public static int adShowCode = 2004;
    public static int adErrorCode = 2005;
    public static int adClickCode = 2010;

    /**
     * 常用埋点
     */
    public enum GameEvent {
        /**
         * 未知
         */
        EVENT_UNKNOW,

        EVENT_ADD_AMOUNT,
        EVENT_ADD_QUAN,
        /**
         * 广告完成
         */
        EVENT_AD_FINISH,
        EVENT_DP_CLOSE,
        /**
         * 获得物品
         */
        EVENT_GAIN_ITEMS,
        EVENT_SHOW_FREE_RD,
        EVENT_UNLOCK_DP,
        /**
         * 关闭警告界面
         */
        EVENT_CLOSE_ALERT,
        /**
         * 刷新界面
         */
        EVENT_REFRESH_VIEW,
        /**
         * 任务进度
         */
        EVENT_TASK_PROGRESS,
        EVENT_GOTO_SEEDP,
        EVENT_SHOW_CWD_HIS,
        /**
         * 进入游戏
         */
        EVENT_ENTER_GAME,
        /**
         * 网络错误
         */
        EVENT_NET_ERROR,
        /**
         * 显示警告界面
         */
        EVENT_SHOW_ALERT,
    }
}
