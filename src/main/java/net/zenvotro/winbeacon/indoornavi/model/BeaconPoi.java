package net.zenvotro.winbeacon.indoornavi.model;

/**
 * Point of interest a beacon is placed at.
 */
public class BeaconPoi {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
