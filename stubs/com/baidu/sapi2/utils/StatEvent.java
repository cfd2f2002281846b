package com.baidu.sapi2.utils;

/** Stands in for the passport SDK's statistics event names. */
public enum StatEvent {
	OP_LOGIN
}
