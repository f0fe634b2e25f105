package com.lanlelin.billing;

/**
 * Constants shared with the Market billing service.
 */
public class Consts {

	/**
	 * Response codes sent by the billing service. The ordinal of each value is the numeric code,
	 * so the declaration order must not change.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Maps a numeric code to its value. Codes outside the known range map to RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}
}
