package com.baidu.operationsdk;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

/** Stands in for the cloud-game SDK's event listener. */
public interface BDGameActionListener {
	void processAction(OperationAction action, Map<String, String> values);
}
