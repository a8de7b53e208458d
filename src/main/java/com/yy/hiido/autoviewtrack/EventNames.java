/*
 * String constants naming the event kinds: activity and fragment show and hide, click and long
 * click.
 */
package com.yy.hiido.autoviewtrack;

public class EventNames {

    public static final String ACT_SHOW = "ActShow";
    public static final String ACT_HIDE = "ActHide";
    public static final String FMG_SHOW = "FmgShow";
    public static final String FMG_HIDE = "FmgHide";

    public static final String CLICK = "Click";
    public static final String LONG_CLICK = "LongClick";

}
