// Stand-in for the Alipay mobile payment SDK's error exception: carries the class of the failure.
package com.alipay.android.app.exception;

public class AppErrorException extends Exception {

    public AppErrorException(Class<?> cause) {
        super(cause.getName());
    }
}
