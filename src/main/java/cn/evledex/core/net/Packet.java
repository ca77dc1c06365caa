/*
 * Holds one request's input fields and, after sending, its response fields and result string;
 * subclasses supply the address, reset state and body. The constructor calls initUrl and then
 * reset, so these overrides run before any subclass field initializer or constructor body.
 * onComplete parses the body only on SUCCESS and then calls the listener if there is one.
 */
package cn.evledex.core.net;

import java.util.List;
import java.util.Map;

/**
 * 一次请求：地址、请求体、应答；由 BaseCommunication 的子类发送
 */
public abstract class Packet {
	public String requestUrl;
	public Map<String, String> headers;
	/** MultipartPostTask 上传的文件 */
	public String filePath;
	/** PostDownloadTask 保存应答的文件 */
	public String savePath;

	public int responseCode;
	/** SUCCESS, TIMEOUT, ERROR_SERVER 或 ERROR_NET */
	public String result;
	public Map<String, List<String>> responseHeaders;
	public String responseBody;

	protected ReceiveListener listener;

	public Packet(ReceiveListener listener) {
		this.listener = listener;
		initUrl();
		reset();
	}

	protected abstract void initUrl();

	protected abstract void reset();

	/** 请求体 */
	public abstract String buildBody();

	/** PostDownloadTask 保存应答时：已读字节数，服务器给出的总长度（未给出为 -1） */
	public void onProgress(long done, long total) {
	}

	/** 成功时解析 responseBody */
	public void parseResponse() {
	}

	/** 请求结束：成功时先解析应答，再通知监听者 */
	public void onComplete() {
		if ("SUCCESS".equals(result)) {
			parseResponse();
		}
		if (listener != null) {
			listener.onReceive(this);
		}
	}
}
