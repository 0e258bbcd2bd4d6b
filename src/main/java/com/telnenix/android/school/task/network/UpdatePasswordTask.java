/*
 * Password change request: BaseApiRequestTask sends the "setpwd" command with the caller's Bundle
 * of parameters, and the JSON reply becomes a Result via Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class UpdatePasswordTask extends BaseApiRequestTask<Result> {

    public UpdatePasswordTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "setpwd";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
