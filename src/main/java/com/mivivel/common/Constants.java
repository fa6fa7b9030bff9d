package com.mivivel.common;

public class Constants {

    /**
     * The WeChat app id used when the config gives none (a placeholder: the real id is not part
     * of the source).
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
