/*
 * Stand-in for the QQ open SDK's IUiListener: the answer to a sign-in.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
