package com.example.wormim.base;

/**
 * 父事件监听
 * 
 */
public abstract class BaseObserver {
}
