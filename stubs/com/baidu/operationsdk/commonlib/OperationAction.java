package com.baidu.operationsdk.commonlib;

/** Stands in for the cloud-game SDK's event kinds. */
public enum OperationAction {
	CLOUD_LOGIN, CLOUD_LOGOUT, CLOUD_UPDATE_CLIENT_IP, CLOUD_PAY
}
