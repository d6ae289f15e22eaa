package net.zenvotro.winbeacon.sdk;

/**
 * Beacon的查找变化监听处理接口
 *
 */
public interface WinBeaconListener {

    /**
     * 精度变化后的处理
     *
     * @param oldBeacon 原始Beacon
     * @param newBeacon 新的Beacon
     */
    public void onChanged(WinBeacon oldBeacon, WinBeacon newBeacon);

    /**
     * 当发现Beacon后的处理
     *
     * @param beacon Beacon
     */
    public void onFound(WinBeacon beacon);

    /**
     * 当发现距离的最近变化的处理
     *
     * @param oldNearestBeacon 原最近Beacon
     * @param newNearestBeacon 新的最近Beacon
     */
    public void onNearestChanged(WinBeacon oldNearestBeacon, WinBeacon newNearestBeacon);

    /**
     * 当发现丢失信号后的处理
     *
     * @param beacon Beacon
     */
    public void onLost(WinBeacon beacon);
}
