package com.mivivel.base;

/**
 * A presenter's answer to its view: what happened (what) and its payload, handed to the view that
 * asked for it.
 */
public class Message {

    public IView target;
    public int what;
    public Object obj;
    public Object[] objs;
    public Object[] args;
    public String str;
    public String text;

    /**
     * Always a new Message; none is pooled or reused.
     */
    public static Message obtain(IView target) {
        Message message = new Message();
        message.target = target;
        return message;
    }

    /**
     * Hands the message to its view and clears it, so it can't be handled twice.
     */
    public void handleMessageToTarget() {
        handleMessageToTargetUnrecycle();
        recycle();
    }

    /**
     * Keeps the fields, so the message can still be read after it was handled.
     */
    public void handleMessageToTargetUnrecycle() {
        // After recycle the target is null, so handing the message again does nothing.
        if (target != null) {
            target.handleMessage(this);
        }
    }

    private void recycle() {
        target = null;
        what = 0;
        obj = null;
        objs = null;
        args = null;
        str = null;
        text = null;
    }
}
