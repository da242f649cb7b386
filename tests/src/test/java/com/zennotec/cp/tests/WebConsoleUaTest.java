package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The web console page "ua" (008) over 026's JSON-RPC and UA services: the users made through it
 * are UserAdmin's, and the page goes with the UA service.
 */
public class WebConsoleUaTest {

	static String root;

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
		root = "http://localhost:" + System.getProperty("org.osgi.service.http.port");
	}

	@Test(timeout = 60000)
	public void pageMakesUsersOfUserAdminAndGoesWithTheUaService() throws Exception {
		String page = waitFor("/system/console/ua", 200);
		assertTrue(page, page.contains("id=\"ua-users\""));
		assertTrue(page.contains("User Admin"));
		assertFalse(page.contains("%pluginTitle"));
		assertEquals("200", request("/system/console/ua/res/ua.css", null)[0]);

		assertEquals("{\"result\":true}", rpc("createUser", "ua-test"));
		assertTrue(rpc("listUsers", null).contains("\"ua-test\""));
		Class<?> type = Panel.bundleClass("org.apache.felix.useradmin", "org.osgi.service.useradmin.UserAdmin");
		Bundle bundle = FrameworkUtil.getBundle(type);
		BundleContext bc = bundle.getBundleContext();
		ServiceReference<?> ref = bc.getServiceReference(type.getName());
		Object userAdmin = bc.getService(ref);
		assertEquals(1, Panel.call(Panel.call(userAdmin, "getRole", "ua-test"), "getType"));
		assertEquals("{\"result\":true}", rpc("removeRole", "ua-test"));
		assertNull(Panel.call(userAdmin, "getRole", "ua-test"));
		bc.ungetService(ref);

		// no UserAdmin, no UA service, no page
		bundle.stop();
		waitFor("/system/console/ua", 404);
		assertTrue(rpc("listUsers", null).startsWith("{\"error\":"));
		bundle.start();
		waitFor("/system/console/ua", 200);
	}

	static String rpc(String method, String name) throws Exception {
		return request("/json-rpc", "{\"service\":\"UA\",\"method\":\"" + method + "\",\"params\":[" + (name != null ? "\"" + name + "\"" : "") + "]}")[1];
	}

	/**
	 * Waits until the path answers with the code, and returns the body.
	 */
	static String waitFor(String path, int code) throws Exception {
		String[] answer = {"none", ""};
		for (int i = 0; i < 300 && !answer[0].equals(String.valueOf(code)); i++) {
			Thread.sleep(100);
			try {
				answer = request(path, null);
			} catch (IOException e) {
				answer = new String[] {e.toString(), ""};
			}
		}
		assertEquals(path, String.valueOf(code), answer[0]);
		return answer[1];
	}

	/**
	 * A GET, or a POST of the JSON, with the web console's default credentials.
	 *
	 * @return the status code and the body
	 */
	private static String[] request(String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(root + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return new String[] {String.valueOf(code), in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : ""};
	}
}
