package com.obsania.common.models;

import org.springframework.http.HttpStatus;

/**
 * The reply of every endpoint: the status and, where there is one, the data.
 */
public class ApiResponse<T> {

    private HttpStatus status;

    private T data;

    public ApiResponse() {
    }

    public ApiResponse(HttpStatus status) {
        this.status = status;
    }

    public ApiResponse(T data, HttpStatus status) {
        this.data = data;
        this.status = status;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
