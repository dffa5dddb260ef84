package cn.com.ralvilix.network;

/**
 * 测速结果通知器
 */
public interface ProbeListener {

    /**
     * 当测速结果出来时执行
     *
     * @param index 服务器的内部编号
     * @param time 消耗的时间，失败为5000
     */
    void onProbeResult(int index, int time);
}
