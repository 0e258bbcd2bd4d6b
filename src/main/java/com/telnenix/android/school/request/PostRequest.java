package com.telnenix.android.school.request;

import com.telnenix.android.school.Request;

/** An ext API call sent as a form POST. */
public abstract class PostRequest extends Request {

	@Override
	public Method getMethod() {
		return Method.POST;
	}
}
