/*
 * Submits a product purchase. buildRequest sends the order serial, the price in cents, the
 * account's package name, the product ID and the purchase token, and errno 0 sets the result to
 * ok. orderInfo must be set before building, while accessToken is optional.
 */
package app.account.login;

import app.common.state.AccountManager;
import app.common.state.ApiRequest;
import app.common.state.Pair;

import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPayRequest extends ApiRequest<Void> {

	public String accessToken;
	public PayOrderInfo orderInfo;
	public String token;

	public ProductPayRequest(Context context, String url, AccountManager account) {
		super(context, url, account);
	}

	@Override
	public JSONObject buildRequest(AccountManager account)
			throws JSONException {
		JSONObject params = new JSONObject();
		if (accessToken != null) {
			params.put("AccessToken", accessToken);
		}
		params.put("PayID", "1604");
		params.put("CpOrderSerial", orderInfo.getCooperatorOrderSerial());
		// BankMoney is the order price in cents as a string; for example, 199 cents sends "199".
		params.put("BankMoney", String.valueOf(orderInfo.getTotalPriceCent()));
		params.put("PackageName", account.packageName);
		params.put("ProductId", orderInfo.getProductId());
		params.put("Token", token);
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
