package interface_model;

import org.json.JSONObject;

/**
 * 接口异步获取带到jsonobject
 */

public interface JsonCallback {
    /**得到解析带到json数据*/
    void getReturnJson(JSONObject json);
}
