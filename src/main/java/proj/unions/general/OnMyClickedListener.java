/*
 * Receives the two button choices of a dialog built by SCDialog.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyClickedListener {
	void onPositive(JSONObject param);

	void onNegative(JSONObject param);
}
