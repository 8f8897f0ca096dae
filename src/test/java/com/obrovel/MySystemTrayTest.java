/*
 * Runs the tray program against a local HTTP quote stub and checks its tooltip, icon and menu,
 * then checks the config parser's handling of odd lines and a missing file.
 */
package com.obrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MySystemTrayTest {

	@Test
	public void trayShowsPricesAndExit() throws Exception {
		// Port 0 lets the system choose a free port; the quote URL below uses the port actually
		// bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/q=", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// Only the two configured codes get a quote, with the price as the fourth tilde
				// field; other codes, such as sz999999, get a no-match body.
				String body = path.equals("/q=sz000001") ? "v=\"51~平安银行~000001~11.50~\";"
						: path.equals("/q=hk00700") ? "v=\"100~腾讯控股~00700~380.20~\";" : "v_pv_none_match=\"1\";";
				byte[] bytes = body.getBytes("GBK");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.setProperty("quote.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/q=");
		File ini = new File("d:\\myTray.ini");
		FileUtils.writeStringToFile(ini, "平安银行,sz000001\r\n\r\n腾讯控股,hk00700\r\n未知,sz999999\r\n", "GBK");
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					MySystemTray.main(new String[0]);
				}
			});
			// Daemon, so a main that never returns cannot keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
			TrayIcon icon = null;
			// Polls every 100 ms, about 10 s at most, until exactly one icon exists and its
			// tooltip is no longer "aaa".
			for (int i = 0; i < 100 && (icon == null || "aaa".equals(icon.getToolTip())); i++) {
				Thread.sleep(100);
				TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
				icon = icons.length == 1 ? icons[0] : null;
			}
			// The blank ini line is expected to add no row, and the unknown code shows "--"
			// instead of a price.
			assertEquals("平安银行11.50\n腾讯控股380.20\n未知--\n", icon.getToolTip());
			assertEquals(0xFF000000, ((BufferedImage) icon.getImage()).getRGB(0, 0));
			PopupMenu menu = icon.getPopupMenu();
			assertEquals(1, menu.getItemCount());
			assertEquals("exit", menu.getItem(0).getLabel());
			assertEquals(1, menu.getItem(0).getActionListeners().length);
		} finally {
			ini.delete();
			server.stop(0);
		}
	}

	@Test
	public void readConfigFileRules() throws Exception {
		File file = File.createTempFile("myTray", ".ini");
		FileUtils.writeStringToFile(file, "a,1\r\n\r\nno comma\r\nb,2,3\r\na,4\r\n", "GBK");
		// Blank and comma-less lines are dropped, only the first comma splits, and the later "a"
		// replaces the earlier one.
		assertEquals("{a=4, b=2,3}", MySystemTray.readConfigFile(file.getPath()).toString());
		file.delete();
		// The file is gone now, so reading must throw an unchecked exception naming its path.
		try {
			MySystemTray.readConfigFile(file.getPath());
			fail();
		} catch (RuntimeException e) {
			assertEquals(true, e.getMessage().contains(file.getPath()));
		}
	}
}
