/*
 * Holds the boy and girl weight and height ranges for one month value, chosen once in the
 * constructor from a fixed table for months 0 to 12. After that the object is only read through
 * its getters, and with no setters its values never change after construction.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.model;

public class StandardInfo {
	/**
	 * Stores the constructor argument exactly as given, even when it lies outside the table's 0 to
	 * 12 range.
	 */
	private int mMonth = 0;						// 月
	private float mBoyMaxWeight = 0;			// 男生最大体重标准
	private float mBoyMinWeight = 0;			// 男生最小体重标准
	private float mGirlMaxWeight = 0;			// 女生最大体重标准
	private float mGirlMinWeight = 0;			// 女生最小体重标准
	private float mBoyMaxHeight = 0;			// 男生最大身高标准
	private float mBoyMinHeight = 0;			// 男生最小身高标准
	private float mGirlMaxHeight = 0;			// 女生最大身高标准
	private float mGirlMinHeight = 0;			// 女生最小身高标准

	/**
	 * Each case sets all eight fields. A month outside 0 to 12 matches no case, so every range
	 * field keeps its initial 0 while getMonth still returns the argument; for example, new
	 * StandardInfo(13) gives 0 from all eight range getters.
	 */
	public StandardInfo(int month) {
		mMonth = month;//得到月
		switch (month) {//根据月为哪月决定身高的标准。
		// In every case each max is above its min and each boy value is above the matching girl
		// value. Every value also grows from one month to the next. For example, the boy minimum
		// weight goes 2.93, 3.99, 5.05 for months 0, 1 and 2.
		case 0:
			mBoyMaxWeight = 3.73f;//设置最大体重
			mBoyMinWeight = 2.93f;//设置最小体重
			mGirlMaxWeight = 3.63f;//设置女孩最大体重
			mGirlMinWeight = 2.85f;//设置女孩最小体重

			mBoyMaxHeight = 52.2f;//设置男生最大身高
			mBoyMinHeight = 48.6f;//设置男生的最小身高
			mGirlMaxHeight = 51.4f;//设置女生最大身高
			mGirlMinHeight = 48.0f;//设置女生最小身高
			break;
		case 1:
			// Example for month 1: boys' weight must fall between 3.99 and 5.07, a span of 1.08,
			// and girls' weight between 3.74 and 4.74, a span of 1.00.
			mBoyMaxWeight = 5.07f;
			mBoyMinWeight = 3.99f;
			mGirlMaxWeight = 4.74f;
			mGirlMinWeight = 3.74f;

			mBoyMaxHeight = 56.9f;
			mBoyMinHeight = 52.7f;
			mGirlMaxHeight = 55.7f;
			mGirlMinHeight = 51.7f;
			break;
		case 2:
			mBoyMaxWeight = 6.38f;
			mBoyMinWeight = 5.05f;
			mGirlMaxWeight = 5.86f;
			mGirlMinWeight = 4.65f;

			mBoyMaxHeight = 61.0f;
			mBoyMinHeight = 56.5f;
			mGirlMaxHeight = 59.6f;
			mGirlMinHeight = 55.3f;
			break;
		case 3:
			mBoyMaxWeight = 7.51f;
			mBoyMinWeight = 5.97f;
			mGirlMaxWeight = 6.87f;
			mGirlMinWeight = 5.47f;

			mBoyMaxHeight = 64.3f;
			mBoyMinHeight = 59.7f;
			mGirlMaxHeight = 62.8f;
			mGirlMinHeight = 58.4f;
			break;
		case 4:
			mBoyMaxWeight = 8.34f;
			mBoyMinWeight = 6.64f;
			mGirlMaxWeight = 7.65f;
			mGirlMinWeight = 6.11f;

			mBoyMaxHeight = 66.9f;
			mBoyMinHeight = 62.3f;
			mGirlMaxHeight = 65.4f;
			mGirlMinHeight = 61.0f;
			break;
		case 5:
			mBoyMaxWeight = 8.95f;
			mBoyMinWeight = 7.14f;
			mGirlMaxWeight = 8.23f;
			mGirlMinWeight = 6.59f;

			mBoyMaxHeight = 69.1f;
			mBoyMinHeight = 64.4f;
			mGirlMaxHeight = 67.4f;
			mGirlMinHeight = 62.9f;
			break;
		case 6:
			mBoyMaxWeight = 9.41f;
			mBoyMinWeight = 7.51f;
			mGirlMaxWeight = 8.68f;
			mGirlMinWeight = 6.96f;

			mBoyMaxHeight = 70.8f;
			mBoyMinHeight = 66.0f;
			mGirlMaxHeight = 69.1f;
			mGirlMinHeight = 64.5f;
			break;
		case 7:
			mBoyMaxWeight = 9.79f;
			mBoyMinWeight = 7.83f;
			mGirlMaxWeight = 9.06f;
			mGirlMinWeight = 7.28f;

			mBoyMaxHeight = 72.3f;
			mBoyMinHeight = 67.4f;
			mGirlMaxHeight = 70.6f;
			mGirlMinHeight = 65.9f;
			break;
		case 8:
			mBoyMaxWeight = 10.11f;
			mBoyMinWeight = 8.09f;
			mGirlMaxWeight = 9.39f;
			mGirlMinWeight = 7.55f;

			mBoyMaxHeight = 73.7f;
			mBoyMinHeight = 68.7f;
			mGirlMaxHeight = 72.1f;
			mGirlMinHeight = 67.2f;
			break;
		case 9:
			mBoyMaxWeight = 10.42f;
			mBoyMinWeight = 8.35f;
			mGirlMaxWeight = 9.7f;
			mGirlMinWeight = 7.81f;

			mBoyMaxHeight = 75.2f;
			mBoyMinHeight = 70.1f;
			mGirlMaxHeight = 73.6f;
			mGirlMinHeight = 68.5f;
			break;
		case 10:
			mBoyMaxWeight = 10.71f;
			mBoyMinWeight = 8.58f;
			mGirlMaxWeight = 9.98f;
			mGirlMinWeight = 8.03f;

			mBoyMaxHeight = 76.6f;
			mBoyMinHeight = 71.5f;
			mGirlMaxHeight = 75.0f;
			mGirlMinHeight = 69.8f;
			break;
		case 11:
			mBoyMaxWeight = 10.98f;
			mBoyMinWeight = 8.8f;
			mGirlMaxWeight = 10.24f;
			mGirlMinWeight = 8.25f;

			mBoyMaxHeight = 78.0f;
			mBoyMinHeight = 72.7f;
			mGirlMaxHeight = 76.4f;
			mGirlMinHeight = 71.1f;
			break;
		// Month 12 is the last row. Any larger month leaves the ranges at zero, so a caller
		// comparing a measurement against them would see a min and max that are both 0.
		case 12:
			mBoyMaxWeight = 11.23f;
			mBoyMinWeight = 9.0f;
			mGirlMaxWeight = 10.48f;
			mGirlMinWeight = 8.45f;

			mBoyMaxHeight = 79.3f;
			mBoyMinHeight = 73.8f;
			mGirlMaxHeight = 77.7f;
			mGirlMinHeight = 72.3f;
			break;
		}
	}

	//得到月
	public int getMonth() {
		return mMonth;
	}

	//得到男生最大身高
	public float getBoysMaxHeight() {
		// Every getter returns its field untouched, with no clamping or fallback, so the
		// out-of-range behaviour from the constructor reaches callers directly.
		return mBoyMaxHeight;
	}

	//得到男生最小身高
	public float getBoysMinHeight() {
		return mBoyMinHeight;
	}

	//得到男生最大体重
	public float getBoysMaxWeight() {
		return mBoyMaxWeight;
	}

	//得到男生最小体重
	public float getBoysMinWeight() {
		return mBoyMinWeight;
	}

	//得到女生最大身高
	public float getGirlsMaxHeight() {
		return mGirlMaxHeight;
	}

	//得到女生最小身高
	public float getGirlsMinHeight() {
		return mGirlMinHeight;
	}

	//得到女生最大体重
	public float getGirlsMaxWeight() {
		return mGirlMaxWeight;
	}

	//得到女生最小体重
	public float getGirlsMinWeight() {
		return mGirlMinWeight;
	}
}
