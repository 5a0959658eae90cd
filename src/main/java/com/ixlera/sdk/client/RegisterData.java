/*
 * A parser that reads nothing and returns a null list, so callers must not iterate its result.
 */
package com.ixlera.sdk.client;

import com.ixlera.sdk.data.IxleraData;
import com.ixlera.sdk.http.Response;

import java.util.List;

public class RegisterData implements IxleraData {

	@Override
	public void buildDataFromResponse(Response response) {
	}

	@Override
	public <T> List<T> getArrayListObjects() {
		return null;
	}

}
