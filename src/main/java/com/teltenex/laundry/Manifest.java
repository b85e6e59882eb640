package com.teltenex.laundry;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.teltenex.laundry.permission.JPUSH_MESSAGE";
    }
}
