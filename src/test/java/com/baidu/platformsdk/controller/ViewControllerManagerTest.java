/*
 * Exercises ViewControllerManager on a real Robolectric activity: Page controllers record their
 * lifecycle calls as strings in events, and the manager's result callback adds a "result" line.
 * Each test checks both the view shown in the container and the exact order of those calls,
 * covering stacked and replaced pages, back handling, the finishing result and an orientation host
 * that swaps its child page.
 */
package com.baidu.platformsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platformsdk.ICallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewControllerManagerTest {
	private Activity activity;
	private FrameLayout container;
	private ViewControllerManager manager;
	private final List<String> events = new ArrayList<String>();

	/**
	 * Logs create, resume, destroy and orientation enter and exit under its name; its back
	 * handling returns consumeBack.
	 */
	class Page extends OrientationViewController {
		final String name;
		View view;
		boolean consumeBack;

		Page(String name, OrientationViewController host) {
			// The manager comes from the test's field, so Pages must be built after setUp assigns
			// it, including those the orientation host creates.
			super(ViewControllerManagerTest.this.manager, host);
			this.name = name;
		}

		@Override
		protected View onCreateView(Activity a) {
			view = new View(a);
			events.add(name + " create");
			return view;
		}

		@Override
		protected void onResume(boolean shown, Bundle bundle) {
			// A null bundle logs an empty value, giving "name resume " with a trailing space.
			events.add(name + " resume " + (bundle == null ? "" : bundle.getString("k")));
		}

		@Override
		public boolean onBackPressed() {
			return consumeBack;
		}

		@Override
		protected void onDestory() {
			events.add(name + " destroy");
		}

		@Override
		protected void onEnterNewScreenOrientation() {
			events.add(name + " enter");
		}

		@Override
		protected void onExitOldScreenOrientation() {
			events.add(name + " exit");
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		manager = new ViewControllerManager(activity, container, -1002, new ICallback<Object>() {
			@Override
			public void onCallback(int code, String desc, Object data) {
				events.add("result " + code + " " + data);
			}
		});
	}

	@Test
	public void pagesStackAndTheResultReachesTheCallerOnce() {
		Page one = new Page("one", null);
		Page two = new Page("two", null);
		one.consumeBack = false;
		manager.showNext(new Page("zero", null), null);
		// Without a stack, zero is destroyed once one is shown, so one becomes the bottom page and
		// canGoBack turns false once two is popped.
		manager.showNextWithoutStack(one, null);
		Bundle b = new Bundle();
		b.putString("k", "v");
		one.showNextFromController(two, b);
		assertSame(two.view, container.getChildAt(0));
		assertTrue(manager.canGoBack());

		// Back is offered to the top page first; only when two declines is it popped, one resumed
		// without a bundle and two destroyed.
		two.consumeBack = true;
		manager.onBackPressed();
		assertSame(two.view, container.getChildAt(0));
		two.consumeBack = false;
		manager.onBackPressed();
		assertSame(one.view, container.getChildAt(0));
		assertFalse(manager.canGoBack());

		// The result reaches the callback once, after two's destroy and before one's.
		one.setFinishActivityCallbackResult(0, "ok", "user");
		assertTrue(activity.isFinishing());
		manager.onDestroy();
		assertEquals("[zero create, zero resume , one create, one resume , zero destroy, two create, two resume v, "
				+ "one resume , two destroy, result 0 user, one destroy]", events.toString());
	}

	@Test
	public void backOnTheLastPageClosesWithTheCancelCode() {
		manager.showNext(new Page("only", null), null);
		manager.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("result -1002 null", events.get(events.size() - 1));
	}

	@Test
	public void hostShowsTheChildPageOfTheScreenOrientation() {
		final Page[] kids = new Page[2];
		OrientationViewController host = new OrientationViewController(manager) {
			@Override
			protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager m) {
				return kids[0] = new Page("land", this);
			}

			@Override
			protected OrientationViewController onCreatePortraitViewController(ViewControllerManager m) {
				return kids[1] = new Page("port", this);
			}
		};
		RuntimeEnvironment.setQualifiers("port");
		manager.showNext(host, null);
		assertSame(kids[1].view, ((FrameLayout) container.getChildAt(0)).getChildAt(0));
		RuntimeEnvironment.setQualifiers("land");
		manager.onScreenOrientationChanged();
		assertSame(kids[0].view, ((FrameLayout) container.getChildAt(0)).getChildAt(0));
		// On the change the portrait child gets exit, not destroy, and the landscape child gets
		// create and enter but no resume.
		assertEquals("[port create, port resume , port exit, land create, land enter]", events.toString());
	}
}
