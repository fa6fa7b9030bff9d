/*
 * Carries one POST request as a TaskStatus task: a URL, an optional header (null for plain
 * requests) and a body. execute sends it through NetWorkUtil.postHttp and passes handleCallback
 * either the reply parsed as a BaseItem or an Exception holding the error text.
 */
package com.mivivel.net;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.utils.NetWorkUtil;

public class NetWorkTask extends TaskStatus {

    private String header;//请求的头部
    private String url;//请求的url
    private String formBody;//请求的参数


    public NetWorkTask(String url, String header, String formBody) {
        this.url = url;
        this.formBody = formBody;
        this.header = header;

    }

    @Override
    protected void execute() throws Exception {
        NetWorkUtil.postHttp(url, header, formBody, new NetWorkInterface() {
            @Override
            public void onSuccess(String string) {
                BaseItem item = JSON.parseObject(string, BaseItem.class);
                handleCallback(item);
            }

            @Override
            public void onFailed(int code, String error) {
                // Only the error text survives; the int code is dropped.
                handleCallback(new Exception(error));
            }
        });
    }
}
