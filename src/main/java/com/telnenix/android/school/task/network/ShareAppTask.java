/*
 * Issues the "shareapp" command with the Bundle given to the constructor, leaving the request
 * itself to BaseApiRequestTask, and maps the JSON reply to a Result through Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class ShareAppTask extends BaseApiRequestTask<Result> {
    public ShareAppTask(Bundle mParams) {
        super(mParams);
    }

    @Override
    protected String getCommandType() {
        return "shareapp";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
