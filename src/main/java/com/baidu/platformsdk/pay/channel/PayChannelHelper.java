/*
 * Loads the configured pay channels, trims and splits them for the current user and device, and
 * answers questions about one channel's name and price limits. loadChannels edits the loaded list
 * in place through a fixed chain: account-type filters, the device-id filter, the Weixin filter,
 * then moving the remembered channel and the BaiduBeanPay channel into their own result fields.
 * Whatever is left is delivered as the channel list. handlePay writes the remembered channel name
 * that the next load looks for. Every name check ignores case and never reads the context
 * argument.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardChannelInfo;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.DeviceInfoUtil;
import com.baidu.platformsdk.wxpay.BDPWXPaySDK;

import java.util.ArrayList;
import java.util.List;

public final class PayChannelHelper {
	private PayChannelHelper() {
	}

	/**
	 * Reports code 0 with a result when the loader returns a list. When the loader returns null it
	 * reports Integer.MIN_VALUE with no data.
	 */
	public static void loadChannels(final Context context, final ICallback<PayChannelResult> callback) {
		final PayChannelConfigLoader loader = new PayChannelConfigLoader();

		loader.loadChannels(context, new ICallback<List<PayChannel>>() {
			@Override
			public void onCallback(int what, String msg, List<PayChannel> data) {
				if (data != null) {
					PayChannelResult result = new PayChannelResult();

					// Both account-type filters read the current login user, and with nobody
					// logged in they remove nothing.
					filterByAccountTypeTwo(context, data);
					filterByAccountTypeOne(context, data);

					filterEmptyDeviceChannels(context, data);

					filterWeixinIfUnavailable(context, data);

					// Every step edits the same list, so this extraction must run before the Baidu
					// bean one. If the remembered name is BaiduBeanPay, that channel becomes the
					// selected one and the Baidu bean field stays null.
					result.setSelectedChannel(extractSelectedChannel(context, data));

					result.setBaiduBeanChannel(PayChannelHelper.extractBaiduBeanChannel(context, data));

					deliverResult(context, result, data, callback);

				} else {
					UICallback.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
				}
			}
		});
	}

	// Channels with a non-zero order come first, the rest keep their relative order after them
	private static List<PayChannel> sortChannels(List<PayChannel> channels) {

		List<PayChannel> active = new ArrayList<PayChannel>();
		List<PayChannel> inactive = new ArrayList<PayChannel>();

		for (int i = 0; i < channels.size(); ++i) {
			PayChannel channel = channels.get(i);

			if (channel.getOrder() != 0) {
				active.add(channel);

			} else {
				inactive.add(channel);
			}
		}

		active.addAll(inactive);

		return active;
	}

	private static void deliverResult(final Context context, PayChannelResult tmp,
			List<PayChannel> list, ICallback<PayChannelResult> callback) {
		// By now the list has lost the selected and Baidu bean channels, so neither appears twice
		// in the result.
		tmp.setChannels(list);
		UICallback.wrap(callback).onCallback(0, null, tmp);
	}

	/**
	 * Remembers the channel name so the next loadChannels picks it out as the selected channel.
	 * FreeBaiduBean is never remembered.
	 */
	public static void handlePay(Context context, PayChannel channel) {

		if (isFreeBaiduBean(context, channel)) {
			return;
		}

		AccountUtils.saveSelectedChannel(context, channel.getChannelName());
	}

	public static boolean isFreeBaiduBean(Context context, PayChannel channel) {
		return matchesChannel(context, "FreeBaiduBean", channel);
	}

	public static boolean isBean91Pay(Context context, PayChannel channel) {
		return matchesChannel(context, "Bean91Pay", channel);
	}

	/**
	 * A null or empty channel name never matches.
	 */
	private static boolean matchesChannel(Context context, String channelName,
			PayChannel channel) {
		String name = channel.getChannelName();

		if (TextUtils.isEmpty(name))
			return false;

		return channelName.equalsIgnoreCase(name);
	}

	public static boolean isKubiPay(Context context, PayChannel channel) {
		return matchesChannel(context, "KubiPay", channel);
	}

	public static boolean isQuickPay(Context context, PayChannel channel) {
		return matchesChannel(context, "QuickPay", channel);
	}

	public static boolean isYiBaoCashCardPay(Context context, PayChannel channel) {
		return matchesChannel(context, "YiBaoCashCardPay", channel);
	}

	public static boolean isWeixinWallet(Context context, PayChannel channel) {
		return matchesChannel(context, "WeixinWallet", channel);
	}

	/**
	 * Both limits are inclusive, so an item limited to 10 through 100 accepts prices 10, 50 and
	 * 100 but not 101. An empty item list gives false.
	 */
	public static boolean hasValidRange(Context context, PayChannel channel, long price) {
		List<PayChannel> items = channel.getItems();

		for (int i = 0; i < items.size(); ++i) {
			PayChannel item = items.get(i);

			if (item.getUpperLimit() < price) {
				continue;
			}

			if (item.getLowerLimit() > price) {
				continue;
			}

			return true;
		}

		return false;
	}

	/**
	 * Only the upper limit is scaled by the card rate. For example, upper 100 at rate 10 accepts
	 * prices up to 1000. Every item here must carry a GameCardChannelInfo, or the cast throws.
	 */
	public static boolean hasGameCardRange(Context context, PayChannel channel, long price) {
		// Channels other than GameCardPay are rejected before any cast is tried.
		if (!isGameCardPay(context, channel)) {
			return false;
		}

		List<PayChannel> list = channel.getItems();

		for (int i = 0; i < list.size(); ++i) {
			PayChannel item = list.get(i);
			GameCardChannelInfo extra = (GameCardChannelInfo) item.getExtra();

			if (item.getUpperLimit() * extra.getRate() < price) {
				continue;
			}

			if (item.getLowerLimit() > price) {
				continue;
			}

			return true;
		}

		return false;
	}

	/**
	 * Only Mo9Pay channels are limited, and any other channel passes. For Mo9Pay only upper limits
	 * count, so an item with upper limit 200 accepts price 200 whatever its lower limit. An empty
	 * item list rejects every price.
	 */
	public static boolean hasMo9Range(Context context, PayChannel channel, long price) {
		List<PayChannel> list = channel.getItems();

		if (!matchesChannel(context, "Mo9Pay", channel)) {
			return true;
		}

		for (int i = 0; i < list.size(); ++i) {
			PayChannel item = list.get(i);

			if (item.getUpperLimit() >= price) {
				return true;
			}
		}

		return false;
	}

	public static boolean isGameCardPay(Context context, PayChannel channel) {
		return matchesChannel(context, "GameCardPay", channel);
	}

	/**
	 * Removes the first channel whose name matches the remembered one, so the caller's list no
	 * longer holds it. Returns null when nothing was remembered or nothing matches.
	 */
	private static PayChannel extractSelectedChannel(Context context, List<PayChannel> list) {
		for (int i = 0; i < list.size(); ++i) {
			if (matchesSavedChannel(context, list.get(i))) {
				PayChannel channel = list.get(i);
				list.remove(i);
				return channel;
			}
		}

		return null;
	}

	private static PayChannel extractBaiduBeanChannel(Context context, List<PayChannel> list) {
		for (int i = 0; i < list.size(); ++i) {
			if (matchesChannel(context, "BaiduBeanPay", list.get(i))) {
				PayChannel channel = list.get(i);

				list.remove(i);

				return channel;
			}
		}

		return null;
	}

	private static void filterByAccountTypeTwo(Context context, List<PayChannel> list) {
		LoginUser tmp = BDPlatformPassportContext.getInstance().getLoginUser();

		if (tmp == null) {
			return;
		}

		if (tmp.getAccountInfo().getAccountType() == 2) {
			// Walking from the end keeps indexes valid while removing. A forward loop would skip
			// the element after each removal.
			for (int i = list.size() - 1; i >= 0; --i) {
				if (isKubiPay(context, list.get(i))) {
					list.remove(i);
				}
			}
		}

		return;
	}

	private static void filterByAccountTypeOne(Context context, List<PayChannel> list) {
		LoginUser tmp = BDPlatformPassportContext.getInstance().getLoginUser();

		if (tmp == null) {
			return;
		}

		if (tmp.getAccountInfo().getAccountType() == 1) {
			for (int i = list.size() - 1; i >= 0; --i) {
				if (isBean91Pay(context, list.get(i))) {
					list.remove(i);
				}
			}
		}

		return;
	}

	/**
	 * Without a device id, QuickPay and YiBaoCashCardPay channels are dropped. With one, the list
	 * is untouched.
	 */
	private static void filterEmptyDeviceChannels(Context context, List<PayChannel> list) {
		String deviceId = DeviceInfoUtil.getDeviceId(context);

		if (TextUtils.isEmpty(deviceId)) {
			for (int i = list.size() - 1; i >= 0; --i) {
				if (isQuickPay(context, list.get(i)) || isYiBaoCashCardPay(context, list.get(i))) {
					list.remove(i);
				}
			}
		}
	}

	/**
	 * The skipWeixinCheck flag keeps WeixinWallet. Otherwise a reported Weixin version of 0
	 * removes it.
	 */
	private static void filterWeixinIfUnavailable(Context context, List<PayChannel> list) {
		if (ProtocolConstants.skipWeixinCheck) {
			return;
		}

		if (BDPWXPaySDK.getBDPWXPayVersion(context).getWeiXinVersion() == 0) {
			for (int i = list.size() - 1; i >= 0; --i) {
				if (isWeixinWallet(context, list.get(i))) {
					list.remove(i);
				}
			}
		}
	}

	/**
	 * The remembered name is read again on every call, once per list element during extraction.
	 */
	private static boolean matchesSavedChannel(Context context, PayChannel channel) {
		String tmp = AccountUtils.getSelectedChannel(context);

		if (TextUtils.isEmpty(tmp)) {
			return false;
		}

		return tmp.equalsIgnoreCase(channel.getChannelName());
	}
}
