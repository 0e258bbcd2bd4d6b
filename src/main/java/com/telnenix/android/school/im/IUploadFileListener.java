package com.telnenix.android.school.im;

/**
 * A listener the chat screens may register with the chat service for file uploads.
 */
public interface IUploadFileListener {
}
