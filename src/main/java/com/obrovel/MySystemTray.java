/*
 * Shows a tray icon with an exit menu, then every five seconds, up to 100000 times, redraws a
 * 16x16 black icon with a white letter and sets its tooltip to one line per config entry. Each
 * entry maps a display name to a code, and getPrice fetches a quote page over HTTP and cuts out
 * the field that follows that code between tildes. readConfigFile keeps the file's row order, so
 * tooltip lines follow it.
 */
package com.obrovel;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class MySystemTray {

	public static void main(String[] args) {
		final PopupMenu popupMenu = new PopupMenu();

		final MenuItem exitItem = new MenuItem("exit");
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		popupMenu.add(exitItem);

		BufferedImage image = new BufferedImage(16, 16,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.drawString("aaa", 0, 0);

		g2d.dispose();
		TrayIcon trayIcon = new TrayIcon(image, "aaa", popupMenu);

		SystemTray tray = SystemTray.getSystemTray();
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			System.out.println("TrayIcon could not be added.");
			System.exit(1);
		}
		for (int i = 0; i < 100000; i++) {
			// 创建一个字体，下面会使用到
			Font font = new Font("宋体", Font.PLAIN, 16);
			// 图片的尺寸，这里为16*16，单位应该为像素
			int width = 16;
			int height = 16;

			// 创建缓存图片

			BufferedImage bufferedImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);

			// 得到它的绘制环境(这张图片的笔)
			Graphics2D g2 = bufferedImage.createGraphics();
			// 文字抗锯齿
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// 设置合成方式
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

			g2.setColor(Color.BLACK);
			g2.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage
					.getHeight());
			// 换成我们刚刚创建的字体
			g2.setFont(font);
			g2.setColor(Color.WHITE);

			StringBuilder sb = new StringBuilder();
			// The file is read again on each pass, so edits show at the next refresh; an
			// unreadable file makes readConfigFile throw, which is not caught here and ends the
			// loop.
			Map<String, String> map = readConfigFile("d:\\myTray.ini");
			for (String name : map.keySet()) {
				String fullCode = map.get(name);
				// The searched code is fullCode without its first two characters, e.g. "ab123"
				// searches "~123~"; name and price are joined with no separator.
				sb.append(name).append(getPrice(fullCode, fullCode.substring(2)));
				sb.append("\n");
			}
			String tipText = sb.toString();
			g2.drawString("A", 4, 14);
			// 释放笔
			g2.dispose();

			trayIcon.setImage(bufferedImage);
			trayIcon.setToolTip(tipText);

			try {
				// An interrupted sleep is only printed and the loop goes on.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private static String getPrice(String fullCode, String code) {
		String htmlContent = HttpUtil.getUrlContent(System.getProperty("quote.url", "http://qt.gtimg.cn/q=")
				+ fullCode);
		int codeIndex = htmlContent.indexOf("~" + code + "~");
		// 跳过 "~代码~"，取其后的价格字段
		int beginIndex = codeIndex + code.length() + 2;
		int subIndex = htmlContent.indexOf("~", beginIndex);
		// If the code is not found, codeIndex is -1, so the codeIndex check is what returns "--".
		if (codeIndex != -1 && subIndex > beginIndex) {
			return htmlContent.substring(beginIndex, subIndex);
		} else {
			return "--";
		}
	}
	
	/**
	 * 读取配置文件
	 */
	protected static Map<String, String> readConfigFile(String sourceFile) {
		String content = null;
		File file = new File(sourceFile);
		try {
			content = FileUtils.readFileToString(file, "GBK");
		} catch (IOException e) {
			throw new RuntimeException("读取文件出错：" + sourceFile, e);
		}
		Map<String, String> configMap = new LinkedHashMap<String, String>();
		// CR and LF split separately, so CRLF endings leave empty rows, which the next check
		// skips.
		String[] rowArray = content.split("[\r\n]");
		for (String row : rowArray) {
			if (row.trim().length() == 0) {
				continue;
			}
			// Only the first comma splits, so values may contain commas; rows without one are
			// dropped, and a repeated key replaces the value but keeps its first position.
			int pos = row.indexOf(",");
			if (pos != -1) {
				String key = row.substring(0, pos);
				String value = row.substring(pos + 1);
				configMap.put(key, value);
			}
		}
		return configMap;
	}
}
