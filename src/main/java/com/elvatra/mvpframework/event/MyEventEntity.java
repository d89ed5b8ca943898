/*
 * Mutable event payload. The int type is fixed at construction and can be changed later. msg and
 * data are optional and stay null until set.
 */
package com.elvatra.mvpframework.event;

/**
 * EventBus 事件：type 区分事件，msg / data 携带内容
 */
public class MyEventEntity {
    private int type;
    private String msg;
    private Object data;

    /**
     * The only constructor requires the type. msg and data start as null.
     */
    public MyEventEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
