package com.misatia.zhicheng;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

//解析 <update><version/><url/><description/></update>
public class UpdateInfoParser {
	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					info.version = parser.nextText();
				} else if ("url".equals(name)) {
					info.url = parser.nextText();
				} else if ("description".equals(name)) {
					info.description = parser.nextText();
				}
			}
		}
		return info;
	}
}
