/*
 * Turns the raw map from a protocol invoker into a ResponseHolder. It first checks the resultCode
 * and routes non-zero codes to ExceptionAdapter.
 */
package com.ai.aif.csf.client.service.stub;

import com.ai.aif.csf.client.service.exception.ExceptionAdapter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResponseHandler {
    
    private ResponseHandler(){
        
    }
    
    /**
     * @param rtn 从协议invoker中返回的rtn 包含response，resultCode等信息
     */
    public static ResponseHolder handle(String serviceCode , Map rtn) throws Exception{
        // A missing map and a map without resultCode are both raised as CsfException carrying the
        // service code.
        if(rtn == null)
            throw new CsfException(CsfError.CLIENT_NO_RESPONSE, new Object[]{serviceCode});
        Object resultCode=rtn.get("resultCode");
        if(resultCode==null){
            throw new CsfException(CsfError.CLIENT_NO_RESULTCODE, new Object[]{serviceCode,rtn});
        }
        // "0" in any case means success. A code matching BUSINESS_EXECUTE_EXCEPTION passes the
        // stored businessException to the business handler, and any other non-zero code goes to
        // the CSF handler.
        if(resultCode!=null&&!StringUtils.equalsIgnoreCase(resultCode.toString(), "0")){
            if(CsfError.BUSINESS_EXECUTE_EXCEPTION.code().equalsIgnoreCase(resultCode.toString())){
                ExceptionAdapter.getInstance().handleBusinessException(serviceCode,rtn,(Exception)rtn.get("businessException"));
            }else{
                ExceptionAdapter.getInstance().handleCsfException(serviceCode, rtn);
            }
        }
        // If the adapter returns instead of throwing, the response and returned user info are
        // still read and wrapped.
        Object response=rtn.get("response");
        Object userInfo = rtn.get("returnedUserInfo");
        return new ResponseHolder(response , userInfo);
    }
    
    
    public static class ResponseHolder{
        
        private Object response;
        private Object userInfo;
        
        public ResponseHolder(Object response , Object userInfo){
            this.response = response;
            this.userInfo = userInfo;
        }

        public Object getResponse() {
            return response;
        }
        
        public Object getUserInfo() {
            return userInfo;
        }
        
    }

}
