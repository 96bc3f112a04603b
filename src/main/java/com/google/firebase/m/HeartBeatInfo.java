package com.google.firebase.m;

/**
 * Second interface that DefaultHeartBeatController is registered under; it declares nothing of its
 * own, unlike firebase-common's HeartBeatInfo, whose getHeartBeatCode the controller does not serve.
 */
public interface HeartBeatInfo
{
}
