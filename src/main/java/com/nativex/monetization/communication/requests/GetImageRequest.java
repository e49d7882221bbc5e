/*
 * Describes a GET request for an image at the given URL after trimming it. It has no body to
 * build, is always allowed to execute, and parses its reply with a GetImageResponse.
 */
package com.nativex.monetization.communication.requests;

import com.nativex.common.Request;
import com.nativex.common.Response;
import com.nativex.monetization.communication.responses.GetImageResponse;

public class GetImageRequest extends Request{
	public GetImageRequest(String url){
		this.setUrl(url.trim());
		this.setRequestType("GetImage");
		this.setHttpAction(Request.HTTP_ACTION.GET);
	}
	
	@Override
	public void generateRequest() {}

	@Override
	public Response generateResponse() {
		return new GetImageResponse();

	} 

	@Override
	public boolean shouldExecute(){
		return true;
	}	
}
