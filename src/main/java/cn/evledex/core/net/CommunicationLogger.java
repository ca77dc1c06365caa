/*
 * Writes one debug line of the form step, request URL, info under the given tag.
 */
package cn.evledex.core.net;

import android.util.Log;

/**
 * 记录请求的各个阶段
 */
public class CommunicationLogger {
	public static void log(Packet packet, String tag, String info, String step) {
		Log.d(tag, step + " " + packet.requestUrl + " " + info);
	}
}
