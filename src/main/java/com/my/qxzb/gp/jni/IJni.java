/*
 * Contract of three operations, entering the game, paying and reporting, each configured by JSON.
 */
package com.my.qxzb.gp.jni;

import org.json.JSONObject;

public interface IJni {
    void enterGame(JSONObject config);

    void pay(JSONObject config);

    void report(JSONObject config);
}
