package elsavio;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's pay JSON: {"ClassName": the SDK class, "OrderId", "Fee", "ProductNum"}. A missing
 * key, or a text that is no JSON, leaves that value empty.
 */
public class ThirdPayData {

	public static ThirdPayData mThirdPayData = new ThirdPayData();

	private String mClassName = "";
	private String mOrderId = "";
	private String mFee = "";
	private String mProductNum = "";

	public void getPayInfo(String json) {
		JSONObject item = new JSONObject();
		try {
			item = new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			Log.d("ThirdPayData", String.valueOf(e));
		}
		mClassName = item.optString("ClassName");
		mOrderId = item.optString("OrderId");
		mFee = item.optString("Fee");
		mProductNum = item.optString("ProductNum");
	}

	public String getClassName() {
		return mClassName;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getFee() {
		return mFee;
	}

	public String getProductNum() {
		return mProductNum;
	}
}
