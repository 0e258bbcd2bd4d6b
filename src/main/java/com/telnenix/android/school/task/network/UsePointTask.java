/*
 * Sends the "use_point" command with the caller's parameter Bundle through BaseApiRequestTask and
 * converts the JSON reply into a Result using Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class UsePointTask extends BaseApiRequestTask<Result> {

    public UsePointTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "use_point";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
