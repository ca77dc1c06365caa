/*
 * Sends a POST whose body is the packet's built body followed by one multipart file part holding
 * the file at packet.filePath, then reads the reply into packet.responseBody. doSend opens the
 * connection, through an HTTP proxy when ProxyManager gives settings with a host, and adds the
 * caller's headers before its own Content-Type and Accept-Encoding. It streams the body and the
 * file in chunks, then sets packet.result from the status code. uploadFile writes the part,
 * putting the file's bytes between the output of buildFileHeader and buildFileFooter.
 * onIOException turns an IOException message into TIMEOUT, ERROR_SERVER or ERROR_NET.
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

import java.io.File;
import java.io.FileInputStream;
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
 * multipart/form-data 方式的 POST 请求，在请求体之后上传 packet.filePath 指定的文件
 */
public class MultipartPostTask extends BaseCommunication {
	public MultipartPostTask(Packet p){
		super(p);
	}
	/**
	 * Boundary token: the same value goes into the Content-Type header and into every delimiter
	 * written by buildFileHeader and buildFileFooter, so the header and the body stay in step when
	 * it changes.
	 */
	private static final String boundary = "7cd4a6d158c";
	private static final String boundaryPrefix = "--" + boundary;
	private static final String boundaryEnd = "--" + boundary + "--";
	private static final String lineEnd = "\r\n";
	private static final String multipartContentType = "multipart/form-data";
	/**
	 * Both timeouts are in milliseconds, so 30*1000 is 30 seconds, and doSend applies them to each
	 * new connection.
	 */
	private static int connectTimeout = 30*1000;
	private static int readTimeout  = 30*1000;

	@Override
	protected void doSend() throws IOException {
		System.out.println("jdoebegin to send:"+this.packet.filePath);

		InputStream is=null;
		OutputStream os = null;
		HttpURLConnection httpconn = null;
		try {
			URL url = new URL(packet.requestUrl);
			ProxySettings proxy = ProxyManager.getInstance().getProxySettings();
			CommunicationLogger.log(packet, "PostCommunication", "", "Start->openConn");
			// The proxy is used only when settings exist and their host is non-empty; otherwise
			// the connection is direct.
			if (proxy != null && !NetUtils.isEmpty(proxy.host)) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
				httpconn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(p));
			} else {
				httpconn= (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			}
			CommunicationLogger.log(packet, "PostCommunication", "", "openConn->Send");

			//添加头部参数
			Map<String,String> headers = packet.headers;
			// Caller headers go in first, and addRequestProperty adds values to a key of the same
			// name rather than replacing it.
			if(headers != null){
				CommunicationLogger.log(packet, "PostCommunication", "", "openConn->Send:set header");
				Set<String> keys = headers.keySet();
				for(String k : keys){
					httpconn.addRequestProperty(k, headers.get(k));
				}
			}
			// With chunked streaming in 128 KiB chunks, bytes go out as they are written, so the
			// file is never buffered whole and no Content-Length is needed; this must be set
			// before getOutputStream is called.
			httpconn.setChunkedStreamingMode(128*1024);
			httpconn.addRequestProperty("Content-Type", multipartContentType
					+ "; boundary=" + boundary);
			httpconn.addRequestProperty("Accept-Encoding", "gzip,deflate");

			httpconn.setConnectTimeout(connectTimeout);
			httpconn.setReadTimeout(readTimeout);
			httpconn.setRequestMethod("POST");
			httpconn.setDoOutput(true);
			//提交请求参数
			os = httpconn.getOutputStream();
			// A null or blank body is skipped, so the stream may begin directly with the file
			// part.
			String body = packet.buildBody();
			if(body != null && !"".equals(body.trim()))
			{
				byte[] data = body.getBytes("UTF-8");
				os.write(data, 0, data.length);
				os.flush();
			}
			System.out.println("jdoecommucation:"+this.packet.filePath);
			if(this.packet.filePath != null){
				uploadFile(os, this.packet.filePath);
			}

			//获得服务返回码
			CommunicationLogger.log(packet, "PostCommunication", "", "Send->Get");
			// If getResponseCode throws NumberFormatException, responseCode stays 0, which is not
			// HTTP_OK, so the result becomes ERROR_SERVER.
			int responseCode = 0;
			try {
				responseCode = httpconn.getResponseCode();
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			packet.responseCode = responseCode;
			//服务返回错误
			if (responseCode != HttpURLConnection.HTTP_OK) {
				packet.result = "ERROR_SERVER";
			}else{

				packet.responseHeaders = httpconn.getHeaderFields();
				is = httpconn.getInputStream();
				// Gzip is found in the header map's string form: {Content-Encoding=[gzip], ...}
				// upper-cases to text that contains CONTENT-ENCODING=[GZIP].
				String heads = packet.responseHeaders.toString();
				byte[] data;
				//根据应答头的Content-Encoding判断应答体是否经过gzip压缩
				boolean isZipBody = false;
				if (heads != null && heads.toUpperCase().indexOf("CONTENT-ENCODING=[GZIP]") != -1) {
					isZipBody = true;
				}
				if(isZipBody){
					data = StreamUtils.readGzipStream(is);
				} else {
					data = StreamUtils.readStream(is);
				}
				// A null read result becomes an empty array, so responseBody is "" rather than
				// null.
				if (data == null)
				{
					data = new byte[0];
				}
				// onComplete runs only on HTTP 200, after both responseBody and result are set.
				packet.responseBody = new String(data, "UTF-8");
					packet.result = "SUCCESS";
					packet.onComplete();
			}

			CommunicationLogger.log(packet, "PostCommunication", "respcode:" + responseCode, "Get->Finish");
		} finally {
			// The streams close and the connection disconnects on every path, including
			// exceptions; close failures are only printed, so they do not replace an exception
			// already thrown.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpconn != null) httpconn.disconnect();
		}
	}

	@Override
	protected void onIOException(IOException e) {
		String msg = e.getMessage();
		if (msg != null && msg.indexOf("Connection timed out") > -1)
			packet.result = "TIMEOUT";
		else if (msg != null && msg.indexOf("Connection refused") > -1)
			packet.result = "ERROR_SERVER";
		else
			packet.result = "ERROR_NET";
	}

	/**
	 * Builds the part's opening lines: the delimiter, a Content-Disposition with field name file
	 * and the file's base name (/a/b/log.txt gives filename="log.txt"), a Content-Type line, then
	 * a blank line that ends the part headers.
	 */
	private String buildFileHeader(String filePath) {
		StringBuilder buff = new StringBuilder();
		buff.append(boundaryPrefix).append(lineEnd);
		buff.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(new File(filePath).getName()).append("\"").append(lineEnd);
		buff.append("Content-Type: ").append("txt/html").append(lineEnd).append(lineEnd);

		return buff.toString();
	}

	/**
	 * Gives "\r\n--7cd4a6d158c--": the line end that belongs to the closing delimiter, then the
	 * delimiter, so the file part holds exactly the file's bytes.
	 */
	private String buildFileFooter(String filePath) {
		StringBuilder buff = new StringBuilder();
		buff.append(lineEnd);
		buff.append(boundaryEnd);

		return buff.toString();
	}

	/**
	 * Header and footer are encoded with the platform default charset. Any IOException, including
	 * a missing file, is thrown on after the file is closed, so the request fails through
	 * onIOException instead of sending a cut file part.
	 */
	private void uploadFile(OutputStream outputStream, String filePath) throws IOException {
		FileInputStream fis = null;
		try {
			// The header is written before the file is opened, so a missing file fails after the
			// header bytes are already in the stream.
			String buildFileHeader = buildFileHeader(filePath);
			outputStream.write(buildFileHeader.getBytes());
			fis = new FileInputStream(filePath);
			// Copies the file in 8 KiB reads; len is the count actually read, so the last partial
			// buffer is written exactly.
			byte[] buff = new byte[1024*8];
			int len = -1;
			while((len = fis.read(buff)) != -1){
				outputStream.write(buff, 0, len);
			}
			System.out.println("上传完毕=======");
			String buildFileFooter = buildFileFooter(filePath);
			outputStream.write(buildFileFooter.getBytes());
			outputStream.flush();
		}finally {
			if(fis != null){
				try { fis.close();
				} catch (IOException e) {e.printStackTrace();}
			}
		}
	}	
}
