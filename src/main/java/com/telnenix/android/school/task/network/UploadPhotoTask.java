/*
 * Photo upload under the "send_photo" command: the caller's Bundle is passed to
 * BaseApiRequestTask, and the JSON reply is parsed by Result.fromUploadImageJsonForXXTObject, not
 * the discussion-image parser.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class UploadPhotoTask extends BaseApiRequestTask<Result> {

    public UploadPhotoTask(Bundle params) {
        super(params);
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromUploadImageJsonForXXTObject(jsonObject);
    }

    @Override
    protected String getCommandType() {
        return "send_photo";
    }
}
