/*
 * Table and column names for the province and city tables, with full projections for each. SOURCE
 * tags each row with the area file it came from.
 */
package net.zenvotro.winbase.areas;

import android.provider.BaseColumns;

public interface AreaColumns extends BaseColumns {
	public static final String PROVINCE_TABLE_NAME = "ProvinceTable";
	public static final String CITY_TABLE_NAME = "CitiesTable";
	public static final String SOURCE = "source";
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String PINYIN = "pinyin";
	/**
	 * Used only in the city table, where it holds the province code.
	 */
	public static final String PROVINCE = "province";
	public static final String[] ALL_PROVINCE_COLUMNS = new String[] {
			AreaColumns._ID,
			AreaColumns.CODE,
			AreaColumns.NAME,
			AreaColumns.PINYIN,
			AreaColumns.SOURCE
	};
	public static final String[] ALL_CITY_COLUMNS = new String[] {
			AreaColumns._ID,
			AreaColumns.CODE,
			AreaColumns.NAME,
			AreaColumns.PROVINCE,
			AreaColumns.PINYIN,
			AreaColumns.SOURCE
	};
}
