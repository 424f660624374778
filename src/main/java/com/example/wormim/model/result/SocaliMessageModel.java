package com.example.wormim.model.result;

/**
 * 话题消息
 */
public class SocaliMessageModel {
}
