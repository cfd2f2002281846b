/*
 * Runs the SDK pre-action on a background executor when the protocol context needs one: a cipher
 * public key exchange with retries, then account verification, each reported to the dispatcher
 * before the post action is dispatched. A synchronized cancelled flag is checked after each
 * synchronous request, and cancel() also stops the latest protocol client and the dispatcher.
 * Failures dispatch a fail event and skip the post action, while cancellation returns without
 * dispatching anything.
 */
package com.baidu.platformsdk.action;

import android.content.Context;

import com.baidu.platformsdk.account.coder.AccountVerifyTask;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkInitProtocol;

public class PreActionTask implements CancellableAction {

	private ProtocolClient executor;
	private static final int MAX_RETRY_COUNT = 3;
	private ActionDispatcher dispatcher;
	private boolean cancelled = false;
	private Context context;

	public PreActionTask(Context context, ActionDispatcher dispatcher) {
		this.context = context;
		this.dispatcher = dispatcher;
	}

	@Override
	public synchronized void cancel() {
		cancelled = true;
		if (executor != null) {
			executor.cancel();
		}

		if (dispatcher != null) {
			dispatcher.cancel();
		}
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	public void start() {
		if (ProtocolContext.getInstance().needsPreAction()) {
			ProtocolClient.getPreActionExecutor().submit(new Runnable() {

				@Override
				public void run() {
					if (isCancelled()) {
						return;
					}

					// Checked again inside the job; if the need disappeared meanwhile, only the
					// post action is dispatched, with no success event.
					if (ProtocolContext.getInstance().needsPreAction()) {
						if (!runWithRetry()) {
							return;
						}
						if (!verifyAccount()) {
							return;
						}
						notifyPreActionSuccess();
					}
					notifyPostAction();
				}
			});
		} else {
			notifySkipPreAction();
			notifyPostAction();
		}
	}

	/**
	 * Each request gets a fresh client, stored so that cancel() can stop the one in flight.
	 */
	private synchronized ProtocolClient getExecutor() {
		executor = ProtocolClient.create();
		return executor;
	}

	// Exchanges the cipher public key, retrying while the server asks for the key again.
	private boolean runWithRetry() {
		boolean needSendPublicKey = true;
		int retryCount = 0;
		boolean isSendHeader = false;
		while (needSendPublicKey && retryCount <= MAX_RETRY_COUNT) {
			ProtocolClient executor = getExecutor();
			SdkInitProtocol taskCipherPublicKey = SdkInitProtocol.newInstance(context, isSendHeader);
			executor.executeSync(taskCipherPublicKey, null);
			if (isCancelled()) {
				return false;
			}

			// The header flag from this response is passed to the next key request's instance.
			isSendHeader = taskCipherPublicKey.buildHeader();

			int errorno = taskCipherPublicKey.getResultCode();
			if (errorno != 0) {
				// An error the server doesn't answer with a key request is final and is not
				// retried.
				needSendPublicKey = taskCipherPublicKey.getRequestKey();
				if (!needSendPublicKey) {
					failPreAction(errorno, taskCipherPublicKey.getResultDesc());
					return false;
				}
				retryCount++;
				// With MAX_RETRY_COUNT 3, the first request plus three retries makes four
				// attempts; the fourth error brings retryCount to 4 and fails.
				if (retryCount > MAX_RETRY_COUNT) {
					failPreAction(errorno, taskCipherPublicKey.getResultDesc());
					return false;
				}
			} else {
				break;
			}
		}
		return true;
	}

	private void failPreAction(int errorCode, String message) {
		dispatcher.dispatchPreActionFail(errorCode, message);
	}

	private void notifyPreActionSuccess() {
		dispatcher.dispatchPreActionSuccess();
	}

	private void notifySkipPreAction() {
		dispatcher.dispatchSkipPreAction();
	}

	private void notifyPostAction() {
		dispatcher.dispatchPostAction();
	}

	private boolean verifyAccount() {
		ProtocolClient executor = getExecutor();

		AccountVerifyTask accountVerifyTask = AccountVerifyTask.create(context);
		executor.executeSync(accountVerifyTask, null);
		if (isCancelled()) {
			return false;
		} else {
			int errorCode = accountVerifyTask.getResultCode();
			if (errorCode == 0) {
				return true;
			} else {
				failPreAction(errorCode, accountVerifyTask.getResultDesc());
				return false;
			}
		}
	}
}
