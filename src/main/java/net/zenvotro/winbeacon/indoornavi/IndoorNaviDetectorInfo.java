package net.zenvotro.winbeacon.indoornavi;

/**
 * Request state and fetched content of one detected beacon.
 */
public class IndoorNaviDetectorInfo {

    /**
     * True while the beacon's content is being fetched.
     */
    private boolean requesting;

    private String title;

    private String message;

    private String bgMessage;

    private String treecode;

    private String imageUrl;

    /**
     * Seconds to wait after a press before the content shows again; -1 shows it every time.
     */
    private long interval = -1;

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBgMessage() {
        return bgMessage;
    }

    public void setBgMessage(String bgMessage) {
        this.bgMessage = bgMessage;
    }

    public String getTreecode() {
        return treecode;
    }

    public void setTreecode(String treecode) {
        this.treecode = treecode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
