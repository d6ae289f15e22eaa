/*
 * Keeps an offset between system time and trusted time, with diffTime equal to system minus real,
 * and real equal to system minus diffTime. For example, resetDiffTime(1000, 1300) gives a diff of
 * 300, and getRealTime(1500) then returns 1200.
 */
package net.zenvotro.winbeacon.attendance.clock;

public class VirtualClock {
    private long realTime;

    private long diffTime;

    public long getRealTime(long loseTime) {
        realTime = loseTime - diffTime;

        return realTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }

    public void resetDiffTime(long trueTime, long loseTime) {
        realTime = trueTime;
        diffTime = loseTime - realTime;
    }

    public long getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(long diffTime) {
        this.diffTime = diffTime;
    }

    // 调整时间:realBeforeTime为调整前的实际时间，loseAfterTime为调整后的系统时间
    public long adjustDiffTime(long realBeforeTime, long loseAfterTime) {
        resetDiffTime(realBeforeTime, loseAfterTime);

        // Right after re-anchoring, this returns realBeforeTime unchanged.
        return getRealTime(loseAfterTime);
    }

}
