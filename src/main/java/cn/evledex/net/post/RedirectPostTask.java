/*
 * Sends a POST built from the packet and treats HTTP 302 and 200 alike as success, reading the
 * reply body into packet.responseBody in either case. doSend follows the same proxy, header and
 * gzip-reading path as the other post tasks, but always writes the built body, even when it is
 * blank. Any other status sets ERROR_SERVER. onIOException prints the exception before mapping its
 * message to TIMEOUT, ERROR_SERVER or ERROR_NET.
 */
package cn.evledex.net.post;

import com.richapm.agent.android.instrumentation.HttpInstrumentation;

import cn.evledex.core.net.BaseCommunication;
import cn.evledex.core.net.CommunicationLogger;
import cn.evledex.core.net.Packet;
import cn.evledex.core.net.proxy.ProxyManager;
import cn.evledex.core.net.proxy.ProxySettings;
import cn.evledex.core.util.NetUtils;
import cn.evledex.core.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * POST 请求，302 与 200 应答均按成功处理
 */
public class RedirectPostTask extends BaseCommunication {
	public RedirectPostTask(Packet p){
		super(p);
	}

	/**
	 * Both timeouts are 30 seconds, in milliseconds.
	 */
	private static int connectTimeout = 30*1000;
	private static int readTimeout  = 30*1000;

	@Override
	protected void doSend() throws IOException {
		InputStream is= null;
		OutputStream os = null;
		HttpURLConnection httpconn = null;
		try {
			System.out.println("URL====="+packet.requestUrl);
			URL url = new URL(packet.requestUrl);
			ProxySettings proxy = ProxyManager.getInstance().getProxySettings();
			CommunicationLogger.log(packet, "PostCommunication302", "", "Start->openConn");
			if (proxy != null && !NetUtils.isEmpty(proxy.host)) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
				httpconn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(p));
				System.out.println("Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(");
			} else {
				httpconn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
				System.out.println("httpconn = (HttpURLConnection) url.openConnection();");
			}
			CommunicationLogger.log(packet, "PostCommunication302", "", "openConn->Send");
			//添加头部参数
			Map<String,String> headers = packet.headers;
			if(headers != null){
				CommunicationLogger.log(packet, "PostCommunication302", "", "openConn->Send:set header");
				Set<String> keys = headers.keySet();
				for(String k : keys){
					httpconn.addRequestProperty(k, headers.get(k));
				}
			}
			httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			httpconn.setConnectTimeout(connectTimeout);
			httpconn.setReadTimeout(readTimeout);
			httpconn.setRequestMethod("POST");
			httpconn.setDoOutput(true);
			//提交请求参数
			os = httpconn.getOutputStream();
			// buildBody must not return null here, because getBytes is called on it directly; data
			// is reused further down for the reply bytes.
			byte[] data = packet.buildBody().getBytes("UTF-8");
			os.write(data, 0, data.length);
			os.flush();

			//获得服务返回码
			CommunicationLogger.log(packet, "PostCommunication302", "", "Send->Get");
			// A NumberFormatException from getResponseCode is not caught here and leaves doSend.
			int responseCode = httpconn.getResponseCode();

			packet.responseCode = responseCode;
			//服务返回错误
			if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP&&responseCode!=HttpURLConnection.HTTP_OK) {
				packet.result = "ERROR_SERVER";
			}else{
				//根据应答头的Content-Encoding判断应答体是否经过gzip压缩
				packet.responseHeaders = httpconn.getHeaderFields();
				is = httpconn.getInputStream();
				String heads = packet.responseHeaders.toString();
				boolean isZipBody = false;
				if (heads != null && heads.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1) {
					isZipBody = true;
				}
				if(isZipBody){
					data = StreamUtils.readGzipStream(is);
				} else {
					data = StreamUtils.readStream(is);
				}
				if (data == null)
				{
					data = new byte[0];
				}
				packet.responseBody = new String(data, "UTF-8");
				packet.result = "SUCCESS";
				packet.onComplete();
			}

			CommunicationLogger.log(packet, "PostCommunication302", "respcode:" + responseCode, "Get->Finish");
		}
	finally {
			if (is != null) {
				try {is.close();
				} catch (IOException e) {e.printStackTrace();}
			}
			if (os != null) {
				try {os.close();
				} catch (IOException e) {e.printStackTrace();}
			}
			if (httpconn != null) httpconn.disconnect();
		}
	}

	@Override
	protected void onIOException(IOException e) {
		// The stack trace is printed first, then the message is checked for a timeout and then for
		// a refused connection; a null message gives ERROR_NET.
		e.printStackTrace();
		String msg = e.getMessage();
		if (msg != null && msg.indexOf("Connection timed out") > -1)
			packet.result = "TIMEOUT";
		else if (msg != null && msg.indexOf("Connection refused") > -1)
			packet.result = "ERROR_SERVER";
		else
			packet.result = "ERROR_NET";
	}
}
