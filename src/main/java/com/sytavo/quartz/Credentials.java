package com.sytavo.quartz;

/**
 * Process-wide key holder. buy.xml sets it, and it must be filled before any OrderJob is
 * constructed.
 */
public final class Credentials {
public static String accessId=null;
public static String accessKey=null;
}
