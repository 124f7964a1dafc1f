/*
 * Checks a payment result string. It takes the result field, strips its first and last characters,
 * separates the signed content from the sign_type and sign parameters, and passes content and
 * signature to CallBackClient when the type is RSA.
 */
package com.solravik.dialog;

import com.solravik.net.CallBackClient;

import org.json.JSONObject;

public class PaymentSignVerifier  {
    private  CallBackClient rsaVerifier;
    String payResult;

    public PaymentSignVerifier(String payResult)  {
        this.payResult = payResult;

        // The constructor is the first code to touch the field, so it is always null here and
        // every instance takes the shared CallBackClient instance.
        if (rsaVerifier == null) {
        	rsaVerifier = CallBackClient.getInstance();
        }
    }

    public int verifySign() {
    	// Returns 0 if any step throws, 2 for a non-RSA type, otherwise the value from
    	// sendCallBack.
    	int result = 0;	 
    	try {	
    		JSONObject map =  DialogHelper.parseQueryString(payResult, "");
    		String result2=map.getString("result");
    		String sign_info=result2.substring(1, result2.length()-1);
    		// If &sign_type= is missing, indexOf gives -1 and substring throws, which ends in the
    		// result 0.
    		int rsignf=sign_info.indexOf("&sign_type=");
    		String signedContent = sign_info.substring(0, rsignf);
      		JSONObject map2 =  DialogHelper.parseQueryString(sign_info, "");
      		String signtype=map2.getString("sign_type").replace("\"", "");
      		String signature=map2.getString("sign").replace("\"", "");

    		// The comparison ignores case, so rsa also goes to sendCallBack.
    		if (signtype.equalsIgnoreCase("RSA") )
    			result = rsaVerifier.sendCallBack(signedContent,signature);
    		else
    			result = 2;
    		
    	} catch (Exception e) {	
    		e.printStackTrace();
    	}		
    	return	result;
    }
}
