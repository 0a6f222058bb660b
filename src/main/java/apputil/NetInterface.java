/*
 * Callbacks for NetHandler: removeProgress runs on every strWhat reply, setParam only on success.
 */
package apputil;

import org.json.JSONObject;

public interface NetInterface {
    public void setParam(JSONObject returnObject);

    public void removeProgress();
}
