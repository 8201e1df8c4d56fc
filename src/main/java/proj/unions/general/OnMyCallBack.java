package proj.unions.general;

import org.json.JSONObject;

/**
 * Answer of an update step: code 2 carries a progress text, 1 a result to go on with, any other
 * value means the step is done.
 */
public interface OnMyCallBack {
	void onReceive(String msg, int code, JSONObject json);
}
