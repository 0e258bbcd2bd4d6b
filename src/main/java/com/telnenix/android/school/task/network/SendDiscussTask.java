/*
 * Sends the "adddiscuss" command, the same command WriteDiscussTask uses, with the caller's Bundle
 * passed to BaseApiRequestTask; onHandleResponse returns null without reading the JSON reply.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class SendDiscussTask extends BaseApiRequestTask<Result> {

    public SendDiscussTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "adddiscuss";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return null;
    }
}
