package com.google.firebase.m;

/**
 * Second interface that g is registered under; it declares nothing of its own.
 */
public interface k
{
}
