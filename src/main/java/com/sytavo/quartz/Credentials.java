package com.sytavo.quartz;

/**
 * Process-wide key holder; buy.xml sets it, so it holds the last market's keys. Each OrderJob
 * takes its market's keys from its job data.
 */
public final class Credentials {
public static String accessId=null;
public static String accessKey=null;
}
