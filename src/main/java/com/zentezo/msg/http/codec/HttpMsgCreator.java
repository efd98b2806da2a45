package com.zentezo.msg.http.codec;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.http.HttpConstants;
import com.zentezo.msg.http.msg.HttpRequest;
import com.zentezo.msg.http.msg.HttpResponse;
import com.zentezo.util.ByteArray;

/**
 * HttpMsgCreator creates an HttpResponse or HttpRequest instance based on the message byte array.
 */

public class HttpMsgCreator implements MsgCreator {

    public HttpMsgCreator(){
        super();
    }

    public MsgBase create(byte[] byMsg, int start, int len) {
        MsgBase msgObj = null;
        // a response starts with the protocol name, a request with the method
        if( ByteArray.startsWith(byMsg,start,len,HttpConstants.HTTP_PROTOCOL) ){
            msgObj = new HttpResponse();
        }
        else{
            msgObj = new HttpRequest();
        }
        return msgObj;
    }


}
