/*
 * Sends a POST with the packet's body and, on HTTP 200, saves the reply stream to packet.savePath
 * instead of keeping it in memory, then puts a short JSON result in packet.responseBody. doSend
 * handles connection setup, headers and status. saveStreamToFile copies the stream and reports
 * progress through packet.onProgress, after ensureFreshFile has replaced any earlier file at that
 * path. A failed save still ends as SUCCESS with ReturnCode 999, a non-200 status gives
 * ERROR_SERVER, and onIOException maps an IOException message to a result.
 */
package cn.evledex.net.post;

import com.richapm.agent.android.instrumentation.HttpInstrumentation;

import cn.evledex.core.net.BaseCommunication;
import cn.evledex.core.net.CommunicationLogger;
import cn.evledex.core.net.Packet;
import cn.evledex.core.net.proxy.ProxyManager;
import cn.evledex.core.net.proxy.ProxySettings;
import cn.evledex.core.util.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * POST 请求，应答内容保存到 packet.savePath 指定的文件，
 * 应答体为包含 ReturnCode 与 FilePath 的 JSON
 */
public class PostDownloadTask extends BaseCommunication {
	public PostDownloadTask(Packet p){
		super(p);
	}

	/**
	 * 20*1000 ms is 20 seconds, used for both the connect and the read timeout.
	 */
	private static int connectTimeout = 20*1000;
	private static int readTimeout  = 20*1000;

	@Override
	protected void doSend() throws IOException {
		System.out.println("jdoebegin to send:"+this.packet.filePath);
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection httpconn = null;
		try {
			URL url = new URL(packet.requestUrl);
			ProxySettings proxy = ProxyManager.getInstance().getProxySettings();
			CommunicationLogger.log(packet, "PostCommunication", "", "Start->openConn");
			if (proxy != null && !NetUtils.isEmpty(proxy.host)) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port));
				httpconn = (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(p));
			} else {
				httpconn= (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			}
			CommunicationLogger.log(packet, "PostCommunication", "", "openConn->Send");

			//添加头部参数
			Map<String,String> headers = packet.headers;
			if(headers != null){
				CommunicationLogger.log(packet, "PostCommunication", "", "openConn->Send:set header");
				Set<String> keys = headers.keySet();
				for(String k : keys) {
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
			String body = packet.buildBody();
			// A null or blank body sends nothing after the headers.
			if(body != null && !"".equals(body.trim()))
			{
				byte[] data = body.getBytes("UTF-8");
				os.write(data, 0, data.length);
				os.flush();
			}

			//获得服务返回码
			CommunicationLogger.log(packet, "PostCommunication", "", "Send->Get");
			// A NumberFormatException from getResponseCode leaves responseCode at 0, which leads
			// to ERROR_SERVER.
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
				// The length is -1 when the server sends none, for example on chunked replies, and
				// that -1 is passed to onProgress as the total.
				long total = httpconn.getContentLengthLong();
				// A gzip body is saved unpacked; its unpacked length is not known beforehand
				if ("gzip".equalsIgnoreCase(httpconn.getContentEncoding())) {
					is = new GZIPInputStream(is);
					total = -1;
				}
				// savePath is required: a null path makes new File throw NullPointerException,
				// which saveStreamToFile does not catch.
				String savedPath = saveStreamToFile(is, packet.savePath, total);

				// A save to /data/x.bin gives {"ReturnCode":0,"FilePath":"/data/x.bin"}; a null or
				// empty path gives ReturnCode 999, yet the result is still SUCCESS.
				if(NetUtils.isEmpty(savedPath)) {
					packet.responseBody = "{\"ReturnCode\":999}";
				}
				else {
					packet.responseBody = "{\"ReturnCode\":0,\"FilePath\":\"" + savedPath + "\"}";
				}

				packet.result = "SUCCESS";
				packet.onComplete();
			}

			CommunicationLogger.log(packet, "PostCommunication", "respcode:" + responseCode, "Get->Finish");
		}
		finally {
			if (is != null) {
				try { is.close();} catch (IOException e1) {e1.printStackTrace();}
			}
			if (os != null) {
				try {os.close();} catch (IOException e1) {e1.printStackTrace();}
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

	/** 将输入流写入文件并告知 packet 进度，成功返回文件绝对路径，失败返回 null */
	private String saveStreamToFile(InputStream is, String path, long total) {
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			// If a fresh file cannot be created, nothing is read and null is returned.
			if (ensureFreshFile(file)) {
				fos = new FileOutputStream(file);
			}
			else {
				return null;
			}
			byte[] buff = new byte[8192];
			int nReadLen;
			long done = 0;
			// done grows with each read; reads of 8192, 8192 and 100 bytes report 8192, 16384 and
			// 16484, with onProgress called on the calling thread after every read.
			while ((nReadLen = is.read(buff)) != -1) {
				fos.write(buff, 0, nReadLen);
				done += nReadLen;
				packet.onProgress(done, total);
			}
			fos.flush();
			System.out.println("下载完毕=======");
			return file.getAbsolutePath();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/** 确保创建一个新文件，已存在的文件先删除 */
	private boolean ensureFreshFile(File file) {
		boolean bRet = true;
		try {
			// Parent directories are made in both branches, so path needs a parent part, because
			// getParentFile returns null for a bare name. Only an IOException from createNewFile
			// makes this method return false.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			else {
				file.delete();
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
}
