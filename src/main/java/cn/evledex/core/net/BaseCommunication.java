/*
 * Runs one send of a packet through the subclass's doSend and passes an IOException to
 * onIOException. It then notifies the packet only when the result is anything other than SUCCESS,
 * including a null result.
 */
package cn.evledex.core.net;

import java.io.IOException;

/**
 * 发送一个 Packet；失败时（IO 异常或非成功应答）同样通知其监听者
 */
public abstract class BaseCommunication {
	protected Packet packet;

	public BaseCommunication(Packet p) {
		this.packet = p;
	}

	public void send() {
		// Cleared first so a result left by an earlier send of the same packet cannot count as
		// success.
		packet.result = null;
		try {
			doSend();
		} catch (IOException e) {
			onIOException(e);
		}
		if (!"SUCCESS".equals(packet.result)) {
			packet.onComplete();
		}
	}

	protected abstract void doSend() throws IOException;

	protected abstract void onIOException(IOException e);
}
