/*
 * Reads the update XML with a pull parser and takes the text of any version, url or description
 * start tag at any depth. A later tag with the same name overwrites an earlier one, and all other
 * tags are skipped. The stream is closed in a finally block, so parse errors close it and then
 * propagate to the caller.
 */
package com.misatia.zhicheng;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

//解析 <update><version/><url/><description/></update>，解析完或出错都关闭输入流
public class UpdateInfoParser {
	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		UpdateInfo info = new UpdateInfo();
		try {
			parser.setInput(is, "utf-8");
			// The loop walks every event until END_DOCUMENT and reacts only to start tags.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("version".equals(name)) {
						// nextText leaves the parser on the matching end tag, so next() carries on
						// after the element. It throws if the element holds child tags, and that
						// exception reaches the caller.
						info.version = parser.nextText();
					} else if ("url".equals(name)) {
						info.url = parser.nextText();
					} else if ("description".equals(name)) {
						info.description = parser.nextText();
					}
				}
			}
		} finally {
			is.close();
		}
		return info;
	}
}
