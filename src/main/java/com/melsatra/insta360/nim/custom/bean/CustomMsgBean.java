package com.melsatra.insta360.nim.custom.bean;

import java.io.Serializable;

/**
 * The body of a custom IM message: what the cell shows (display) and what a click does (action),
 * as {"display": {"data": {...}}, "action": {"data": {...}}}.
 */
public class CustomMsgBean<D, A> implements Serializable {

    private Part<D> display;
    private Part<A> action;

    public CustomMsgBean() {
    }

    public CustomMsgBean(D display, A action) {
        this.display = new Part<>(display);
        this.action = new Part<>(action);
    }

    public Part<D> getDisplay() {
        return display;
    }

    public void setDisplay(Part<D> display) {
        this.display = display;
    }

    public Part<A> getAction() {
        return action;
    }

    public void setAction(Part<A> action) {
        this.action = action;
    }

    public static class Part<T> implements Serializable {

        private T data;

        public Part() {
        }

        public Part(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }
}
