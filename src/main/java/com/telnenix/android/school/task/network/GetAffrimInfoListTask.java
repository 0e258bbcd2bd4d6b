/*
 * Defines the "affirmhomeworkcount" request and parses the reply with
 * ListAffrimInfoResult.fromJsonObject; apart from the command name and parser it is built the same
 * way as AffirmHomeWorkTask.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListAffrimInfoResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取作业确认统计信息
 * 
 *
 */
public class GetAffrimInfoListTask extends BaseApiRequestTask<ListAffrimInfoResult> {

    public GetAffrimInfoListTask(Bundle data) {
        super(data);

    }

    @Override
    protected String getCommandType() {
        return "affirmhomeworkcount";
    }

    @Override
    protected ListAffrimInfoResult onHandleResponse(JSONObject response) throws Exception {
        return ListAffrimInfoResult.fromJsonObject(response);
    }

}
