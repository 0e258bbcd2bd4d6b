/*
 * Uploads a discussion image under the "discusspic" command, with parameters from the caller's
 * Bundle going through BaseApiRequestTask; the reply is parsed by Result.fromUploadImageJsonObject
 * rather than plain fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class UploadDiscussImageTask extends BaseApiRequestTask<Result> {

    public UploadDiscussImageTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "discusspic";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromUploadImageJsonObject(jsonObject);
    }
}
