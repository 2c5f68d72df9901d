package com.sydavex.iaaixzai.nagnpui.entity;

// EventBus 事件：作品列表需要刷新
public class RefreshWorkEvent {
}
