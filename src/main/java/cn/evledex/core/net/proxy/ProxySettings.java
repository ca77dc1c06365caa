/*
 * Plain mutable holder that pairs a proxy host with its port.
 */
package cn.evledex.core.net.proxy;

public class ProxySettings {
	public String host;
	public int port;

	public ProxySettings(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
