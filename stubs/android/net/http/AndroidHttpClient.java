// Stand-in for the platform's android.net.http.AndroidHttpClient, which SDK 35 lacks:
// it hands the work to Apache HttpClient 4.5 (DefaultHttpClient).
package android.net.http;

import java.net.ProxySelector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		// honour the JVM's proxy settings (http.proxyHost / http.proxyPort)
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	/** Releases the connections; unlike Closeable.close() it throws no checked exception. */
	@Override
	public void close() {
		getConnectionManager().shutdown();
	}
}
