package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Object[] result = new Object[3];

	private <T> ICallback<T> keep() {
		return new ICallback<T>() {
			@Override
			public void onCallback(int code, String desc, T data) {
				result[0] = code;
				result[2] = data;
			}
		};
	}

	@Test
	public void loginOpensTheLoginHostOnAutoLoginOnlyWhenAPassportIsStored() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BDPlatformSDK.getInstance().init(app);
		BDPlatformSDK.getInstance().login(game, this.<Void>keep());
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LoginActivity.LOGIN_PAGE, LoginActivity.firstPageName(app));

		LoginUser user = new LoginUser();
		user.setUid("8");
		AutoLoginToken token = new AutoLoginToken();
		token.setUid("8");
		token.setType(1);
		token.setSign("s");
		user.setAutoLoginToken(token);
		BDPlatformPassportContext.getInstance().saveUserLoginRecord(app, user);
		assertEquals(LoginActivity.AUTO_LOGIN_PAGE, LoginActivity.firstPageName(app));
	}

	@Test
	public void payOpensThePayHostWithTheOrderAndGivesItBackWithTheResult() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayOrderInfo order = new PayOrderInfo();
		order.setCooperatorOrderSerial("order-1");
		order.setTotalPriceCent(600);
		BDPlatformSDK.getInstance().pay(game, order, this.<PayOrderInfo>keep());
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(PayCenterActivity.class.getName(), started.getComponent().getClassName());
		PayCenterActivity host = Robolectric.buildActivity(PayCenterActivity.class, started).setup().get();
		host.getViewControllerManager().setFinishActivityCallbackResult(BDPlatformSDK.PAY_CANCEL, null,
				host.getIntent().getParcelableExtra("order"));
		assertEquals(BDPlatformSDK.PAY_CANCEL, result[0]);
		assertEquals("order-1", ((PayOrderInfo) result[2]).getCooperatorOrderSerial());
	}
}
