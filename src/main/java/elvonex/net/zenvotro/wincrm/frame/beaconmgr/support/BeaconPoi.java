package elvonex.net.zenvotro.wincrm.frame.beaconmgr.support;

import java.io.Serializable;

/**
 * The place (POI) a beacon is set up at: its code and name, as 372/373 read them and 478 sends them.
 */
public class BeaconPoi implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
