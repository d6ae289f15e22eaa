/*
 * Serializable holder of six point figures, each marked with JsonColumn, with no logic of its own.
 * The values stay strings, so callers parse them before doing arithmetic.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.io.Serializable;

import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M112Result implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@JsonColumn
	public String point;

	@JsonColumn
	public String lastmonth;
	
	@JsonColumn
	public String curmonthnewpoint;
	
	@JsonColumn
	public String curmonthusedpoint;
	
	@JsonColumn
	public String curmonthexpirepoint;
	
	@JsonColumn
	public String monthexpirepointafter90;

}
