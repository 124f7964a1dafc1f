/*
 * Sends user-account requests to one fixed endpoint, each as an HTTP GET that carries all its
 * parameters in request headers, with the UserMember-Action header choosing the operation. Callers
 * get the single shared instance from getInstance and call one method per operation. The methods
 * share no fields: each one opens, configures, sends and disconnects its own connection in local
 * variables. Every method returns the string ResponseReader produces for a 200 response and null
 * otherwise, catching and logging exceptions instead of passing them on. Some header values are
 * URL-encoded as UTF-8 and others go out raw, and several methods also return null when
 * disconnecting fails.
 */
package com.solravik.net;

import com.solravik.util.DebugLog2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * All request state lives in local variables, so calls never pass data to each other through this
 * object.
 */
public class UserMemberNet {

	/**
	 * Stays null until the first getInstance call, then holds the one instance for the life of the
	 * class.
	 */
	private static UserMemberNet userMemberNet;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private UserMemberNet() {
	}

	/**
	 * synchronized makes the null check and the assignment one step, so two threads calling this
	 * first at the same moment cannot each create an instance.
	 */
	public static synchronized UserMemberNet getInstance() {
		if (userMemberNet == null) {
			userMemberNet = new UserMemberNet();
		}
		return userMemberNet;
	}

	/**
	 * 找回密码
	 * 
	 * @param phone
	 * 
	 * @return
	 */
	public String retrievePassword(String phone) {
		// Declared outside the try so the finally block can reach it; it stays null if building
		// the URL or opening the connection fails.
		HttpURLConnection connection = null;
		// Stays null unless a 200 response is read, so null is what the caller sees for every kind
		// of failure.
		String result = null;
		try {
			// Every method targets this same address; only the UserMember-Action header tells the
			// operations apart.
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// 25 * 1000 = 25000 ms, a 25-second limit on establishing the connection only; no read
			// timeout is set, so reading the response uses the connection's default.
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "getPwd");
			// The phone value is sent raw, so whatever characters it holds go into the header
			// unchanged.
			connection.setRequestProperty("GetPwd-Phone", phone);
			// All headers must be set before this point, because setRequestProperty throws
			// IllegalStateException once the connection is made.
			connection.connect();

			// Only status 200 counts; any other code, such as 201 or 404, skips ResponseReader and
			// leaves result null.
			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				// The first argument is null here and in every other method; whatever string comes
				// back becomes the return value.
				result = ResponseReader.getInstance().readResponse(null, connection);
				// If readResponse returned null, toString throws a NullPointerException that the
				// generic catch logs, and the method still returns null.
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			// Covers connect, timeout and read failures; both catch branches only log, so no
			// exception reaches the caller.
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			// Catches every other exception, such as runtime exceptions from any step, with the
			// same log-only handling.
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			// Runs on every path, so the connection is disconnected whether or not the request
			// succeeded.
			try {
				// The null check covers failures that happen before openConnection returns.
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				// A failed disconnect is only logged here, and the result already read is still
				// returned.
				DebugLog2.logDebug("UserMemberNet->", en.toString());
			}
		}
		// The response string, or null for a non-200 status or any caught exception.
		return result;
	}

	/**
	 * 获取用户分享分红收入详情
	 * 
	 * @param restCard
	 * @param pageindex
	 * 
	 * @return
	 */
	public String getBonusDetail(String restCard, int pageindex) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "usersBonusDetail");
			// The restcard value goes out raw, without URL encoding.
			connection.setRequestProperty("UsersBonusDetail-Restcard", restCard);
			// Concatenating with "" turns the int into its decimal text, so 3 becomes "3"; there
			// is no range check, so 0 or negative values are sent as they are.
			connection.setRequestProperty("UsersBonusDetail-PageIndex", "" + pageindex);
			// The page size is fixed at "20" and cannot be chosen by the caller.
			connection.setRequestProperty("UsersBonusDetail-PageSize", "20");
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// Unlike retrievePassword, a failed disconnect here discards a result already
				// read: this return ends the method before return result is reached, so the caller
				// gets null even after a 200 response.
				return null;
			}
		}
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param pwd
	 * 
	 * @return
	 */
	public String login(String account, String pwd) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "userlogin");
			// Account and password are URL-encoded as UTF-8, so "a b@c" becomes "a+b%40c"; a null
			// account or password makes encode throw a NullPointerException, which the generic
			// catch logs, and null is returned without connecting.
			connection.setRequestProperty("Userlogin-Account", URLEncoder.encode(account, "UTF-8"));
			connection.setRequestProperty("Userlogin-Pwd", URLEncoder.encode(pwd, "UTF-8"));
			connection.connect();

			// No logTransition call follows here, so the response text is not handed to the log.
			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				// The disconnect failure is only logged; the result already read is still
				// returned.
				DebugLog2.logDebug("UserMemberNet->", en.toString());
			}
		}
		return result;
	}
	
	
	/**
	 * 第三方登录
	 * 
	 * @param type
	 * @param openId
	 * @param account
	 * 
	 * @return
	 */
	public String loginThirdParty(String type, String openId, String account) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "loginThirdPart");
			// All three values are encoded, so a null in any of them throws before connect and the
			// method returns null.
			connection.setRequestProperty("LoginThirdPart-Type", URLEncoder.encode(type, "UTF-8"));
			connection.setRequestProperty("LoginThirdPart-OpenId", URLEncoder.encode(openId, "UTF-8"));
			connection.setRequestProperty("LoginThirdPart-Account", URLEncoder.encode(account, "UTF-8"));
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				// As in login, the response is returned without being handed to logTransition.
				result = ResponseReader.getInstance().readResponse(null, connection);
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
			}
		}
		return result;
	}
	

	/**
	 * 注册用户
	 * 
	 * @param shareId
	 * @param shareAgentId
	 * @param userName
	 * @param userLogo
	 * 
	 * @return
	 */
	public String registerUser(String shareId, String shareAgentId, String userName, String userLogo) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "RegisterUser");
			// These four header names carry no action prefix, unlike the headers in the other
			// methods.
			connection.setRequestProperty("shareId", URLEncoder.encode(shareId, "UTF-8"));
			connection.setRequestProperty("shareAgentId", URLEncoder.encode(shareAgentId, "UTF-8"));
			// userName and userLogo are URL-encoded as UTF-8 like shareId and shareAgentId, so a
			// null in any of them ends the call with null before connect.
			connection.setRequestProperty("userName", URLEncoder.encode(userName, "UTF-8"));
			connection.setRequestProperty("userLogo", URLEncoder.encode(userLogo, "UTF-8"));
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
			}
		}
		return result;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param restCard
	 * @param phone
	 * @param gender
	 * @param email
	 * @param pwd
	 * 
	 * @return
	 */
	public String modifyUser(String restCard, String phone, String gender, String email, String pwd) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "modUser");
			// Restcard, mobile and gender are sent raw, while email and password are URL-encoded
			// below.
			connection.setRequestProperty("ModUser-Restcard", restCard);
			connection.setRequestProperty("ModUser-Mobile", phone);
			connection.setRequestProperty("ModUser-Gender", gender);
			// A null email or password throws inside encode, so the method returns null without
			// contacting the server.
			connection.setRequestProperty("ModUser-Email", URLEncoder.encode(email, "UTF-8"));
			connection.setRequestProperty("ModUser-Pwd", URLEncoder.encode(pwd, "UTF-8"));
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// Returning from finally makes a failed disconnect yield null even when a 200
				// response was already read.
				return null;
			}
		}
		return result;
	}

	/**
	 * 申请提现
	 * 
	 * @param restCard
	 * @param bank
	 * @param bankAddress
	 * @param bankNo
	 * @param name
	 * @param money
	 * @param desc
	 * @param mobileCode 短信验证码
	 * 
	 * @return
	 */
	public String requestBankWithdrawal(String restCard, String bank, String bankAddress, String bankNo, String name, String money, String desc, String mobileCode) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "usersBankJJTxT");
			// Every text field except the amount and the mobile code is URL-encoded, so a null in
			// any encoded field ends the call with null before connect.
			connection.setRequestProperty("usersBankJJTx-restcard", URLEncoder.encode(restCard, "UTF-8"));
			connection.setRequestProperty("usersBankJJTx-pbank", URLEncoder.encode(bank, "UTF-8"));
			connection.setRequestProperty("usersBankJJTx-pkhh", URLEncoder.encode(bankAddress, "UTF-8"));
			connection.setRequestProperty("usersBankJJTx-pzh", URLEncoder.encode(bankNo, "UTF-8"));
			connection.setRequestProperty("usersBankJJTx-pname", URLEncoder.encode(name, "UTF-8"));
			// The amount is sent exactly as given, so its format, such as "100.00", is passed
			// through unchanged and is not checked here.
			connection.setRequestProperty("usersBankJJTx-txamount", money);
			connection.setRequestProperty("usersBankJJTx-paydesc", URLEncoder.encode(desc, "UTF-8"));
			// The mobile code goes out raw, like the amount.
			connection.setRequestProperty("usersBankJJTx-mobilecode", mobileCode);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// As in getBonusDetail, a failed disconnect turns even a successful response into
				// null.
				return null;
			}
		}
		return result;
	}

	/**
	 * 获取用户充值，提现详情
	 * 
	 * @param restCard
	 * 
	 * @return
	 */
	public String getFundsDetail(String restCard) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "userFundsDetail");
			// The restcard is the only parameter and is sent raw.
			connection.setRequestProperty("UserFundsDetail-Restcard", restCard);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect makes this method return null even after a 200 response.
				return null;
			}
		}
		return result;
	}

	/**
	 * 新增用户信息
	 * 
	 * @param phone
	 * @param pwd
	 * 
	 * @return
	 */
	public String addUser(String phone, String pwd) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "addUser");
			// The phone is sent raw while the password is URL-encoded, so a null password ends the
			// call with null but a null phone does not reach encode.
			connection.setRequestProperty("AddUser-Phone", phone);
			connection.setRequestProperty("AddUser-Pwd", URLEncoder.encode(pwd, "UTF-8"));
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				// Here a failed disconnect is only logged, so the result already read is still
				// returned.
				DebugLog2.logDebug("UserMemberNet->", en.toString());
			}
		}
		return result;
	}

	/**
	 * 提交评论留言
	 * 
	 * @param orderid
	 * @param istj
	 * @param content
	 * 
	 * @return
	 */
	public String addComment(String orderid, String istj, String content) {
		HttpURLConnection connection = null;
		// Logs the three inputs joined with "=>" before any connection is tried, so order "12",
		// istj "1" and content "ok" give "12=>1=>ok"; string concatenation prints null for null
		// arguments, so this line does not throw on them.
		DebugLog2.logTransition("UserMemberNet->", orderid + "=>" + istj + "=>" + content);

		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "AddComment");
			connection.setRequestProperty("AddComment-Orderid", orderid);
			connection.setRequestProperty("AddComment-Istj", istj);
			// Only the content is URL-encoded; orderid and istj go out raw.
			connection.setRequestProperty("AddComment-Content", URLEncoder.encode(content, "UTF-8"));
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect makes the method return null even after a 200 response.
				return null;
			}
		}
		return result;
	}

	/**
	 * 获取用户绑定银行
	 * 
	 * @param restCard
	 * 
	 * @return
	 */
	public String getBankDetail(String restCard) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "usersBankDetail");
			// The restcard is sent raw as the only parameter.
			connection.setRequestProperty("UsersBankDetail-Restcard", restCard);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// As in the other restcard lookups, a failed disconnect discards the result and
				// returns null.
				return null;
			}
		}
		return result;
	}

	/**
	 * 非会员获取订单信息
	 * 
	 * @param mobile
	 * @param orderid
	 * 
	 * @return
	 */
	public String getNonMemberOrderInfo(String mobile, String orderid) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "nonMemberGetOrderInfo");
			// The order is identified by mobile and order id alone, with no restcard header, and
			// both values are sent raw.
			connection.setRequestProperty("NonMemberGetOrderInfo-Mobile", mobile);
			connection.setRequestProperty("NonMemberGetOrderInfo-Orderid", orderid);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect returns null here even when a 200 response was read.
				return null;
			}
		}
		return result;
	}

	/**
	 * 充值奖金
	 * 
	 * @param restCard
	 * 
	 * @return
	 */
	public String rechargeBonus(String restCard) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "usersBonusCz");
			// Sends only the restcard, raw, with no amount header; whatever the server returns is
			// passed back unchanged.
			connection.setRequestProperty("UsersBonusCz-Restcard", restCard);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect returns null in place of any result already read.
				return null;
			}
		}
		return result;
	}

	/**
	 * 领取优惠券奖金
	 * 
	 * @param restCard
	 * @param couponCode
	 * @return
	 */
	public String claimCouponBonus(String restCard, String couponCode) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "userCouponBonud");
			// Both the restcard and the coupon code are sent raw, without URL encoding.
			connection.setRequestProperty("UserCouponBonud-Restcard", restCard);
			connection.setRequestProperty("UserCouponBonud-CouponCode", couponCode);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect returns null here even after a 200 response.
				return null;
			}
		}
		return result;
	}

	/**
	 * 获取用户领取红包
	 * 
	 * @param restCard
	 */
	public String getUserRedList(String restCard) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "GetUserRedList");
			// The restcard is the only parameter and goes out raw.
			connection.setRequestProperty("GetUserRedList-Restcard", restCard);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect makes this method return null regardless of the response.
				return null;
			}
		}
		return result;
	}
	
	/**
	 * 获取用户奖品
	 * 
	 * @param restCard
	 */
	public String getUserPrize(String restCard) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "GetUserPrize");
			// Same single raw restcard header as getUserRedList, with a different action value.
			connection.setRequestProperty("GetUserPrize-Restcard", restCard);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect returns null in place of any result already read.
				return null;
			}
		}
		return result;
	}


	
	/**
	 * 获取手机验证码
	 * 
	 * @param mobileNum
	 */
	public String getMobileCode(String mobileNum) {
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL("https://api.example/UserMember");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(25 * 1000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// request headers
			connection.setRequestProperty("UserMember-Action", "GetMobileCode");
			// The mobile number is sent raw as the only parameter.
			connection.setRequestProperty("GetMobileCode-MobileNum", mobileNum);
			connection.connect();

			if (connection.getResponseCode() == 200) {// 服务器端返回有效
				result = ResponseReader.getInstance().readResponse(null, connection);
				// The response is logged before being returned, as in most methods here apart from
				// login, loginThirdParty and registerUser.
				DebugLog2.logTransition("UserMemberNet->", result.toString());
			}
		} catch (IOException e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} catch (Exception e) {
			DebugLog2.logDebug("UserMemberNet->", e.toString());
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception en) {
				DebugLog2.logDebug("UserMemberNet->", en.toString());
				// A failed disconnect returns null even when a response was already read.
				return null;
			}
		}
		return result;
	}
	
	
}
