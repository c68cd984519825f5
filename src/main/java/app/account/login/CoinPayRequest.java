/*
 * Builds a coin payment order from a PayOrderInfo and reports ok when errno is 0. Most payment
 * fields are fixed strings, and the amount and user id are each sent twice. orderInfo must be set
 * before the request is built, because buildRequest dereferences it.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.Pair;

import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinPayRequest extends ApiRequest<Void> {

	public String accessToken;
	public PayOrderInfo orderInfo;

	public CoinPayRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();
		// A null access token leaves the key out of the request instead of sending it.
		if (accessToken != null) {
			params.put("AccessToken", accessToken);
		}
		params.put("PayType", "10008");
		params.put("PayID", "1604");
		params.put("CooperatorOrderSerial", orderInfo.getCooperatorOrderSerial());
		params.put("MerchandiseName", "金币");
		// TotalAmount and BankAmount carry the same price in cents as strings; for example, a
		// price of 600 cents sends "600" in both.
		params.put("TotalAmount", String.valueOf(orderInfo.getTotalPriceCent()));
		params.put("BankAmount", String.valueOf(orderInfo.getTotalPriceCent()));
		params.put("CpRate", "1");
		params.put("CpUid", String.valueOf(orderInfo.getCpUid()));
		params.put("Uid", String.valueOf(orderInfo.getCpUid()));
		params.put("ActionInfo", "");
		params.put("MergePayment", "");
		params.put("CallbackURL", "");
		params.put("CurrencyCode", orderInfo.getCurrencyCode());
		params.put("ExtInfo", orderInfo.getExtInfo());
		return params;
	}

	@Override
	public boolean handleResponse(AccountManager account, int errno,
			Pair<String, Void> result, JSONObject joResponse) {
		if (errno == 0) {
			result.first = "ok";
		}
		return true;
	}
}
