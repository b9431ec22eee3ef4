/*
 * Checks how the web service client hands its results to listeners. A server error arrives as an
 * APIException whose message joins the code and the text. A closed port arrives as an IOException.
 * Calls made back to back travel in one batched post, and each answer still reaches its own
 * listener. Each test starts a fresh StandIn server, which points the client at it and clears the
 * stored UUID. Each test stops it afterwards. Listeners release a latch, and the test thread waits
 * on it for at most ten seconds.
 */
package com.garralia.cooplist.WS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.User;
import com.garralia.json_rpc_client.APIException;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * One class serves as both list listeners, so any of these calls can use it. Whichever
	 * callback fires first stores its argument and releases the latch, which starts at one.
	 */
	private static class ListResult implements WebServiceClient.OnListResultListener, WebServiceClient.OnListAddResultListener {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Object> result = new AtomicReference<>();

		public void onListResult(ArrayList<CoopList> lists) { result.set(lists); done.countDown(); }
		public void onListAddResult(CoopList list) { result.set(list); done.countDown(); }
		public void onError(Exception exception) { result.set(exception); done.countDown(); }

		/**
		 * Fails the test if no callback came within ten seconds, then returns what was stored: a
		 * list of lists, one list or the exception.
		 */
		Object await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return result.get();
		}
	}

	@Test
	public void serverErrorReachesTheListenerAsAPIException() throws Exception {
		// A UUID the server does not know makes it answer with an error, which the client turns
		// into "code: text".
		WebServiceClient.UUID = "not-a-user";
		ListResult listener = new ListResult();
		new WebServiceClient().getLists(listener);

		Object result = listener.await();
		assertTrue(result instanceof APIException);
		assertEquals("-32000: Unknown uuid", ((Exception) result).getMessage());
	}

	@Test
	public void serverDownReachesOnError() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system. Closing the socket at the end of the
		// try leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Replaces the URL StandIn set, so this client connects to the closed port instead.
		System.setProperty("cooplist.service.url", "http://127.0.0.1:" + port + "/");
		final AtomicReference<Object> result = new AtomicReference<>();
		final CountDownLatch done = new CountDownLatch(1);
		new WebServiceClient().authenticate(new WebServiceClient.OnAuthenticationListener() {
			public void onAuthentication(User user) { result.set(user); done.countDown(); }
			// All three callbacks release the latch, so a wrong outcome fails the type check below
			// rather than timing out.
			public void onAuthenticationFailed(Boolean userExists, Boolean userHasPassword) { result.set(userExists); done.countDown(); }
			public void onError(Exception exception) { result.set(exception); done.countDown(); }
		}, "ann@example.org", "secret");

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(result.get() instanceof IOException);
	}

	@Test
	public void requestsMadeTogetherGoInOnePostAndEachAnswerReachesItsListener() throws Exception {
		// The login stores the UUID the calls need. Clearing the log after it keeps only the
		// entries written by the calls below.
		standIn.login("ann@example.org", "Ann");
		ShadowLog.clear();
		WebServiceClient client = new WebServiceClient();
		ListResult first = new ListResult(), second = new ListResult(), lists = new ListResult();
		// The three calls are made without waiting between them, which is what lets the client
		// gather them into one post.
		client.add(first, new CoopList("First"));
		client.add(second, new CoopList("Second"));
		client.getLists(lists);

		CoopList firstList = (CoopList) first.await(), secondList = (CoopList) second.await();
		assertEquals("First", firstList.getName());
		assertEquals("Second", secondList.getName());
		// Different ids show that each add answer went to its own listener rather than one answer
		// reaching both.
		assertNotEquals(firstList.getId(), secondList.getId());
		assertTrue(lists.await() instanceof ArrayList);

		// A logged message under "API" that starts with "[" is a JSON array, that is, a batch.
		// Exactly one such message naming add_list means both adds shared one post.
		int posts = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("API"))
			if (item.msg.startsWith("[") && item.msg.contains("\"method\": \"add_list\""))
				posts++;
		assertEquals(1, posts);
	}
}
