/*
 * Holds one value with an int type tag. The getters cast without checking the tag, so the wrong
 * getter throws ClassCastException, and `getInt` on a null value throws on unboxing.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

public class MetaData {
	private Object mValue;
	private int mValueType;
	
	public final static int VALUE_TYPE_INT = 0;
	public final static int VALUE_TYPE_STRING = 1;
	public final static int VALUE_TYPE_FLOAT = 2;
	
	public MetaData(int valueType, Object value) {
		this.mValueType = valueType;
		mValue = value;
	}
	
	public int getInt() {
		return (Integer) mValue;
	}
	
	public String getString() {
		return (String) mValue;
	}
	
	public Float getFloat() {
		return (Float) mValue;
	}
	
	public int getValueType() {
		return mValueType;
	}
}
