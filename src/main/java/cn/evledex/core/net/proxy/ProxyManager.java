/*
 * Shared single instance that reads the device's default proxy host and port through the
 * deprecated android.net.Proxy calls, returning null when the host is null or empty.
 */
package cn.evledex.core.net.proxy;

/**
 * 设备当前的 HTTP 代理（系统代理设置），没有时为 null
 */
public class ProxyManager {
	private static final ProxyManager instance = new ProxyManager();

	public static ProxyManager getInstance() {
		return instance;
	}

	@SuppressWarnings("deprecation")
	public ProxySettings getProxySettings() {
		String host = android.net.Proxy.getDefaultHost();
		if (host == null || host.length() == 0) {
			return null;
		}
		return new ProxySettings(host, android.net.Proxy.getDefaultPort());
	}
}
