/*
 * Thread subclass whose run only calls Thread.run, adding nothing.
 */
package com.example.wormim.base;

/**
 * 父线程
 *
 */
public class BaseThread extends Thread {

    @Override
    public void run() {
        super.run();
    }
}
